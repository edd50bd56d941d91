/*
 * Checks with the content server whether the current user's device is registered and records a
 * success in BookMgr. When the server has no record, regDevice shows a dialog that reads a value
 * from R.id.product and sends a registration request. Outcomes are posted as message 10001
 * (registered) or 10002 (not registered) to mSendMsgHandler. The handler calls two hook methods
 * that are empty here, so a subclass overriding them receives the result on the handler's thread.
 * The network calls run on the caller's thread.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.LanreRo.Eink.R;

public class RegDevice {

	/**
	 * Context for the dialog, its inflated layout and its toasts. It must be a live Activity when
	 * regDevice reaches the dialog.
	 */
	Activity mActivity = null;
	
	public RegDevice(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Returns true only when this call finds the device registered. It also returns false when the
	 * device is already marked registered or no user is logged in, so false alone does not mean
	 * unregistered.
	 */
	public static boolean isDevice() {
		BookMgr mgr = BookMgr.getInstance();
		String strUserId = mgr.getUserId();
		
		if (mgr.isRegDevice() || strUserId.equals(""))
			return false;
		
		StringBuilder sbResultMsg = new StringBuilder();
		int nResultCode = ContentServer.send_IsRegDevice(sbResultMsg, ConfigPath.m_defIsRegDeviceUrl, strUserId, mgr.getDeviceId());
		if (nResultCode == ConfigValue.RC_RegDevice_Succ) {
			mgr.setRegDevice(true);
			return true;
		}
		
		return false;
	}
	
	public void regDevice(Context context) {
		BookMgr mgr = BookMgr.getInstance();
		String strUserId = mgr.getUserId();
		
		if (strUserId.equals("")) {
			Toast toast = Toast.makeText(context, "기기 등록을 위한 회원 인증에 실패했습니다.\n기기 등록을 위해 다시 로그인해주세요.", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		if (mgr.isRegDevice() || strUserId.equals(""))
			return;
		
		StringBuilder sbResultMsg = new StringBuilder();
		int nResultCode = ContentServer.send_IsRegDevice(sbResultMsg, ConfigPath.m_defIsRegDeviceUrl, strUserId, mgr.getDeviceId());
		if (nResultCode == ConfigValue.RC_RegDevice_Succ) {
			mgr.setRegDevice(true);
			// Already registered: the registered hook runs as after the dialog.
			mSendMsgHandler.sendEmptyMessageDelayed(10001, 30);
		} else {
			// RC_RegDevice_NoUserInfo posts no message and shows nothing, so neither hook runs.
			// Codes not listed here behave the same.
			if (nResultCode == ConfigValue.RC_RegDevice_NoUserInfo) {
				//회원 정보 없음
			} else if (nResultCode == ConfigValue.RC_RegDevice_NoInfo) {
				// Only a no-record answer leads to the registration dialog.
				_regDeviceFromWebStore();
			} else if (nResultCode == ConfigValue.RC_RegDevice_UnknownServerError) {
				Toast toast = Toast.makeText(context, "기기 등록을 위한 단말기 인증에 실패했습니다.\n3G/4G 또는 Wi-Fi 상태를 확인해 주세요.", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
		
	/**
	 * Registers using the text typed into R.id.product. Empty input and a refused registration
	 * are handled like Cancel and post 10002.
	 */
	private void _regDeviceFromWebStore() {
		String strMsg = "사용하고 계신 단말기는 등록되어 있지 않은 기기입니다.\n등록되지 않은 단말기에서는 도서 이용이 불가능합니다.\n지금 단말기를 등록하세요.";
		final LinearLayout linear = (LinearLayout) View.inflate(mActivity, R.layout.reg_device, null);
		new AlertDialog.Builder(mActivity)
			.setTitle("사용자 단말기(장치) 등록")
			.setMessage(strMsg)
			.setView(linear)
			.setPositiveButton( "등록", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					BookMgr mgr = BookMgr.getInstance();
					
					EditText product = (EditText)linear.findViewById(R.id.product);
					String str = product.getText().toString();
					if (!str.equals("")) {
						StringBuilder sbResultMsg = new StringBuilder();
						if (ConfigValue.RC_RegDevice_Succ == ContentServer.send_RegDevice(sbResultMsg, ConfigPath.m_defRegDeviceUrl, mgr.getUserId(), mgr.getDeviceId(), str)) {
							mgr.setRegDevice(true);
							mSendMsgHandler.sendEmptyMessageDelayed(10001, 30);
						} else {
							Toast toast = Toast.makeText(mActivity, sbResultMsg.toString(), Toast.LENGTH_SHORT);
							toast.show();
							mSendMsgHandler.sendEmptyMessageDelayed(10002, 30);
						}
					} else {
						mSendMsgHandler.sendEmptyMessageDelayed(10002, 30);
					}
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel waits 300 ms rather than 30 before posting.
					mSendMsgHandler.sendEmptyMessageDelayed(10002, 300);
				}
			}).show();
	}
	
	public void sendMsg_RegDeviceFromWebStore() {}
	public void sendMsg_noRegDeviceFromWebStore() {}
	
	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructs RegDevice. Constructing it on a thread without a Looper throws.
	 */
	Handler mSendMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10001:
					sendMsg_RegDeviceFromWebStore();
					break;
				case 10002:
					sendMsg_noRegDeviceFromWebStore();
					break;
			}
		}
	};	
}
