/*
 * Turns numeric result codes and download status/error pairs into localized message strings from
 * the app resources; a code it does not recognise gives an empty string.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import android.content.res.Resources;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

public class ResultCode2Msg {

	/**
	 * Several codes share a message: both RegDevice codes and the network-response code map to the
	 * network-status text, and NoUserInfo and NoUserId both map to sign-in failure.
	 */
	public static String getMsg(Resources res, int nResultCode) {
		String msg = "";
		if( nResultCode == ConfigValue.RC_RO_NetworErr_Response_Recv ) {
			msg = res.getString(R.string.rc_msg_network_status);
		} else if( nResultCode == ConfigValue.RC_RO_NoRight ) {
			msg = res.getString(R.string.ro_no_orderlist);
		} else if( nResultCode == ConfigValue.RC_RO_NoUserInfo ) {
			msg = res.getString(R.string.ro_user_signin_fail);
		} else if( nResultCode == ConfigValue.RC_RO_PastPeriod ) {
			msg = res.getString(R.string.ro_content_period_past);
		} else if( nResultCode == ConfigValue.RC_RO_NoUserId ) {
			msg = res.getString(R.string.ro_user_signin_fail);
		} else if( nResultCode == ConfigValue.RC_RegDevice_UnknownServerError ) {
			msg = res.getString(R.string.rc_msg_network_status);
		} else if( nResultCode == ConfigValue.RC_RegDevice_ErrMsg_UnknownRC ) {
			msg = res.getString(R.string.rc_msg_network_status);
		}
		
		return msg;
	}
	
	public static String getMsg(Resources res, int nProcStatus, int nErrorValue) {
		String msg = "";
		// Only the download error status looks at nErrorValue; cancel and -2 ignore it.
		if( nProcStatus == LorbeVikConst.StatusFlag_Download_Cancel ) {
			msg = res.getString(R.string.book_download_cancel);
		}
		else if( nProcStatus == LorbeVikConst.StatusFlag_Download_Error ) {
			String errMsg = "";
			
			if( nErrorValue == ConfigValue.RC_ContentsDn_NoInMyPaper ) {
				errMsg += res.getString(R.string.ro_no_orderlist);
			} else if( nErrorValue == ConfigValue.RC_ContentsDn_UnkonwnDevice ) {
				errMsg += res.getString(R.string.ro_device_reg_no);
			} else if( nErrorValue == ConfigValue.RC_ContentsDn_UnkonwnUserInfo ) {
				errMsg += res.getString(R.string.ro_no_user_info);
			} else if( nErrorValue == ConfigValue.RC_ContentsDn_NoInServer ) {
				errMsg += res.getString(R.string.ro_no_orderlist);
			}  else {
				errMsg += res.getString(R.string.rc_msg_network_status);
			}
			
			msg = errMsg;
		} 
		else if( nProcStatus == -2 ) {
			msg = res.getString(R.string.reg_book_fail);
		}		
		else {
			msg = "";
		}
		
		return msg;
	}
	
}
