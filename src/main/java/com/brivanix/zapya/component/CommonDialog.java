package com.brivanix.zapya.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.data.SubsDataManager;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.DmProgressDialog;

/**
 * Static helpers and base classes for app dialogs. Not instantiable.
 */
public final class CommonDialog {

	private CommonDialog() {
	}

	public static final int TYPE_SIMPLE = 1;
	public static final int TYPE_ASK = 2;
	public static final int TYPE_ASK_CONTINUE = 3;
	private static final int DIALOG_STYLE = R.style.dialog;
	private static final boolean ENABLED = true;

	public static final void showMessage(Context context, int type, String message, DialogCallback callback) {
		// Width comes from R.dimen.dialog_width in pixels; height wraps content.
		new MessageDialog(context, type, message, callback).show(context.getResources().getDimensionPixelOffset(R.dimen.dialog_width));
	}

	public static final void showMessageRes(Context context, int type, int messageResId, DialogCallback callback) {
		new MessageDialog(context, type, context.getResources().getString(messageResId), callback)
				.show(context.getResources().getDimensionPixelOffset(R.dimen.dialog_width));
	}

	/**
	 * A null callback makes every button simply dismiss.
	 */
	public interface DialogCallback {
		/**
		 * @return true if you want the dialog to dismiss after this positive button click.
		 */
		boolean onPositiveButtonClick();
		
		/**
		 * @return true if you want the dialog to dismiss after this negative button click.
		 */
		boolean onNegativeButtonClick();
	}
	
	/**
	 * Marker: dialogs implementing it get a system alert window, which requires the overlay
	 * permission.
	 */
	public interface SystemWindowMarker {}
	
	public static abstract class BaseDialog {

		protected Dialog dialog;
		protected Context context;
		protected DialogCallback callback;
		
