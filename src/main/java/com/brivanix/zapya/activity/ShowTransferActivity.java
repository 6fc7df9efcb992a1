package com.brivanix.zapya.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.brivanix.zapya.fragment.TransferFragment;

/**
 * The transfer history: the files sent and received, shown by TransferFragment.
 */
public class ShowTransferActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), new TransferFragment()).commit();
		}
	}
}
