package com.brivanix.library.account;

import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.sns.UserProfile;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingManager {

	public static final String BINDINGS_PATH = "/v2/bindings";

	public static final String TYPE_KEY = "type";
	public static final String BUDDIES_TYPE = "buddies";

	/**
	 * Values sent as "t" in bindings requests.
	 */
	public static final int BINDING_TYPE_0 = 0;
	public static final int BINDING_TYPE_1 = 1;

	private static BindingManager instance = null;

	public synchronized static BindingManager getInstance() {
		if (instance == null)
			instance = new BindingManager();
		return instance;
	}

	/**
	 * add new sns type bindings.
	 * 
	 * @param bindingsJsonPayload
	 *            payload for bindings.
	 * @return true if success. false otherwise
	 * @throws VolleyError
	 */
	public boolean addBinding(JSONObject bindingsJsonPayload) throws VolleyError {
		// method 1: POST
		BaseUrlStringRequest request = new BaseUrlStringRequest(1, BINDINGS_PATH);
		request.setBody(bindingsJsonPayload.toString());
		// Blocks the calling thread. A VolleyError is thrown to the caller; otherwise false means
		// the response was not a success.
		Response<String> response = RequestManager.executeSync(request);
		return response.isSuccess();
	}

	/**
	 * add new sns type bindings in background
	 * 
	 * @param bindingsJsonPayload
	 *            payload for bindings.
	 */
	public void addBindingAsync(JSONObject bindingsJsonPayload) {
		// No listener is attached, so the outcome is never reported.
		BaseUrlStringRequest request = new BaseUrlStringRequest(1, BINDINGS_PATH);
		request.setBody(bindingsJsonPayload.toString());
		RequestManager.enqueue(null, request);
	}

	/**
	 * remove special bindings
	 * 
	 * @return true if success. false otherwise
	 * @throws VolleyError
	 */
	public boolean removeBinding(int bindingsType, String bindingsPayload) throws VolleyError {
		// method 3: DELETE
		BaseUrlStringRequest request = new BaseUrlStringRequest(3, BINDINGS_PATH + "?t=" + bindingsType
				+ "&i=" + bindingsPayload);
		// The payload is appended to the query as given, e.g. type 1 and payload "a,b" give
		// "/v2/bindings?t=1&i=a,b". Blocks like addBinding.
		Response<String> response = RequestManager.executeSync(request);
		return response.isSuccess();
	}

	/**
	 * get binding list.
	 * 
	 * @param bindingsType
	 *            bindings type(refer bindings api.)
	 * @param limit
	 *            limit number.
	 * @param offset
	 *            offset number.
	 * @param meId
	 *            me id
	 * @return json array of bindings, or null on failure.
	 * @throws VolleyError
	 */
	public JSONArray getBindings(int bindingsType, int limit, int offset, String meId) throws VolleyError {
		// method 0: GET
		BaseUrlStringRequest request = new BaseUrlStringRequest(0, BINDINGS_PATH + "?t=" + bindingsType
				+ "&limit=" + limit + "&offset=" + offset + "&i=" + meId);
		// Type 0, limit 20, offset 0 and id "me" give "/v2/bindings?t=0&limit=20&offset=0&i=me".
		// Null is returned on failure or when the body is not a JSON array.
		Response<String> response = RequestManager.executeSync(request);
		if (response.isSuccess()) {
			try {
				return new JSONArray(response.result);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * build bindings api v2 jsonpayload.
	 * 
	 * @param snsFriends
	 *            friends to bind.
	 * @param bindingsType
	 *            bindings type(refer bindings api.)
	 * @param groupName
	 *            group name.
	 * @param meId
	 *            me id.
	 * @param actionCode
	 *            action code.
	 * @return the payload.
	 * @throws JSONException
	 */
	public static JSONObject buildBindPayload(List<UserProfile> snsFriends, int bindingsType, String groupName,
			String meId, int actionCode) throws JSONException {
		// Each friend becomes {"i": snsId, "n": nick} in the "+" array. With org.json, putting a
		// null value removes the key, so a null nick or groupName is left out.
		JSONObject bindingsJsonPayload = new JSONObject();
		JSONArray jsonFriends = new JSONArray();
		for (UserProfile friend : snsFriends) {
			JSONObject jsonFriend = new JSONObject();
			String snsFriendId = friend.snsId;
			String snsFriendName = friend.nick;
			jsonFriend.put("i", snsFriendId);
			jsonFriend.put("n", snsFriendName);
			jsonFriends.put(jsonFriend);
		}
		bindingsJsonPayload.put("t", bindingsType);
		bindingsJsonPayload.put("n", groupName);
		bindingsJsonPayload.put("i", meId);
		bindingsJsonPayload.put("a", actionCode);
		bindingsJsonPayload.put("+", jsonFriends);
		return bindingsJsonPayload;
	}

	/**
	 * Friend ids are joined into "-" with a comma after each one, e.g. ids a and b give "a,b,". No
	 * "+" array is sent here.
	 */
	public static JSONObject buildUnbindPayload(List<UserProfile> snsFriends, int bindingsType, String groupName,
			String meId, int actionCode) throws JSONException {
		StringBuffer deletespayload = new StringBuffer();
		JSONObject bindingsJsonPayload = new JSONObject();
		Iterator<UserProfile> iterator = snsFriends.iterator();
		while (iterator.hasNext()) {
			deletespayload.append(iterator.next().snsId + ",");
		}
		bindingsJsonPayload.put("-", deletespayload.toString());
		bindingsJsonPayload.put("t", bindingsType);
		bindingsJsonPayload.put("n", groupName);
		bindingsJsonPayload.put("i", meId);
		bindingsJsonPayload.put("a", actionCode);
		return bindingsJsonPayload;
	}

}
