package com.brivanix.zapya.component;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.brivanix.library.account.CardManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Confirm click of the recommend dialog: checks the input, then creates the card.
 */
class DialogManager$recommendDialog$1
  implements View.OnClickListener
{
  final DialogManager.recommendDialog this$0;
  final EditText et;

  DialogManager$recommendDialog$1(DialogManager.recommendDialog recommendDialog, EditText editText)
  {
    this.this$0 = recommendDialog;
    this.et = editText;
  }

  public void onClick(View view)
  {
    // Analytics events are logged on every click, even when the input is blank.
    MobclickAgent.onEvent(this.this$0.context2, "newRecommend");
    MobclickAgent.onEvent(this.this$0.context2, "recommendType", "video");
    MobclickAgent.onEvent(this.this$0.context2, "recommendSource", "explore");
    // Blank text, after trimming, shakes the field and leaves the dialog open.
    if ((this.et != null) && (this.et.getText() != null) && (TextUtils.isEmpty(this.et.getText().toString().trim())))
    {
      Animation animation = AnimationUtils.loadAnimation(this.this$0.context2, R.anim.shake);
      this.et.startAnimation(animation);
    }
    else
    {
      // The dialog closes first. The cancelable progress dialog is passed to
      // RecommendCardCallback.
      this.this$0.dialog.dismiss();
      DmProgressDialog progressDialog = new DmProgressDialog(this.this$0.context2);
      progressDialog.setMessage(R.string.common_please_wait);
      progressDialog.setCancelable(true);
      progressDialog.show();
      // The trimmed input is sent, not the raw text.
      CardManager.INSTANCE.createCard(1, this.this$0.recommendText, this.this$0.defaultTitle, this.et.getText().toString().trim(), this.this$0.defaultSubtitle, new RecommendCardCallback(this, progressDialog));
    }
  }
}
