/*
 * Offers four share targets in a dialog. The constructor inflates the layout, stores both
 * listeners and sets the titles from the from argument. It then hooks each target row to onClick,
 * which dismisses the dialog whichever row was tapped.
 */
package com.brivanix.zapya.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class SharingDialog extends Dialog implements View.OnClickListener {
	/**
	 * Values for the constructor's from argument; only FROM_SHARE and FROM_WISH change the titles,
	 * and any other value leaves them as inflated.
	 */
	public static final int FROM_SHARE = 0X0;
	public static final int FROM_WISH = 0X1;
	public static final int FROM_MY_PAGE = 0X2;
	
	public static final int TYPE_WECHAT_FRIENDS = 0X1;
	public static final int TYPE_WECHAT = 0X2;
	public static final int TYPE_SINA = 0X3;
	public static final int TYPE_QZONE = 0X4;
	
	private View mContentView;
	private ShareClickListener clickListener;
	private ShareEndListener shareEndListener;
	
	public SharingDialog(Context context, int from, ShareClickListener listener, ShareEndListener shareLis) {
		super(context, R.style.dm_alert_dialog);
		mContentView = View.inflate(context, R.layout.sharing_dialog, null);
		this.clickListener = listener;
		this.shareEndListener = shareLis;
		setContentView(mContentView);
		
		View firstTitle = mContentView.findViewById(R.id.tv_fs_title);
		TextView secondTitle = (TextView) mContentView.findViewById(R.id.tv_sc_title);
		// Both known sources hide the first title and put their own text in the second one.
		if (from == FROM_SHARE) {
			firstTitle.setVisibility(View.GONE);
			secondTitle.setText(context.getResources().getString(R.string.my_sharing_title4));
		} else if (from == FROM_WISH) {
			firstTitle.setVisibility(View.GONE);
			secondTitle.setText(context.getResources().getString(R.string.my_sharing_title3));
		}
		init();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	/**
	 * Must run after setContentView, because it looks up the rows in the inflated view and each
	 * row must exist there.
	 */
	private void init() {
		View wechatFriendsButton = mContentView.findViewById(R.id.ll_wechat_friends);
		View wechatButton = mContentView.findViewById(R.id.ll_wechat);
		View sinaButton = mContentView.findViewById(R.id.ll_sina);
		View qZoneButton = mContentView.findViewById(R.id.ll_qzone);

		wechatFriendsButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		qZoneButton.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_wechat_friends:
			break;
		case R.id.ll_wechat:
			break;
		case R.id.ll_sina:
			break;
		case R.id.ll_qzone:
			break;
		default:
			break;
		}
		// Reached for every id after the switch, so any tap closes the dialog.
		dismiss();
	}
	
	public interface ShareClickListener {
	}
	
	public interface ShareEndListener {
	}

}
