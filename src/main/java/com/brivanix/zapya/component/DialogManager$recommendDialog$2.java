package com.brivanix.zapya.component;

import android.view.View;

class DialogManager$recommendDialog$2
  implements View.OnClickListener
{
  final DialogManager.recommendDialog this$0;

  DialogManager$recommendDialog$2(DialogManager.recommendDialog recommendDialog)
  {
    this.this$0 = recommendDialog;
  }

  public void onClick(View view)
  {
    // Cancel only dismisses: no callback and no analytics.
    this.this$0.dialog.dismiss();
  }
}
