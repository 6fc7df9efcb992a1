package com.brivanix.zapya.object;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.brivanix.library.db.DbTask;
import com.brivanix.library.task.DbThreadManager;
import com.brivanix.library.ui.MenuPopupWindow;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.quickactionbar.QuickActionItem;
import com.brivanix.zapya.view.DmQuickAction;
import com.brivanix.zapya.view.MenuItemSpec;

/**
 * The menu of one entry of the download log, shown at the entry: it deletes the entry, or the
 * entry with its downloaded file once the download has finished (status 0).
 */
public class QuickMenu {

    static final int ACTION_DELETE = 1;
    static final int ACTION_DELETE_FILE = 2;

    /**
     * Told once the menu has gone, with how it went and the download entry.
     */
    public interface OnDismissListener {
        void onDismiss(MenuPopupWindow.Dismissed level, Object data);
    }

    private final TransferItem item;
    private final FragmentActivity activity;
    private boolean actionDone;

    public QuickMenu(TransferItem item, FragmentActivity activity) {
        this.item = item;
        this.activity = activity;
    }

    public void show(final View anchor, final OnDismissListener listener) {
        DmQuickAction quickAction = new DmQuickAction(anchor);
        addEntry(quickAction, new MenuItemSpec(ACTION_DELETE, R.drawable.zapya_data_downmenu_delete,
                R.string.dm_menu_delete), anchor);
        if (item.getStatus() == 0) {
            addEntry(quickAction, new MenuItemSpec(ACTION_DELETE_FILE, R.drawable.zapya_data_downmenu_delete,
                    R.string.dm_dialog_delete), anchor);
        }
        quickAction.setOnDismissListener(new DismissForwarder(this, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Posted: a chosen entry closes the menu first and runs its action right after.
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDismiss(actionDone ? MenuPopupWindow.Dismissed.ACTION
                                : MenuPopupWindow.Dismissed.CANCELED, item);
                    }
                });
            }
        }));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        quickAction.show(location[1] + anchor.getHeight() / 2);
    }

    private void addEntry(DmQuickAction quickAction, MenuItemSpec action, View anchor) {
        QuickActionItem entry = new QuickActionItem(activity.getResources().getDrawable(action.getIconResId()));
        entry.setTitle(activity.getString(action.getTitleResId()));
        entry.setOnClickListener(new EntryClickListener(this, quickAction, this, action, anchor));
        quickAction.addEntry(entry);
    }

    /**
     * Runs the chosen action on the entry; the log list follows the table.
     */
    public void performAction(MenuItemSpec action) {
        actionDone = true;
        int operation = action.getItemId() == ACTION_DELETE_FILE ? DbTask.OP_DELETE_FILES : DbTask.OP_DELETE;
        DbThreadManager manager = DbThreadManager.getInstance();
        manager.init(activity);
        manager.execute(new DbTask(operation, new long[] { item.getRowId() }, item, null), true);
    }

    static final class EntryClickListener implements View.OnClickListener {
        final QuickMenu outer;
        private final DmQuickAction quickAction;
        private final QuickMenu item;
        private final MenuItemSpec action;
        private final View view;

        EntryClickListener(QuickMenu paramQuickMenu, DmQuickAction paramDmQuickAction, QuickMenu paramQuickMenu1, MenuItemSpec paramMenuAction, View paramView) {
            outer = paramQuickMenu;
            quickAction = paramDmQuickAction;
            item = paramQuickMenu1;
            action = paramMenuAction;
            view = paramView;
        }

        /**
         * Closes the popup before running the chosen action, so the action always runs with the menu
         * already gone.
         */
        public void onClick(View paramView) {
            quickAction.dismiss();
            item.performAction(action);
        }
    }

    static final class DismissForwarder implements PopupWindow.OnDismissListener {
        final QuickMenu outer;
        private final PopupWindow.OnDismissListener listener;

        DismissForwarder(QuickMenu paramQuickMenu, PopupWindow.OnDismissListener paramOnDismissListener) {
            outer = paramQuickMenu;
            listener = paramOnDismissListener;
        }

        /**
         * Passes the dismissal on to the wrapped listener; with a null listener, dismissal does
         * nothing more.
         */
        public void onDismiss() {
            if (listener != null)
                listener.onDismiss();
        }
    }
}
