/*
 * Shows a titled list of strings in a dialog and reports which row was tapped. The constructor
 * inflates the layout, attaches an inner adapter to the list view and installs a click handler
 * that passes the row position to whatever DialogInterface listener is set at tap time. Callers
 * fill it with reset, addString and setTitle, and each add or clear tells the list to redraw.
 */
package com.brivanix.zapya.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.zapya.R;

import java.util.ArrayList;

public class DmListDialog extends Dialog {
	private ListView contentView;
	private TextView titleView;
	private ListDialogAdapter adapter;
	/**
	 * Read at tap time, so it may be set or replaced after construction; while it is null, taps do
	 * nothing.
	 */
	DialogInterface.OnClickListener listener;

	public DmListDialog(Context context) {
		super(context, R.style.dm_alert_dialog);
		setContentView(R.layout.list_dialog);

		adapter = new ListDialogAdapter(context);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (ListView) findViewById(R.id.listview);
		contentView.setAdapter(adapter);
		this.setCanceledOnTouchOutside(true);
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (listener != null) {
					listener.onClick(DmListDialog.this, position);
				}
			}
		});
	}
	
	public void reset() {
		adapter.removeAllStrings();
	}

	public void addString(String text) {
		adapter.addString(text);
	}
	
	/**
	 * Position must lie in 0..count-1, since the backing ArrayList throws for any other index.
	 */
	public String getString(int position) {
		return (String)adapter.getItem(position);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The row taps go straight to this listener instead.
	 */
	public void setListener(AdapterView.OnItemClickListener listener) {
		// Replaces the handler installed by the constructor, so the DialogInterface listener is no
		// longer called after this.
		contentView.setOnItemClickListener(listener);
	}

	/**
	 * Keeps the strings in insertion order; duplicates become separate rows.
	 */
	private class ListDialogAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<String> strings = new ArrayList<String>();

		public ListDialogAdapter(Context context) {
			super();
			this.mContext = context;
		}
		
		public void removeAllStrings() {
			strings.clear();
			notifyDataSetChanged();
		}
		
		public void addString(String key) {
			strings.add(key);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return strings.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the branches below must set both the line visibility and the
			// background every time.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_dialog_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textview);
			if (textView != null) {
				textView.setText(strings.get(position));
			}
			View line = convertView.findViewById(R.id.line);
			// Every row except the last shows a separator and the middle background: with three
			// rows, positions 0 and 1 get the line and position 2 gets the bottom background.
			if (position + 1 < getCount()) {
				line.setVisibility(View.VISIBLE);
				convertView.
						setBackgroundResource(R.drawable.list_dialog_middle_selector);
			} else {
				line.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.list_dialog_bottom_selector);
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return strings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click listeners should rely on the position rather than
			// the id.
			return 0;
		}

	}

}
