package com.brivanix.zapya.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.library.account.CardManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Recommends a video as a card: the user types a reason, the video title, url and channel come
 * from the caller. The listener hears when sending starts and how it finished.
 */
public class RecommendDialog extends CommonDialog.BaseDialog {

	/**
	 * recommendFinish gets 0 on success, else the error code.
	 */
	public interface RecommendListener {
		void recommendStart();

		void recommendFinish(int error);
	}

	final String recommendText;
	final String defaultTitle;
	final String defaultSubtitle;
	final Context context2;
	final RecommendListener listener;

	public RecommendDialog(Context context, String recommendText, String defaultTitle,
			String defaultSubtitle, RecommendListener listener) {
		super(context, null);
		this.context2 = context;
		this.recommendText = recommendText;
		this.defaultTitle = defaultTitle;
		this.defaultSubtitle = defaultSubtitle;
		this.listener = listener;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.recommed_dialog;
	}

	@Override
	protected void bindViews(View v) {
		final EditText et = (EditText) v.findViewById(R.id.recommend_dialog_message);
		TextView negative = (TextView) v.findViewById(R.id.recommend_dialog_tv_dialog_ask_negative);
		TextView positive = (TextView) v.findViewById(R.id.recommend_dialog_tv_dialog_ask_positive);
		// Confirm checks the input, then creates the card.
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Analytics events are logged on every click, even when the input is blank.
				MobclickAgent.onEvent(context2, "newRecommend");
				MobclickAgent.onEvent(context2, "recommendType", "video");
				MobclickAgent.onEvent(context2, "recommendSource", "explore");
				// Blank text, after trimming, shakes the field and leaves the dialog open.
				if ((et != null) && (et.getText() != null) && (TextUtils.isEmpty(et.getText().toString().trim()))) {
					Animation animation = AnimationUtils.loadAnimation(context2, R.anim.shake);
					et.startAnimation(animation);
				} else {
					// The dialog closes first. The cancelable progress dialog is passed to
					// RecommendCardCallback.
					dialog.dismiss();
					DmProgressDialog progressDialog = new DmProgressDialog(context2);
					progressDialog.setMessage(R.string.common_please_wait);
					progressDialog.setCancelable(true);
					progressDialog.show();
					if (listener != null) {
						listener.recommendStart();
					}
					// The trimmed input is sent, not the raw text.
					CardManager.INSTANCE.createCard(1, recommendText, defaultTitle, et.getText().toString().trim(), defaultSubtitle, new RecommendCardCallback(RecommendDialog.this, progressDialog));
				}
			}
		});
		// Cancel only dismisses: no callback and no analytics.
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
}
