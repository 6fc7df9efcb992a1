/*
 * Draws a session avatar. A chatroom SessionKey gets a fixed icon, a single user id gets that
 * user's avatar at full size, and an id passing JabberUtils.hasMinimumLength gets a 2×2 grid of up
 * to four member avatars. setFrom collects the ids into users and asks ProfileApi for each
 * profile, with this view as listener. onSuccess loads the avatar through ImageUploader with
 * RoomIconLoadCallback; when there is no usable avatar URL, or on error, the default drawable is
 * stored in drawableMap and the view is invalidated. onDraw then looks up each id's drawable in
 * drawableMap.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.volley.VolleyError;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.account.ImageUploader;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomAvatarImageView extends View implements ParsedRequest.ResponseListener<DmProfile> {

    /**
     * Keys are user ids parsed by AccountManager.parseUserId; onDraw looks drawables up by the ids
     * in users or by from.
     */
    Map<String, Drawable> drawableMap;
    static final String TAG = RoomAvatarImageView.class.getSimpleName();
    String from = null;
    int progress = 0;
    private Rect rect;
    /**
     * Ids to draw, in grid order: left to right, then top to bottom.
     */
    private List<String> users;
    private SessionKey sessionKey;

    public RoomAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public RoomAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Both constructors call this, so the collections exist before any setFrom call.
     */
    public void init() {
        rect = new Rect();
        users = new ArrayList<String>();
        drawableMap = new HashMap<String, Drawable>();
    }
    
    public void setFrom(SessionKey key) {
        this.sessionKey = key;
        // A chatroom key only triggers a redraw, since onDraw shows the fixed icon for it. Other
        // keys go to the string overload with key.session.
        switch (key.type) {
        case SessionKey.SESSION_MODE_CHATROOM:
            invalidate();
            break;
        default:
            setFrom(key.session);
            break;
        }
    }
    
    public void setFrom(String from) {
        // Skipped only when both the old and the new id are empty. Any other call, even with the
        // same id, clears users and drawableMap and fetches again.
        if (!TextUtils.isEmpty(this.from) || !TextUtils.isEmpty(from)) {
            this.from = from;
            users.clear();
            drawableMap.clear();
            if (JabberUtils.hasMinimumLength(from)) {
                List<String> list = ChatRoomManager.getInstance().getMemberIds(from);
                DebugLog.debug(TAG, "is room chat & member size is " + list.size() + "  from is " + from);
                // When the member list is empty, RoomMembersLoadTask is started with the room id;
                // otherwise the icons load at once.
                if (list.isEmpty()) {
                    new RoomMembersLoadTask(this, from).execute(from);
                } else {
                    loadRoomIcons(list);
                }
            } else {
                // A single-user session holds one id, and onDraw draws it at full size.
                users.add(from);
                ProfileApi.getInstance().fetchProfileCached(null, from, this, false);
            }
        }
    }
    
    final void loadRoomIcons(List<String> list) {
        // Takes at most the first 4 members, then appends the current user when absent, replacing
        // the fourth member so that at most 4 ids are kept.
        for (int i = 0; i < list.size() && i < 4; i++) {
            users.add(list.get(i));
        }
        String id = AccountManager.getUserId();
        // For example, members [a,b,c,d,e] with current user z give [a,b,c,z]; [a,b] gives
        // [a,b,z]; when z is already among the first four, the list is unchanged.
        if (!users.contains(id)) {
            if (users.size() >= 4) {
                users.remove(3);
            }
            users.add(id);
        }
        
        for (String s : users) {
            DebugLog.debug(TAG, "member id is " + s);
            ProfileApi.getInstance().fetchProfileCached(null, s, this, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save(Canvas.CLIP_SAVE_FLAG);

        canvas.drawColor(getResources().getColor(R.color.transpant));
        // The clip bounds serve as the whole drawing area.
        canvas.getClipBounds(rect);
        if (sessionKey != null && sessionKey.type == SessionKey.SESSION_MODE_CHATROOM) {
            Drawable d = getResources().getDrawable(
                    R.drawable.kuaina_common_icon_zhaunji_touxiang);
            if (d != null) {
                d.setBounds(rect);
                d.draw(canvas);
            }
        } else {
            if (users.isEmpty()) {
                return;
            }
            if (!JabberUtils.hasMinimumLength(from)) {
                Drawable d = drawableMap.get(from);
                if (d != null) {
                    d.setBounds(rect);
                    d.draw(canvas);
                }
            } else {
                // For example, a 100×100 area gives 50×50 cells: index 0 at (0,0), 1 at (50,0), 2
                // at (0,50) and 3 at (50,50). With three users, the bottom-right cell stays blank.
                int offsetX = rect.width() / 2;
                int offsetY = rect.height() / 2;
                
                int n = users.size();
                Drawable drawable;
                for (int i = 0; i < n; i++) {
                    int x = rect.left + i % 2 * offsetX;
                    int y = rect.top + i / 2 * offsetY;
                    drawable = drawableMap.get(users.get(i));
                    // A member whose image has not arrived yet leaves its cell empty until a later
                    // invalidate.
                    if (drawable != null) {
                        drawable.setBounds(x, y, x + offsetX, y + offsetY);
                        drawable.draw(canvas);
                    }
                }
            }
            canvas.restore();
        }
    }

    @Override
    public void onSuccess(DmProfile profile, String id, boolean cached) {
        if (profile != null) {
            // The id is turned into a user id so it matches the keys used in drawableMap. A null,
            // empty or "null" avatar URL falls back to the default image.
            id = AccountManager.parseUserId(id);
            String url = profile.getAvatar();
            if (url != null && !url.equals("") && !url.equals("null")) {
                ImageUploader.getInstance().loadImage(url, true,
                        new RoomIconLoadCallback(this, id));
            } else {
                loadDefaultImage(id);
            }
        }
    }

    final void loadDefaultImage(final String id) {
        Drawable drawable = getResources().getDrawable(R.drawable.nana_profile_photo_default);
        drawableMap.put(id, drawable);
        invalidate();
    }

    @Override
    public void onError(String id, VolleyError volleyError) {
        // Failed fetches also store the default image, so the id still gets a drawable.
        loadDefaultImage(AccountManager.parseUserId(id));
    }
}
