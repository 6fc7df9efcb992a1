/*
 * Shows a modal list of the users held by UserHandleManager, lets the person mark one row
 * radio-style, and reports the result through a UserSelectCallback. The constructor wires the
 * views, fills the private adapter once and registers the dialog as its own click and item-click
 * listener. onItemClick and the adapter's getView share selectUser and selectUserCheckbox to keep
 * a single row marked. Either button dismisses the dialog before the callback runs.
 */
package com.brivanix.zapya.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.common.util.SampledBitmapLoader;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.UserHandleManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.List;

public class UserSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Receives the result: the confirm button delivers the chosen handle, while the quit button,
     * the back key, or confirming with nothing picked all call onUserSelectCanceled.
     */
    public interface UserSelectCallback {
        void onUserSelected(DmUserHandle userHandle);
        void onUserSelectCanceled();
    }

    private ListView usersList;
    private TextView dialogTitle;
    private View quitButton;
    private Button sureButton;
    /**
     * Adapter position of the chosen row; -1 means nothing has been picked yet, which the confirm
     * button treats as a cancel.
     */
    private int selectUser = -1;
    /**
     * Check image of the row currently drawn as selected, kept so the next pick can reset it to
     * the normal drawable without refreshing the whole list.
     */
    private ImageView selectUserCheckbox = null;
    private UserSelectCallback callback;
    private LayoutInflater mInflater;
    private UsersAdapter usersAdapter;

    /**
     * Builds the list from UserHandleManager's handles once at construction, so users added later do
     * not appear in an open dialog.
     */
    public UserSelectDialog(Context context, UserSelectCallback callback) {
        super(context, R.style.gains_plus_dialog);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the next line.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_select_dialog);
        this.callback = callback;
        usersList = (ListView) findViewById(R.id.users_list);
        dialogTitle = (TextView) findViewById(R.id.title_bar);
        quitButton = findViewById(R.id.quit_btn);
        sureButton = (Button) findViewById(R.id.sure_btn);
        usersAdapter = new UsersAdapter(context);
        usersList.setAdapter(usersAdapter);
        // With automatic notification off, the adds below do not each redraw the list; the single
        // notifyDataSetChanged after the loop does it once, and a null list leaves the dialog
        // empty.
        usersAdapter.setNotifyOnChange(false);

        quitButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        usersList.setOnItemClickListener(this);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // load user
        List<DmUserHandle> data = UserHandleManager.getInstance().getUsers();
        if (data != null) {
            for (DmUserHandle userHandle : data) {
                usersAdapter.add(userHandle);
            }
            usersAdapter.notifyDataSetChanged();
        }
    }

    public void setDialogTitle(int titleId) {
        dialogTitle.setText(titleId);
    }

    public void setButtonTitle(int sure) {
        sureButton.setText(sure);
    }

    /**
     * The back key reports a cancel only while the dialog is showing, then falls through to the
     * default handling, whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            callback.onUserSelectCanceled();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismisses first on every click, so the callback runs after the dialog is gone; getItem can
     * use selectUser directly because rows are added only in the constructor.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == quitButton.getId()) {
            callback.onUserSelectCanceled();
        } else if (v.getId() == sureButton.getId()) {
            if (selectUser == -1) {
                callback.onUserSelectCanceled();
                return;
            }
            DmUserHandle selected = (DmUserHandle) usersAdapter.getItem(selectUser);
            callback.onUserSelected(selected);
        }
    }

    /**
     * Tapping the row already selected does nothing, so a choice can be changed but not cleared;
     * otherwise the old check image goes back to normal and the tapped row becomes the selection.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (selectUser != position) {
            if (selectUserCheckbox != null) {
                selectUserCheckbox.setImageResource(R.drawable.zapya_list_radiobutton_normal);
            }
            ImageView ck = (ImageView) view.findViewById(R.id.check_box);
            ck.setImageResource(R.drawable.zapya_list_radiobutton_selected);
            selectUser = position;
            selectUserCheckbox = ck;
        }
    }

    private class UsersAdapter extends ArrayAdapter {

        public UsersAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_select_item, parent,
                        false);
            }

            ImageView userImg = (ImageView) convertView.findViewById(R.id.user_avatar);
            TextView userName = (TextView) convertView.findViewById(R.id.user_name);
            ImageView ck = (ImageView) convertView.findViewById(R.id.check_box);
            // Every bind sets the check image because a recycled row may still show the state of
            // the row it held before; rebinding the selected row also refreshes
            // selectUserCheckbox.
            if (position == selectUser) {
                ck.setImageResource(R.drawable.zapya_list_radiobutton_selected);
                selectUserCheckbox = ck;
            } else {
                ck.setImageResource(R.drawable.zapya_list_radiobutton_normal);
            }

            DmUserHandle userHandle = (DmUserHandle) getItem(position);

            userName.setText(userHandle.getUserProfile().getDisplayName());
            // When decodeFile returns null the avatar view is cleared.
            Bitmap userImgBmp = SampledBitmapLoader.decodeFile(userHandle.getAvatar());
            // Clearing matters for recycled rows, which would otherwise keep the previous user's
            // picture; the file is decoded again on every bind.
            if (userImgBmp != null) {
                userImg.setImageBitmap(BitmapUtil.toAvatarBitmap(userImgBmp, true));
            } else {
                userImg.setImageDrawable(null);
            }

            return convertView;
        }
    }
}
