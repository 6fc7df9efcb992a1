/*
 * Draws one peer in the drag-and-drop area: a drop target that grows while a dragged item hovers
 * over it, forwards a dropped item to a Handler, and shows animated send and receive indicators.
 * The isScaled flag makes enter, exit and drag end start each scale animation only when the size
 * actually changes. transferStatChanged keeps two sets of transfer ids and derives the indicators
 * from whether each set is empty. Two views are equal when they share a non-null imei, and a click
 * opens a quick-action popup on the avatar image.
 */
package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.MenuItemSpec;
import com.brivanix.zapya.ui.quickactionbar.QuickActionPopup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DefaultUserView extends DmDropTargetView implements View.OnClickListener {

    // Actions on user
    protected static final int ACTION_INFO = -1;
    protected static final int ACTION_LEAVE = -2;
    protected static final int ACTION_SHAKE = -3;
    protected static final int ACTION_STOP = -4;
    protected static final int ACTION_ADVICE = -5;
    protected static final int ACTION_KICKOUT = -6;
    protected static final int ACTION_START_PLUGIN = -9;

    /**
     * Message.what value the Handler receives on a drop; the message data holds this view's
     * UserInfo under userHandle and the drag info's JSON text under info.
     */
    public static final int DEFAULT_USER_ON_DROP = 4427;
    /**
     * True while the avatar holds the enlarged state; the enlarge animation fills after, so it
     * stays large until the shrink animation runs.
     */
    private boolean isScaled;
    private boolean joined;
    private ImageView sendIndi, recvIndi;
    private UserInfo userInfo;
    private boolean isSelf;

    public String pluginPkgName = "";
    private View avatar;
    private Handler handler;

    /**
     * Must be set before any drop reaches onDrop, which posts to this handler without a null
     * check.
     */
    public void setHandler(Handler mHandler) {
        this.handler = mHandler;
    }

    /**
     * Ids of transfers counted as active per direction; each long id is boxed to Long, so an id
     * added twice is kept once.
     */
    private Set sendList = new HashSet();
    private Set recvList = new HashSet();

    public DefaultUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflation from XML uses this constructor, which registers the view as its own click listener
     * so a tap opens the actions popup.
     */
    public DefaultUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOnClickListener(this);
    }

    public DefaultUserView(Context context) {
        this(context, null, 0);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode())
            return;
        rightTitle = (TextView) findViewById(R.id.dm_user_name_right);
        // Replaces the dropArea that the superclass set to the whole view with the child whose id
        // is dropArea.
        dropArea = findViewById(R.id.dropArea);
        sendIndi = (ImageView) findViewById(R.id.send_indi);
        recvIndi = (ImageView) findViewById(R.id.recv_indi);
        avatar = findViewById(R.id.avatar);
    }

    /**
     * sending chooses the set and receiving chooses the change: receiving true removes the id,
     * false adds it. For example (true, false, 7) puts 7 into sendList and (false, true, 7) takes
     * 7 out of recvList.
     */
    public void transferStatChanged(boolean sending, boolean receiving, long id) {
        if (sending && receiving) {
            sendList.remove(id);
        } else if (sending && !receiving) {
            sendList.add(id);
        } else if (!sending && receiving) {
            recvList.remove(id);
        } else if (!sending && !receiving) {
            recvList.add(id);
        }

        // Four indicator states follow: receives only reuse sendIndi with the receive drawable and
        // hide recvIndi; none hide both; sends only show sendIndi; both show both. Each started
        // drawable must be an AnimationDrawable or the cast throws.
        if (sendList.isEmpty()) {
            if (!recvList.isEmpty()) {
                // The image is swapped before getDrawable is read, so the animation started is the
                // receive one.
                sendIndi.setImageResource(R.drawable.dm_userhead_recv_indi);
                recvIndi.setVisibility(View.INVISIBLE);
                sendIndi.setVisibility(View.VISIBLE);
                ((AnimationDrawable) sendIndi.getDrawable()).start();
            } else {
                sendIndi.setVisibility(View.INVISIBLE);
                recvIndi.setVisibility(View.INVISIBLE);
            }
        } else {
            if (recvList.isEmpty()) {
                recvIndi.setVisibility(View.INVISIBLE);
                sendIndi.setVisibility(View.VISIBLE);
                sendIndi.setImageResource(R.drawable.dm_userhead_send_indi);
                ((AnimationDrawable) sendIndi.getDrawable()).start();
            } else {
                sendIndi.setImageResource(R.drawable.dm_userhead_send_indi);
                sendIndi.setVisibility(View.VISIBLE);
                recvIndi.setVisibility(View.VISIBLE);
                ((AnimationDrawable) sendIndi.getDrawable()).start();
                ((AnimationDrawable) recvIndi.getDrawable()).start();
            }
        }
    }

    /**
     * Logs the drop through the superclass, then packs this view's UserInfo and the JSON text of
     * the drag info into a message for the handler; dragInfo must be a JSONObject or the cast
     * fails.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo, int dropAction) {
        super.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo,
                dropAction);
        JSONObject info = (JSONObject) dragInfo;
        Bundle data = new Bundle();
        data.putParcelable("userHandle", userInfo);
        data.putString("info", info.toString());
        Message msg = new Message();
        msg.what = DEFAULT_USER_ON_DROP;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo) {
        super.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
        scaleLarger();
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo) {
        super.onDragOver(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo) {
        super.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
        scaleSmaller();
    }

    /**
     * Ending a drag anywhere also shrinks the avatar, covering drags that end without an exit from
     * this view.
     */
    @Override
    public void onDragEnd() {
        scaleSmaller();
    }

    public void scaleLarger() {
        if (!isScaled) {
            avatar.startAnimation(mEnlargeAnimation);
            isScaled = true;
        }
    }

    public void scaleSmaller() {
        if (isScaled) {
            avatar.startAnimation(mShrinkAnimation);
            isScaled = false;
        }
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUserName(String name) {
        bottomTitle.setText(name);
        rightTitle.setText(name);
    }

    public void setUserHeadWithCache(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public void setUserHeadDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public void setUserHeadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            image.setImageBitmap(bitmap);

        }
    }

    private String imei;
    private boolean isHost;

    /**
     * Hashing and equality go by imei alone; a view whose imei is null hashes to 0 and equals no
     * object.
     */
    @Override
    public int hashCode() {
        return imei != null ? imei.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof DefaultUserView && imei != null) {
            return imei.equals(((DefaultUserView) object).getImei());
        }
        return false;
    }

    // ======== user's action view
    // ========================================================

    private List getAvailableActions() {
        return new ArrayList();
    }

    QuickActionPopup popup;

    /**
     * Dismisses the open popup, if any, and forgets it so a second call does nothing.
     */
    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Each call builds a new popup below the avatar image; the dismiss listener clears popup so
     * dismissPopup does not act on one already closed.
     */
    public void showActions() {
        qa = new QuickActionPopup(image, QuickActionPopup.STYLE_BELOW);
        qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup = null;
            }
        });
        popup = qa;
        qa.show();
    }

    private void executeAction(MenuItemSpec actionItem) {
    }

    private QuickActionPopup qa;

    @Override
    public void onClick(View v) {
        showActions();
    }

    public void setSelf(boolean isSelfUser) {
        this.isSelf = isSelfUser;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isHost() {
        return isHost;
    }

    public boolean joined() {
        return joined;
    }

    public void setHost(boolean host) {
        this.isHost = host;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
