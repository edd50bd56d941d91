/*
 * Shows an untitled dialog that cannot be cancelled; it asks for a device nickname and passes each
 * button press to a caller-supplied RegDeviceAction. A press dismisses the dialog only when its
 * action returns true, so the OK action can reject an empty name and keep the dialog up. Both
 * addButton_OK and addButton_Cancel must be called before a button is pressed, because onClick
 * calls the stored actions directly. Every constructor sets the layout before init wires the
 * buttons and the keyboard's Done action.
 */
package net.lorbevik.lorbevikViewer.library.dnBook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.BaseActivity;
import com.LanreRo.Eink.R;

public class RegDeviceDlg extends Dialog implements View.OnClickListener{
	
	 static final int mSuperMsgId_RegDevice_Done = 1003;
	 static final int mSuperMsgId_RegDevice_NoNick = 1004;
	

	BaseActivity mActivity = null;
	String mRegUserId ="";
 	
	/**
	 * The context must be a BaseActivity, or the cast below throws ClassCastException.
	 */
	public RegDeviceDlg(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lat_reg_device);
		setCancelable(false);
		
		mActivity = (BaseActivity) context;
		init();
	}

	public RegDeviceDlg(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lat_reg_device);
		setCancelable(false);
		
		mActivity = (BaseActivity) context;
		init();
	}

	public RegDeviceDlg(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lat_reg_device);
		setCancelable(false);
		
		mActivity = (BaseActivity) context;
		init();
	}

	public RegDeviceDlg(BaseActivity act, DownloadMetaLat parentLat ,  String strRegUserId){
 
		super(act);
		// Keeps the registering user's id alongside the activity passed in.
		this.mRegUserId = strRegUserId; 
	 	requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lat_reg_device);
		setCancelable(false); 
		
		mActivity = act; 
		
		init();
	}

	Handler mSuperMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what)
			{ 
			default:
				return;
			}			
		}
	};
	
	/**
	 * The button and text ids must exist in lat_reg_device. findViewById must find them before the
	 * listeners can be attached.
	 */
	public void init(){

		Button btnCancel = (Button)findViewById(R.id.regDeviceNick_Btn_Cancel);
		btnCancel.setOnClickListener(this);

		Button btnConfirm = (Button)findViewById(R.id.regDeviceNick_Btn_Confirm);
		btnConfirm.setOnClickListener(this);
		
		mNickName = "";

		EditText editText = (EditText)findViewById(R.id.Device_Nick);

		// 네비게이션바의 "완료" 버튼을 연다.
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// 해당버튼 입력이벤트를 처리할리스너
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Records non-empty text into mNickName when Done is pressed. Empty text only shows a
			// toast. It returns false in every case, so the key's default handling still runs.
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) { 
					String strData = ((EditText)v).getText().toString();
					
					if (strData.equals(""))
						Toast.makeText(v.getContext(), "등록할 장치의 관리명을 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
					else {
						mNickName = strData;  
					}
					
					return false;				
				}

				return false;
			}
		});

	}
	
	String mNickName = "";

 
	@Override
	public void onClick(View v) {

		int nCurId = v.getId();
		if (nCurId == R.id.regDeviceNick_Btn_Cancel) {
			
			// The base RegDeviceAction.doAction() returns false, so passing a plain
			// RegDeviceAction as the cancel action would leave the dialog open.
			if(mCustomActionCancel.doAction()){
				dismiss();
			}

		} else if (nCurId == R.id.regDeviceNick_Btn_Confirm) {

			// Passes the EditText itself, so the action reads the text as it is at the moment of
			// the press.
			EditText etRegDeviceNick = (EditText) findViewById(R.id.Device_Nick);
 			if(mCustomActionOk.doAction(etRegDeviceNick)){
 				
				dismiss();
			} 
		}

	}
	
	/**
	 * Both actions stay null until the caller registers them.
	 */
	RegDeviceAction mCustomActionOk = null;
	public void addButton_OK(RegDeviceAction customAction){		
		mCustomActionOk = customAction;
	}
	RegDeviceAction mCustomActionCancel = null;
	public void addButton_Cancel(RegDeviceAction customAction){
		mCustomActionCancel = customAction;
	}
	

}
