/*
 * Obtains upload tokens from the API server's token path and deletes uploaded resources by key.
 * Tokens come either asynchronously, through RequestManager.enqueue with UploadTokenParser, or
 * synchronously, through executeSync. The single instance is created lazily under the class lock.
 */
package com.brivanix.library.upload;

import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenClient {
	private static final String TAG = UploadTokenClient.class.getSimpleName();
	private static String UPLOAD_PATH = "/v5/q/ut";
	private static String DELETE_PATH_FORMAT = "v5/q/%s";
	private static UploadTokenClient instance = null;
	private ParsedRequest.ResponseParser<UploadToken> responseParser = new UploadTokenParser();

	public static synchronized UploadTokenClient getInstance() {
		if (instance == null) {
			instance = new UploadTokenClient();
		}
		return instance;
	}

	private UploadTokenClient() {

	}

	public void requestUploadToken(String groupId,String key,
			ParsedRequest.ResponseListener<UploadToken> listener) {

		DebugLog.debug(TAG, "-----getUploadToken Aync-----" + "\n" + "key" + ","
				+ key + ", gid"+","+groupId);

		// The key is passed through TextCodec.encodeText as the n parameter, and a non-null
		// groupId is appended as gid as given; key k with group g gives "/v5/q/ut?n=" plus the
		// encoded k plus "&gid=g".
		String url = UPLOAD_PATH + "?n=" + TextCodec.encodeText(key);
		if (groupId != null) {
			url += "&gid=" + groupId;
		}
		// 0: GET
		ParsedRequest<UploadToken> request = new ParsedRequest<UploadToken>(
			0, url, responseParser, listener);
		// The listener receives the parsed token, or null when the body isn't valid JSON.
		RequestManager.enqueue(null, request);
	}

	/**
	 * Blocks the calling thread until the request completes. Returns null when
	 * response.isSuccess() is false, the body is empty or the body is not valid JSON. Only errors
	 * thrown as VolleyError reach the caller.
	 */
	public UploadToken fetchUploadToken(String groupId,String key) throws VolleyError {

		DebugLog.debug(TAG, "-----getUploadToken-----" + "\n" + "key" + ","
				+ key + ", gid"+","+ groupId);
		String url = UPLOAD_PATH + "?n=" + TextCodec.encodeText(key);
		if (groupId != null) {
			url += "&gid=" + groupId;
		}
		// 0: GET
		BaseUrlStringRequest request = new BaseUrlStringRequest(0,
				url);
		Response<String> response = RequestManager
				.executeSync(request);
		if (response.isSuccess()) {
			DebugLog.debug(TAG, "response.result," + response.result);
			try {
				if (!TextUtils.isEmpty(response.result)) {
					// The whole JSON body is handed to UploadToken; UploadTask reads its token
					// field.
					JSONObject object = new JSONObject(response.result);
					return new UploadToken(object);
				}
			} catch (JSONException e) {
				DebugLog.error(TAG, e.getMessage());
			}
		} else {
			DebugLog.error(TAG, "request fail");
		}
		return null;
	}

	/*
	 * 按 key 删除已上传的资源
	 */
	public boolean deleteByKey(String key) throws VolleyError {

		DebugLog.debug(TAG, "-----deleteResouceByKey-----" + "\n" + "key" + ","
				+ key);
		// The key is inserted into the path unchanged, so key "abc" gives "v5/q/abc"; the result
		// is only whether the response reports success.
		String url = String.format(DELETE_PATH_FORMAT, key);
		// 3: DELETE
		BaseUrlStringRequest request = new BaseUrlStringRequest(3,
				url);
		return RequestManager
				.executeSync(request).isSuccess();
	}

}
