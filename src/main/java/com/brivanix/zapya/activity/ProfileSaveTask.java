/*
 * Saves edited profile fields in the background and reports the result on the edit profile screen.
 * onPreExecute shows dialog 0; saveProfile compares the nickname, gender flag and signature with
 * their originals, puts only changed values into a JSON object under short keys and updates the
 * in-memory profile. It then sends the JSON to the server and stores the profile locally when the
 * server answers. The method returns null on success or an error message, which showResult uses
 * either to ask the user about the failure or to toast success and close the screen.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.CommonDialog;
import com.google.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileSaveTask extends AsyncTask {
    final EditProfileActivity activity;
    ProfileSaveTask(EditProfileActivity activity) {
        super();
        this.activity = activity;
    }

    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    protected void onPreExecute() {
        this.activity.showDialog(0);
    }

    protected Object doInBackground(Object... params) {
        // Runs saveProfile with no arguments; its String result, where null means success, is what
        // onPostExecute receives.
        return saveProfile(new Void[0]);
    }

    protected String saveProfile(Void... params) {
        JSONObject profileJson = new JSONObject();
        String nick = this.activity.nick.getText().toString();
        // Only a nickname that differs from originNick is sent, and the TextCodec-encoded value,
        // not the raw text, goes into both the JSON and the profile.
        if (!(nick == null || nick.equals(this.activity.originNick))) {
            nick = TextCodec.encode(nick.getBytes());
            try {
                profileJson.put("dn", nick);
            } catch (JSONException e) {
            }
            this.activity.mProfile.setDisplayName(nick);
        }
        // Gender is toggled rather than read from a field: a profile that is currently male is
        // saved as "f" and any other as "m", so isMale must be read before setGender.
        if (this.activity.genderChanged) {

            String characterType;
            if (this.activity.mProfile.isMale()) {

                characterType = "f";
            } else {

                characterType = "m";
            }
            try {

                profileJson.put("gd", characterType);
            } catch (JSONException e) {
            }
            this.activity.mProfile.setGender(characterType);
        }
        String sign = this.activity.sign.getText().toString();
        if (!(sign == null || sign.equals(this.activity.originSignature))) {
            try {
                profileJson.put("sg", sign);
            } catch (JSONException e) {
            }
            this.activity.mProfile.setSignature(sign);
        }
        String errorMsg = null;
        try {
            // A null response counts as a failure just like a VolleyError; the profile is stored
            // locally only after the server returned a response, though mProfile was already
            // changed above.
            if (ProfileApi.getInstance().updateProfile(AccountManager.getUserId(), profileJson) != null) {
                AccountManager.getInstance().saveProfile(this.activity.mProfile);
            } else {
                errorMsg = this.activity.getString(R.string.network_error_save_fail);
            }
        } catch (VolleyError e) {
            errorMsg = this.activity.getString(R.string.network_error_save_fail);
        }
        return errorMsg;
    }

    protected void showResult(String errorMsg) {
        super.onPostExecute(errorMsg);
        // When the activity is already finishing, no dialog, toast or navigation is attempted.
        if (!this.activity.isFinishing()) {
            this.activity.dismissDefaultDialog();
            // Both the default dialog and dialog 0 from onPreExecute are dismissed before any
            // result is shown.
            this.activity.dismissDialog(0);
            if (errorMsg != null) {
                // On failure the screen stays open; SaveErrorDialogListener finishes it only on
                // the positive button.
                CommonDialog.showMessage(this.activity, CommonDialog.TYPE_ASK, this.activity.getResources().getString(
                        R.string.save_error_cancel), new SaveErrorDialogListener(this));
                return;
            }
            this.activity.toast(R.string.save_success);
            // When started with a startMode extra, the home screen is started before this activity
            // finishes.
            if (this.activity.getIntent().hasExtra("startMode")) {
                this.activity.startActivity(new Intent(this.activity, HomeActivity.class));
            }
            this.activity.finish();
        }
    }
}
