/*
 * Embeds the memo panel in a layout that is reused: showMemoLat_Create and showMemoLat_ReadOnly
 * reconfigure the same child views for input or read-only display, and onClick sends button
 * actions to the host activity obtained by casting getContext(). The panel never hides itself;
 * closing happens only through the activity's sendMsg_selectorHide. Buttons have no listeners
 * until one of the show methods registers them. Touches go to a GestureDetector whose callbacks
 * claim every gesture without acting on it.
 */
package net.lorbevik.lorbevikViewer.openBook.lists;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class MemoLat extends RelativeLayout implements View.OnClickListener, GestureDetector.OnGestureListener {

	/**
	 * 제스쳐 감지 변수
	 */
	protected GestureDetector mGestureDetector = null;

	// 멤버 변수
	Book mBook = null; // 책 정보 객체
	
	boolean mIsReadOnlyMode = false; // true : 읽기 전용 모드(ReadOnly ) / false: 사용자가 메모를 입력 할 수 있는 상태, 한개의 메모를 추가
	
	// ReadOnly 모드일 때만 사용됨
	String mKey = "";
	
	// UserInput 모드일 때만 사용됨
	int mStartIndex = 0;
	int mEndIndex = 0;
	String mSelectedText = "";
	int mTocIndex = 0;
	int mPageIndex = 0;

	TextView mMemoStatusView = null;
	
	/**
	 * Kept so the next create call can remove the old watcher. Without that, each reuse would add
	 * another watcher and every edit would run all of them.
	 */
	TextWatcher mMemoWatcher = null; // 글자수 제한 감시자, 한 번에 하나만 등록됨
	
	Context mCtx = null;
	
	// 생성자
	public MemoLat(Context context) {
		super(context);

		if (mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(this);
		}
	
		mCtx = context;
	}

	public MemoLat(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(this);
		}
		
		mCtx = context;
	}


	public MemoLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(this);
		}
		
		mCtx = context;
	}


	/**
	 * onTouchEvent - 터치 이벤트 호출
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		// Because onDown returns true, the detector reports each gesture as handled from its first
		// touch, so touches on the panel are consumed here.
		return mGestureDetector.onTouchEvent(event);
	}
	
	public void onClick(View v) {
    	int id = v.getId();
    	
    	if (id == R.id.evMemoBtn_Close)
    	{
    		EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
    		memoText.setText("");
    		// The host context must be an OpenBookActivity, or this cast throws.
    		OpenBookActivity ac = (OpenBookActivity)getContext();
    		ac.sendMsg_selectorHide();
    	}
    	else if (id == R.id.evMemoBtn_Save)
    	{
    		if ( mIsReadOnlyMode )
    		{
    			OpenBookActivity act = (OpenBookActivity)getContext();
        		act.deleteListByCurrentToc(12004, mKey );
        		
        		EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
        		memoText.setText("");
        		act.sendMsg_selectorHide();
        		
    		}
    		else
    		{
    			EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
        		BookMgr.getInstance();
        		String str = memoText.getText().toString();
        		if ( str.equals("") )
        		{	
        			 // On empty input only a toast appears; the fields and the panel stay as they
        			 // were.
        			 Toast.makeText(getContext(), "메모를 입력하세요.", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			OpenBookActivity act = (OpenBookActivity)getContext();
        			act.addMemo(mStartIndex, mEndIndex, mSelectedText, mTocIndex, mPageIndex, str);
        			act.sendMsg_selectorHide();
        			memoText.setText("");
        		}	
    		}
    	}
	}
	
	/**
	 * onDown - 터치가 시작될 때
	 */
	public boolean onDown(MotionEvent e) {
		// Returning true here is what makes the detector claim the gesture.
		return true;
	}

	/**
	 * onFling - 사용자가 화면을 스크롤 하고 손을 떼었을 때, 관성에 의해 일정 거리를 움직일 때 호출
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	/**
	 * onLongPress - 길게 터치되었을 때
	 */
	public void onLongPress(MotionEvent e){
	}

	/**
	 * onScroll - 손가락으로 화면을 스크롤 했을 때
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	/**
	 * onShowPress - 화면을 누르고 있을 때 호출
	 */
	public void onShowPress(MotionEvent e){
	}

	/**
	 * onSingleTapUp - 화면에서 손을 떼었을 때 호출
	 */
	public boolean onSingleTapUp(MotionEvent e){
		return true;
	}

	/**
	 * Resets the panel for a new memo: it stores the selection data, sets listeners and labels,
	 * clears the text, and replaces the length watcher.
	 */
	public void showMemoLat_Create(Book book, int nStartIndex, int nEndIndex, String strSelectedText, int nTocIndex, int nPageIndex)
	{				
		mBook = book;
		
		mIsReadOnlyMode = false;
		
		mStartIndex = nStartIndex;
		mEndIndex = nEndIndex;
		mSelectedText = strSelectedText;
		mTocIndex = nTocIndex;
		mPageIndex = nPageIndex;
		
		// The status view is looked up once and cached for the watcher's later updates.
		if ( null == mMemoStatusView )
			mMemoStatusView = (TextView)findViewById(R.id.evMemoStatusView);
		
		mMemoStatusView.setText("  메모 (0/100 )");
		
		ImageButton btnMemoClose = (ImageButton)findViewById(R.id.evMemoBtn_Close);
		btnMemoClose.setOnClickListener(this);
		
		Button btnMemoSave = (Button)findViewById(R.id.evMemoBtn_Save);
		btnMemoSave.setText("저장");
		btnMemoSave.setOnClickListener(this);
		
		EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
		memoText.setEnabled( true );
		memoText.setText("");
		
		// 메모의 글자수 제한 100자로 조절
		if ( null != mMemoWatcher )
			memoText.removeTextChangedListener(mMemoWatcher);
		memoText.addTextChangedListener(mMemoWatcher = new TextWatcher() {  
            public void afterTextChanged(Editable s) {  
                String strMemo = s.toString();
                
                if ( strMemo.length() > 100 )
                {
                	// For a 105-character paste, characters 100 to 105 are removed. The re-entrant
                	// call sees 100 characters and sets the label through the else branch.
                	s.delete(100, strMemo.length());
                	
                	mMemoStatusView.setText("  메모 (100/100)");
                	
                	Toast.makeText(mCtx, "메모의 최대 글자 수는 100자 입니다.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                	mMemoStatusView.setText("  메모 (" + Integer.toString( strMemo.length() ) + "/100 )");                	
                }
            }  
  
            public void beforeTextChanged(CharSequence s, int start,  
                    int count, int after) {  
            }  
  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            }  
        }); 
	}
	
	/**
	 * Reuses the panel to show a stored memo for deletion. A watcher left by an earlier create
	 * call stays attached, so setting the comment still passes through its 100-character trim and
	 * updates the label.
	 */
	public void showMemoLat_ReadOnly(Book book, String strKey, String strComment)
	{				
		mBook = book;
		
		mIsReadOnlyMode = true;

		mKey = strKey;
		
		ImageButton btnMemoClose = (ImageButton)findViewById(R.id.evMemoBtn_Close);
		btnMemoClose.setOnClickListener(this);
		
		Button btnMemoSave = (Button)findViewById(R.id.evMemoBtn_Save);
		btnMemoSave.setText("삭제");
		btnMemoSave.setOnClickListener(this);
		
		EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
		// Disabled so the shown comment cannot be edited in this mode.
		memoText.setEnabled( false );
		memoText.setText( strComment ); // 읽기 전용 메모
	}

}
