/*
 * Shows two buttons: one starts QQ sign-in, or fetches user info when already signed in, and the
 * other shares a WeChat invite text. The QQ button is locked by isClickAble so repeated taps start
 * no second flow; the lock is lifted in onResume or when the flow fails at once. Activity results
 * are passed to the current login object so its flow can finish.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.zapya.R;
import com.brivanix.zapya.social.ShareHelper;
import com.brivanix.zapya.sns.TencentQqLogin;

public class QQFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qq_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Created anew on each QQ tap; onActivityResult forwards results only once it exists.
     */
    private TencentQqLogin tencentQQ;
	int loginCount = 0;

    private void init(View view) {
        View go = view.findViewById(R.id.qq_btn);
        View weChatBnt = view.findViewById(R.id.weChat_btn);
        go.setOnClickListener(this);
        weChatBnt.setOnClickListener(this);
    }

	/**
	 * Cleared on a QQ tap and set again on resume, on a network error or when fetching user info
	 * throws.
	 */
	private boolean isClickAble = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qq_btn:
                if (isClickAble) {
					isClickAble = false;
                    tencentQQ();
                }
                break;
            case R.id.weChat_btn:
                ShareHelper.shareInvite(getActivity().getApplicationContext(), getString(R.string.wechat_invite_content));
                break;
            default:
                break;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		isClickAble = true;
	}

	/**
	 * TencentQQ登录方法
	 */
	final void tencentQQ() {
		// Without a network a toast is shown and the button is unlocked, since no login was
		// started.
		if (CommonUtil.isNetworkAvailable()) {
			tencentQQ = new TencentQqLogin(getActivity());
			if (tencentQQ.isLoggedIn()) {
				try {
					tencentQQ.getUserInfo();
				} catch (Exception e) {
					isClickAble = true;
				}
			} else {
				// Not signed in, so the login runs with a listener holding this fragment and its
				// activity.
				tencentQQ.login(new QqLoginListener(this, getActivity()));
			}
		} else {
			Toast.makeText(getActivity()
					.getApplicationContext(), R.string.sns_no_web, Toast.LENGTH_SHORT).show();
			isClickAble = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (tencentQQ != null) {
			tencentQQ.onActivityResult(requestCode, resultCode, data);
		}
	}

}
