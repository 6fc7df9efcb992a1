package com.brivanix.zapya.ui.transfer;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brivanix.library.common.transfer.TransferContract;
import com.brivanix.library.file.provider.TransferItem;
import com.brivanix.library.file.provider.TransferItemBase;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.view.DmFilePropertyDialog;
import com.brivanix.zapya.ui.quickactionbar.QuickActionItem;
import com.brivanix.zapya.ui.quickactionbar.QuickActionPopup;
import com.brivanix.zapya.view.MenuItemSpec;

import java.io.File;

/**
 * The action menu of a transfer row or message: open a received or sent file that is on the
 * device, show a file's properties, and, in the history lists (mode 1), delete the row.
 */
public class TransferActionMenu {
	public static final int MODE_SESSION = 0;
	public static final int MODE_HISTORY = 1;

	static final int ACTION_OPEN = 1;
	static final int ACTION_PROPERTY = 2;
	static final int ACTION_DELETE = 3;

	private final TransferItemBase item;
	private final FragmentActivity activity;
	private final int mode;
	private QuickActionPopup popup;

	public TransferActionMenu(TransferItemBase item, FragmentActivity activity, int mode) {
		this.item = item;
		this.activity = activity;
		this.mode = mode;
	}

	public void show(View anchor) {
		dismiss();
		QuickActionPopup qa = new QuickActionPopup(anchor, QuickActionPopup.STYLE_CENTER);
		qa.setOnDismissListener(new TransferActionMenuDismissListener(this));
		int count = 0;
		if (item instanceof TransferItem) {
			TransferItem file = (TransferItem) item;
			if (file.getStatus() == 0 && file.getFilePath() != null && new File(file.getFilePath()).exists()) {
				add(qa, new MenuItemSpec(ACTION_OPEN, R.drawable.zapya_data_downmenu_open, R.string.dm_menu_open), anchor);
				count++;
			}
			add(qa, new MenuItemSpec(ACTION_PROPERTY, R.drawable.zapya_data_downmenu_detail, R.string.common_property), anchor);
			count++;
		}
		if (mode == MODE_HISTORY) {
			add(qa, new MenuItemSpec(ACTION_DELETE, R.drawable.zapya_data_downmenu_delete, R.string.dm_menu_delete), anchor);
			count++;
		}
		if (count > 0) {
			popup = qa;
			qa.show();
		}
	}

	private void add(QuickActionPopup qa, MenuItemSpec spec, View anchor) {
		QuickActionItem entry = new QuickActionItem(activity.getResources().getDrawable(spec.getIconResId()));
		entry.setTitle(activity.getString(spec.getTitleResId()));
		entry.setOnClickListener(new TransferActionMenuClickListener(qa, this, spec, anchor));
		qa.addActionItem(entry);
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	void onPopupDismissed() {
		popup = null;
	}

	void doAction(MenuItemSpec action, View view) {
		switch (action.getItemId()) {
		case ACTION_OPEN: {
			File file = new File(((TransferItem) item).getFilePath());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), mimeType(file.getName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				activity.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				ToastUtil.showToast(R.string.msg_cannot_find_app_to_open_file);
			}
			break;
		}
		case ACTION_PROPERTY: {
			DmFilePropertyDialog dialog = new DmFilePropertyDialog(activity);
			dialog.setViewByTransferId(item.getId());
			dialog.show();
			break;
		}
		case ACTION_DELETE:
			activity.getContentResolver().delete(
					ContentUris.withAppendedId(TransferContract.CONTENT_URI, item.getId()), null, null);
			break;
		default:
			break;
		}
	}

	private static String mimeType(String name) {
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "*/*";
	}
}
