package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.user.UserException;
import com.brivanix.library.user.UserInfo2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.DmEditText;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a wish of the user: a new one, or with "mode" true the one in "item" (its JSON). The
 * wish list gets it back as "item" with the user's new wish counts as "sum", under result 1234
 * for a new wish and 1235 for a changed one.
 */
public class EditMyWishActivity extends DmBaseActivity implements View.OnClickListener {
    static final int RESULT_ADDED = 1234;
    static final int RESULT_CHANGED = 1235;
    private static final String PATH_WISHES = "/v2/users/%s/wishes";

    private boolean editing;
    private UserInfo2 wish;
    private DmEditText wishEdit;
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sign_edit);
        editing = getIntent().getBooleanExtra("mode", false);
        if (editing) {
            try {
                wish = new UserInfo2(new JSONObject(getIntent().getStringExtra("item")));
            } catch (Exception e) {
                finish();
                return;
            }
        }
        ((TextView) findViewById(R.id.head_title)).setText(R.string.wish_tree);
        findViewById(R.id.user_sign_size_limit).setVisibility(View.GONE);
        wishEdit = (DmEditText) findViewById(R.id.user_sign_edit);
        wishEdit.setHint(R.string.interact_des_wish);
        if (wish != null) {
            wishEdit.setText(wish.title);
        }
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        String title = wishEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast(R.string.reply_empty_prompt);
            return;
        }
        doneButton.setEnabled(false);
        new SaveWishTask().execute(title);
    }

    /**
     * Sends the wish off the UI thread and closes the screen with the answer.
     */
    private final class SaveWishTask extends AsyncTask<String, Void, Intent> {
        @Override
        protected Intent doInBackground(String... titles) {
            try {
                Intent data = new Intent();
                if (editing) {
                    wish.title = titles[0];
                    UserInfo2.WishSummary summary = UserManager.getInstance().modifyWish(wish);
                    data.putExtra("item", wish.toJson().toString());
                    data.putExtra("sum", summary.toString());
                } else {
                    JSONObject answer = addWish(titles[0]);
                    JSONObject created = answer.optJSONObject("wish");
                    if (created == null) {
                        return null;
                    }
                    data.putExtra("item", created.toString());
                    data.putExtra("sum", new UserInfo2.WishSummary(answer).toString());
                }
                return data;
            } catch (ApiException e) {
                return null;
            } catch (UserException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Intent data) {
            if (data == null) {
                doneButton.setEnabled(true);
                toast(R.string.operate_fail);
                return;
            }
            setResult(editing ? RESULT_CHANGED : RESULT_ADDED, data);
            finish();
        }
    }

    /**
     * Posts a new open wish; the server answers the user's wish counts with the created wish
     * under "wish".
     */
    static JSONObject addWish(String title) throws ApiException, UserException {
        if (AccountManager.getInstance().getLocalUser() == null) {
            throw new UserException("not logged in");
        }
        JSONObject body = new JSONObject();
        try {
            body.put("title", title);
            body.put("state", 0);
        } catch (JSONException e) {
            // title and state are plain values
        }
        BaseUrlStringRequest request = new BaseUrlStringRequest(1,
                String.format(PATH_WISHES, UserManager.getInstance().getUserId()));
        request.setBody(body.toString());
        try {
            Response<String> response = RequestManager.executeSync(request);
            if (response == null || !response.isSuccess()) {
                throw new ApiException("wish not added");
            }
            return new JSONObject(response.result);
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
    }
}
