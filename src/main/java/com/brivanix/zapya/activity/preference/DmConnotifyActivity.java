/*
 * Confirmation dialog that closes with result 11 on confirm and 12 on cancel or back.
 * DmNetPreferenceActivity reads these codes to keep or clear its host checkbox.
 */
package com.brivanix.zapya.activity.preference;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class DmConnotifyActivity extends DmBaseActivity {
	private PrefsManager setting = null;
    private Button btncancle,btnsure;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dm_conn_notify);
    	setting = PrefsManager.getInstance();
    	btnsure = (Button)findViewById(R.id.sure);
    	btncancle = (Button)findViewById(R.id.cancle);
        btncancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 12 tells the caller to uncheck the host option.
				setResult(12);
				finish();
			}
		});
        btnsure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 11 tells the caller to keep the host option checked.
				setResult(11);
				finish();
			}
		});
	}
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
	  // Back on key-down returns the cancel code and finishes, then still passes the event on to
	  // super.
	  if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	  {
		 
		 setResult(12);
		 finish();
	  }
	  return super.onKeyDown(keyCode, event);
    }
}
