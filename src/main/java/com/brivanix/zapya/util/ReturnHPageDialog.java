/*
 * Dialog built from the return_dialog layout, with a confirm button, a cancel button and a
 * checkbox. The constructor inflates and installs the layout and looks up the three widgets, so
 * the setters can be called right after construction. Each setter attaches the caller's listener
 * to one widget. ReturnDialogConfirmListener, ReturnDialogCancelListener and
 * ReturnDialogCheckListener fit these setters and share the checkbox state through
 * CommonUtils.checkState.
 */
package com.brivanix.zapya.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.brivanix.zapya.R;

public class ReturnHPageDialog extends Dialog
{
    private Button confirm;
    private Button cancel;
    private CheckBox checkBox;

    /**
     * 显示的上下文
     */
    private Context context;

    /**
     * 对话框的显示视图
     */
    private View dialogView;

    /**
     * 弹出框布局
     */
    private RelativeLayout layout;

    public ReturnHPageDialog(final Context context) {
        super(context, R.style.clearMessage);
        this.context = context;
        // With no parent, the root's layout_ attributes are dropped, and setContentView then
        // supplies default params.
        this.dialogView = LayoutInflater.from(context).inflate(R.layout.return_dialog, null);
        this.setContentView(this.dialogView);
        this.confirm = (Button)this.dialogView.findViewById(R.id.confirm);
        this.checkBox = (CheckBox)this.dialogView.findViewById(R.id.checkBox);
        this.cancel = (Button)this.dialogView.findViewById(R.id.cancel);
    }

    public void setOnPositive(final View.OnClickListener li) {
        this.confirm.setOnClickListener(li);
    }

    public void setOnNegative(final View.OnClickListener li) {
        this.cancel.setOnClickListener(li);
    }

    public void setOnCheckBox(final CompoundButton.OnCheckedChangeListener op) {
        this.checkBox.setOnCheckedChangeListener(op);
    }
}
