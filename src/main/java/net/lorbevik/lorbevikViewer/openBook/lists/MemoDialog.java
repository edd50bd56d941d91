/*
 * Shows a non-cancelable dialog for a single memo in one of two modes, fixed by the constructor
 * used. Input mode counts typed characters up to 100 and, on save, hands the text and the
 * selection's position to the host activity's addMemo. Read-only mode shows an existing memo and
 * turns the save button into a delete for the entry keyed by mKey. Both buttons clear the text,
 * ask the activity to hide the selector, and dismiss the dialog, except when an empty memo is
 * saved. onClick relies on mOpenBookActivity, which only the two full constructors set.
 */
package net.lorbevik.lorbevikViewer.openBook.lists;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class MemoDialog extends Dialog implements View.OnClickListener {

	// 멤버 변수
	Book mBook = null; // 책 정보 객체
	
	/**
	 * Set by the constructor and read in onClick to choose between deleting and saving when the
	 * save button is pressed.
	 */
	boolean mIsReadOnlyMode = false; // true : 읽기 전용 모드(ReadOnly ) / false: 사용자가 메모를 입력 할 수 있는 상태, 한개의 메모를 추가
	
	// ReadOnly 모드일 때만 사용됨
	String mKey = "";
	
	// UserInput 모드일 때만 사용됨
	int mStartIndex = 0;
	/**
	 * Selection range, selected text and location, stored only to be passed unchanged to addMemo.
	 */
	int mEndIndex = 0;
	String mSelectedText = "";
	int mTocIndex = 0;
	int mPageIndex = 0;
	
	TextView mMemoStatusView = null;
	
	Context mCtx = null;
	
	public MemoDialog(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView, so this order
		// must hold.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lists_menu_input);
		
		mCtx = context;
	}
	
	public MemoDialog(Context context, int theme) {
		super(context, theme);
		mCtx = context;
	}

	public MemoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mCtx = context;
	}

	// 사용자가 메모를 입력 할 수 있는 상태, 한개의 메모를 추가
	
	public MemoDialog(Context context, OpenBookActivity openBookActivity, Book book, int nStartIndex, int nEndIndex, String strSelectedText, int nTocIndex, int nPageIndex)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lists_menu_input);
		// Back and outside touches do not close the dialog, so the only way out is through the
		// buttons, which also hide the selector.
		setCancelable(false);
		mCtx = context;
		
		mOpenBookActivity = openBookActivity;
		mBook = book;
		
		mIsReadOnlyMode = false;
		
		mStartIndex = nStartIndex;
		mEndIndex = nEndIndex;
		mSelectedText = strSelectedText;
		mTocIndex = nTocIndex;
		mPageIndex = nPageIndex;

		if ( null == mMemoStatusView )
			mMemoStatusView = (TextView)findViewById(R.id.evMemoStatusView);
		
		// The counter starts at 0 to match the empty text set below.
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
		memoText.addTextChangedListener(new TextWatcher() {  
            // Pasting 105 characters deletes indices 100 to 105. That delete fires this watcher
            // again with length 100, which takes the else branch, so the label ends at 100/100.
            public void afterTextChanged(Editable s) {  
                String strMemo = s.toString();
                
                if ( strMemo.length() > 100 )
                {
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
	 * Read-only mode adds no watcher and leaves the status label as the layout sets it. The
	 * comment is shown in a disabled editor.
	 */
	public MemoDialog(Context context, OpenBookActivity openBookActivity, Book book, String strKey, String strComment) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lists_menu_input);
		setCancelable(false);
		
		mCtx = context;
		mOpenBookActivity = openBookActivity;
		mBook = book;
		
		mIsReadOnlyMode = true;

		mKey = strKey;
		
		ImageButton btnMemoClose = (ImageButton)findViewById(R.id.evMemoBtn_Close);
		btnMemoClose.setOnClickListener(this);
		
		Button btnMemoSave = (Button)findViewById(R.id.evMemoBtn_Save);
		// In this mode the save button carries the delete label, and onClick treats it as delete.
		btnMemoSave.setText("삭제");
		btnMemoSave.setOnClickListener(this);

		EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
		memoText.setEnabled( false );
		memoText.setText( strComment ); // 읽기 전용 메모
	}


	public void onClick(View v) {
    	int id = v.getId();
    	
    	if (id == R.id.evMemoBtn_Close)
    	{
    		EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
    		memoText.setText("");
    		mOpenBookActivity.sendMsg_selectorHide();
    		dismiss();
    	}
    	else if (id == R.id.evMemoBtn_Save)
    	{
    		if ( mIsReadOnlyMode )
    		{
    			// Deletion is delegated to the activity with the key given at construction.
    			mOpenBookActivity.deleteListByCurrentToc(12004, mKey );
        		
        		EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
        		memoText.setText("");
        		mOpenBookActivity.sendMsg_selectorHide();
        		
    		}
    		else
    		{
    			EditText memoText = (EditText)findViewById(R.id.evMemoEditText);
        		BookMgr.getInstance();
        		String str = memoText.getText().toString();
        		// An empty memo shows a toast and returns early, so the dialog stays open.
        		// Whitespace-only text is not empty and is saved.
        		if ( str.equals("") )
        		{	
        			 Toast.makeText(getContext(), "메모를 입력하세요.", Toast.LENGTH_SHORT).show();
        			 return;
        		}
        		else
        		{
        			mOpenBookActivity.addMemo(mStartIndex, mEndIndex, mSelectedText, mTocIndex, mPageIndex, str);
        			mOpenBookActivity.sendMsg_selectorHide();
        			memoText.setText("");
        		}	
    		}
    		
    		// Reached after a delete or a successful save. The empty-input case returned before
    		// this.
    		dismiss();
    	}
	}
	
	// Ref
	OpenBookActivity mOpenBookActivity = null;
}
