package com.brivanix.zapya.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.quickactionbar.QuickActionItem;
import com.brivanix.zapya.view.DmQuickAction;
import com.brivanix.zapya.view.FeedCard;
import com.brivanix.zapya.view.MenuItemSpec;
import com.google.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a feed card, opened from its arrow: sending the feed to friends, and deleting it
 * where the card allows (its own feed, or blocking someone else's). The chosen action goes to the
 * card's listener.
 */
public class DmFeedItemHelper {
    public static final int ACTION_SEND = 1;
    public static final int ACTION_DELETE = 2;

    /**
     * Hears the action chosen for the feed, and that the menu closed.
     */
    public interface FeedMenuListener {
        void onFeedAction(int actionId, DmFeed feed);

        void onMenuDismissed();
    }

    private final DmFeed feed;
    private final FeedMenuListener listener;

    private DmFeedItemHelper(DmFeed feed, FeedMenuListener listener) {
        this.feed = feed;
        this.listener = listener;
    }

    public static void showFeedMenu(Activity activity, View anchor, NetworkImageView icon, DmFeed feed,
            FeedMenuListener listener, int deleteMode) {
        final DmFeedItemHelper helper = new DmFeedItemHelper(feed, listener);
        List<MenuItemSpec> actions = new ArrayList<MenuItemSpec>();
        actions.add(new MenuItemSpec(ACTION_SEND, -1, R.string.dm_menu_send));
        if (deleteMode != FeedCard.DELETE_MODE_NONE) {
            actions.add(new MenuItemSpec(ACTION_DELETE, -1, R.string.dm_menu_delete));
        }
        final DmQuickAction menu = new DmQuickAction(anchor);
        for (final MenuItemSpec action : actions) {
            QuickActionItem entry = new QuickActionItem();
            entry.setTitle(activity.getString(action.getTitleResId()));
            // Click handler for one quick-action menu entry. It closes the menu first, then
            // reports the entry's action id to the helper.
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    menu.dismiss();
                    final int id = action.getItemId();
                    helper.onActionSelected(id);
                }
            });
            menu.addEntry(entry);
        }
        // Passes any dismissal of the popup to the helper, whatever caused it.
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                helper.onPopupDismissed();
            }
        });
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        menu.show(rect.bottom);
    }

    void onActionSelected(int id) {
        listener.onFeedAction(id, feed);
    }

    void onPopupDismissed() {
        listener.onMenuDismissed();
    }
}
