/*
 * Shows an address and matching QR code for joining this device, with a fixed network name.
 * onCreate fills the views, draws a first address from a stored preference or fallbacks through
 * updateIp, then submits an IpRefreshTask to an executor shared by all instances; finish submits a
 * StopInviteTask to the same executor.
 */
package com.brivanix.zapya.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.util.QrCodeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZeroInviteActivity extends DmBaseActivity {
    private ImageView backBtn;
    private TextView ssidTextView;
    private TextView ipTextView;
    private ImageView qrView;
    /**
     * Static, so it outlives each activity and is created only by the first onCreate that finds it
     * null.
     */
    private static ExecutorService executor;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zero_invite_layout);
        TextView viewById = (TextView) findViewById(R.id.back_title);
        viewById.setText(R.string.invite_friend_free);
        ssidTextView = (TextView) findViewById(R.id.zero_invite_ssid);
        ipTextView = (TextView) findViewById(R.id.zero_invite_ip);
        qrView = (ImageView) findViewById(R.id.zero_invite_qr);
        ssidTextView.setText("DM-JoinMe");
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateIp(null);
        if (executor == null) {
            // A single-thread executor, so submitted refresh and stop tasks run one at a time.
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.execute(new IpRefreshTask(this));
    }

    final void updateIp(String host) {
        int port;
        if (host == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            host = preferences.getString("local_host_ip_address", null);
            if (TextUtils.isEmpty(host)) {
                host = "192.168.43.1";
            }
        }
        // The port is taken from AppContextHolder whether or not a host was passed in.
        port = AppContextHolder.serverPort;
        if (port == 0) {
            port = 9876;
        }
        host = "http://" + host + ":" + port;
        ipTextView.setText(host);
        qrView.setImageBitmap(QrCodeUtil.encodeAsBitmap(host));
    }

    @Override
    public void finish() {
        super.finish();
        // Relies on onCreate having created the shared executor before finish can be called.
        executor.execute(new StopInviteTask(this));
    }
}
