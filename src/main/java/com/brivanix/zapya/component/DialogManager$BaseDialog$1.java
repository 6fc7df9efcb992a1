package com.brivanix.zapya.component;

import android.view.View;

class DialogManager$BaseDialog$1
  implements View.OnClickListener
{
  final DialogManager.BaseDialog this$0;

  DialogManager$BaseDialog$1(DialogManager.BaseDialog baseDialog)
  {
    this.this$0 = baseDialog;
  }

  public void onClick(View view)
  {
    // Dismisses when there is no callback or the callback returns true. Returning false keeps the
    // dialog open.
    if ((this.this$0.callback == null) || (this.this$0.callback.onPositiveButtonClick()))
      this.this$0.dialog.dismiss();
  }
}