		public BaseDialog(Context context,DialogCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		public void showWrapped(){
			show(LayoutParams.WRAP_CONTENT);
		}
		
		public void showFull(){
			show(LayoutParams.MATCH_PARENT);
		}

		/**
		 * The dialog is built once on first show and then reused. If it is already showing,
		 * nothing happens, including no width change.
		 */
		public void show(int width) {
			if (!ENABLED) {
				return;
			}
			if (dialog == null) {
				createDialog();
			}
			if (dialog.isShowing()) {
				return;
			}
			dialog.show();
			// The window size is set after show(); width is pixels or a LayoutParams constant.
			dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		}
		
		public boolean isShowing() {
			return dialog != null && dialog.isShowing();
		}

		/**
		 * The first view is wired as positive, the second as negative, and any further views are
		 * ignored.
		 */
		protected void setClickListeners(TextView ... tvs){
			if(tvs == null || tvs.length == 0){
				return;
			}
			if(tvs.length >= 1){
				tvs[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean dismiss = true;
						if (callback != null) {
							dismiss = callback.onPositiveButtonClick();
						}
						if(dismiss && dialog!= null){
							dialog.dismiss();
						}
					}
				});
				if(tvs.length >= 2){
					tvs[1].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean dismiss = true;
							if (callback != null) {
								dismiss = callback.onNegativeButtonClick();
							}
							if(dismiss && dialog!= null){
								dialog.dismiss();
							}
						}
					});
				}
			}
			
		}
		
		protected Dialog createDialog() {
			View v = LayoutInflater.from(context).inflate(getLayoutResId(), null);
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(v);
			// Only a button handler (or back) can close it.
			dialog.setCanceledOnTouchOutside(false);
			if(this instanceof SystemWindowMarker){
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			// Subclasses bind against the inflated content after the dialog exists, so handlers
			// may reference dialog.
			bindViews(v);
			return dialog;
		}

		protected abstract int getLayoutResId();

		protected abstract void bindViews(View v);
	}


	public static class MessageDialog extends BaseDialog {

		private String message;
		private int type;
		
		public MessageDialog(Context context,int type, String message, DialogCallback callback) {
			super(context,callback);
			this.message = message;
			this.type = type;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.layout_dialog_common;
		}

		@Override
		protected void bindViews(View v) {
			TextView messageTv = (TextView) v.findViewById(R.id.tv_dialog_message);
			// Both ask types hide the single button and show the two-button row, passing positive
			// first. An unknown type wires no buttons.
			if(type == TYPE_SIMPLE){
				TextView ok = (TextView) v.findViewById(R.id.tv_dialog_simple_positive);
				setClickListeners(ok);
			}else if(type == TYPE_ASK){
				v.findViewById(R.id.tv_dialog_simple_positive).setVisibility(View.GONE);
				LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_dialog_ask);
				layout.setVisibility(View.VISIBLE);
				TextView negative = (TextView) v.findViewById(R.id.tv_dialog_ask_negative);
				TextView positive = (TextView) v.findViewById(R.id.tv_dialog_ask_positive);
				setClickListeners(positive,negative);
			}else if(type == TYPE_ASK_CONTINUE){
				v.findViewById(R.id.tv_dialog_simple_positive).setVisibility(View.GONE);
				LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_dialog_ask);
				layout.setVisibility(View.VISIBLE);
				TextView negative = (TextView) v.findViewById(R.id.tv_dialog_ask_negative);
				TextView positive = (TextView) v.findViewById(R.id.tv_dialog_ask_positive);
				positive.setText(R.string.common_continue);
				setClickListeners(positive,negative);
			}
			messageTv.setText(message);
		}

	}


	

	/**
	 * Editable recommendation text. Sending shows a progress dialog and closes this dialog at
	 * once; the result is handled by RecommendCallback.
	 */
	public static class RecommendDialog extends BaseDialog {
		String recommendText;
		String defaultTitle;
		String defaultSubtitle;
		Context context2;
		final OnRecommendClickListener listener;

		/**
		 * Told the text, title and subtitle that are sent.
		 */
		public interface OnRecommendClickListener {
			void onRecommend(String text, String title, String subtitle);
		}

		public RecommendDialog(Context context, String recommendText,String defaultTitle, String defaultSubtitle,OnRecommendClickListener listener) {
			super(context, null);
			this.listener = listener;
			this.recommendText = recommendText;
			this.context2 = context;
			this.defaultTitle = defaultTitle;
			this.defaultSubtitle = defaultSubtitle;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.recommed_dialog;
		}

		@Override
		protected void bindViews(View v) {
			final EditText messageTv = (EditText) v.findViewById(R.id.recommend_dialog_message);
			TextView negative = (TextView) v.findViewById(R.id.recommend_dialog_tv_dialog_ask_negative);
			TextView positive = (TextView) v.findViewById(R.id.recommend_dialog_tv_dialog_ask_positive);
			messageTv.setText(MediaUtils.toHalfWidth(recommendText));
			// Cursor goes to the end of the text, capped at 30: 12 chars -> 12, 45 chars -> 30.
			// Empty or null text leaves the cursor alone.
			if(MediaUtils.toHalfWidth(recommendText)!=null&&MediaUtils.toHalfWidth(recommendText).length()!=0){
				if(MediaUtils.toHalfWidth(recommendText).length()<=30){
					messageTv.setSelection(MediaUtils.toHalfWidth(recommendText).length());
				}else{
					messageTv.setSelection(30);
				}
			}
			positive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Text is edited in half-width form and converted back to full width before
					// sending.
					String text = MediaUtils.toFullWidth(messageTv.getText().toString());
					DmProgressDialog progressDialog = new DmProgressDialog(context2);
					progressDialog.setMessage(R.string.common_recommend);
					progressDialog.show();
					SubsDataManager.getInstance().recommendTransData(text,defaultTitle, defaultSubtitle,new RecommendCallback(RecommendDialog.this, progressDialog));
					if (listener != null) {
						listener.onRecommend(text, defaultTitle, defaultSubtitle);
					}
					dialog.dismiss();
				}
			});
			negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	}




}
