package kr.co.fingerpush.android;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the FingerPush SDK's NetworkUtility (SDK jar not in this build; there is no push
 * server here). Only the two listener types the app implements.
 */
public class NetworkUtility {

	public interface NetworkDataListener {
		void onError(String code, String errorMessage);

		void onComplete(String code, String resultMessage, ArrayList<?> DataList, Integer TotalArticleCount, Integer CurrentPageNo);

		void onCancel();
	}

	public interface NetworkObjectListener {
		void onError(String code, String errorMessage);

		void onComplete(String code, String resultMessage, JSONObject data, Integer totalCount, Integer currentPageNo);

		void onCancel();
	}
}
