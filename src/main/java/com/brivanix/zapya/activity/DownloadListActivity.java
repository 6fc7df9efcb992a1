/*
 * Shows the download list by inflating download_list_activity; its layout carries all content.
 */
package com.brivanix.zapya.activity;

import android.os.Bundle;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;

public class DownloadListActivity extends DmBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list_activity);
	}

}
