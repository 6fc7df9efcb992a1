/*
 * A list preference with a custom row whose summary follows the chosen entry, with an optional new
 * badge and a divider hidden for positions 2 and 3. The badge flag lives in a field and is applied
 * at each bind, so it can be set before or after the row exists. startVersionCheck sets that flag
 * from a background update check through a broadcast.
 */
package com.brivanix.zapya.ui.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivanix.zapya.R;
import com.brivanix.zapya.util.FileInfo;
import com.brivanix.zapya.util.UpdateChecker;

public class DmListPreference extends ListPreference {
	private View rootView;
	private View badgeView;
	private int position;
	private boolean badgeNew = false;
	private boolean badgeEnabled = true;

	public DmListPreference(Context context) {
		super(context);
		readAttributes(null);
	}

	public DmListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray tr = getContext().obtainStyledAttributes(attrs,
				R.styleable.DmPreference);
		position = tr.getInt(R.styleable.DmPreference_position, 0);
		tr.recycle();
		setLayoutResource(R.layout.dm_listpreference);
	}

	/**
	 * Left empty, so tapping the row skips ListPreference's own click handling, which would open
	 * its choice dialog.
	 */
	@Override
	protected void onClick() {

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		rootView = super.onCreateView(parent);
		LinearLayout widget = (LinearLayout) rootView.findViewById(android.R.id.widget_frame);
		widget.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		badgeView = view.findViewById(R.id.badge_new);
		if (badgeNew) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		// Updates the summary to the current entry at every bind; it is null when the value
		// matches no entry.
		setSummary(getEntry());
		View divider = view.findViewById(R.id.divider);
		if (position == 2 || position == 3) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
	}

	public final void setBadgeNew(boolean isNew) {
		badgeNew = isNew;
		// Before the first bind only the flag is stored, and onBindView applies it later;
		// notifyChanged asks for a rebind, which reads the same flag again.
		if (badgeView != null) {
			if (isNew) {
				badgeView.setVisibility(View.VISIBLE);
			} else {
				badgeView.setVisibility(View.GONE);
			}
			notifyChanged();
		}
	}

	static final String ACTION_VERSION_CHECKED = "com.brivanix.zapya.action.version.checked";

	/**
	 * Registered on the preference screen by startVersionCheck; the screen unregisters it.
	 */
	public BroadcastReceiver versionReceiver;

	/**
	 * Checks the online version off the main thread; the answer comes back as a broadcast and
	 * puts the new badge on this row when a newer version is out.
	 */
	public void startVersionCheck() {
		final Context context = getContext();
		// The receiver is created and registered once per instance; repeated calls reuse it, but
		// each call starts a new check thread.
		if (versionReceiver == null) {
			versionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					// Runs on the main thread, where registerReceiver without a handler delivers,
					// so changing the badge view here is allowed.
					setBadgeNew(intent.getBooleanExtra("newVersion", false));
				}
			};
			context.registerReceiver(versionReceiver, new IntentFilter(ACTION_VERSION_CHECKED));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileInfo info = UpdateChecker.check(context);
				// A null result from the checker counts as no newer version.
				boolean newVersion = info != null && UpdateChecker.isUpgradeNeeded(context, info, true);
				context.sendBroadcast(new Intent(ACTION_VERSION_CHECKED).putExtra("newVersion", newVersion));
			}
		}).start();
	}
}
