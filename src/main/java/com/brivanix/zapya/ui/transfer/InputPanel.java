/*
 * A text field with a send icon. Pressing send hands the current text to the registered
 * SendClickListener and then clears the field. The soft keyboard is hidden when the field loses
 * focus or when hideSoftIME() is called.
 */
package com.brivanix.zapya.ui.transfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.zapya.R;

public class InputPanel extends LinearLayout {

    public interface SendClickListener {
        public void onSendClicked(String message);
    }

    EditText mEditText;

    private ImageView mButton;
    SendClickListener mListener;
    InputMethodManager imm;

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout is inflated without a root, so addView supplies its own layout params:
        // match-parent width and wrap-content height.
        View view = inflate(getContext(), R.layout.input_panel_layout, null);
        this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditText = (EditText) view.findViewById(R.id.input);
        mButton = (ImageView) view.findViewById(R.id.send);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed, even when it is empty. Without a listener the field
                // is still cleared, so the typed text is simply discarded.
                if (mListener != null) {
                    mListener.onSendClicked(mEditText.getText().toString());
                }
                mEditText.setText("");
            }
        });

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it
                    // open.
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    public void hideSoftIME() {
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setOnSendClickedListener(SendClickListener listener) {
        mListener = listener;
    }

    public void setHitText(String text) {
        mEditText.setHint(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mButton.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }
}
