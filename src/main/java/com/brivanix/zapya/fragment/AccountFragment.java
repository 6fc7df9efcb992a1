/*
 * Phone-number step of the registration and password-recovery flow. initView wires the input
 * field, the agreement checkbox and the submit layout, and uses the inherited isForgetPassword
 * flag to pick the title and whether the agreement row shows. setButtonEnable makes the submit
 * layout clickable only while the input is exactly 11 characters and the box is checked. A click
 * runs checkAccount and the network check, stores the number in mAccount, shows the shared
 * progress dialog and starts one of the base class's background tasks, which later move the host
 * on to the next step.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.StringUtils2;
import com.brivanix.zapya.view.DmProgressDialog;

public class AccountFragment extends BaseRegisterOrRetrieveFragment {

	private EditText accountEditText;
	private LinearLayout buttonLayout;
	private LinearLayout agreementLayout;
	private CheckBox checkBox;
	private TextView protocalURL;

	public static final Fragment newInstance() {
		return new AccountFragment();
	}

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_account;
	}

	@Override
	protected boolean initView() {
		View rootView = getView();
		accountEditText = (EditText) rootView.findViewById(R.id.et_account);
		accountEditText.addTextChangedListener(new AccountWatcher(this));
		buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_account);
		buttonLayout.setOnClickListener(this);
		// Starts disabled because the field is empty on creation; only setButtonEnable turns it
		// on.
		setLayoutEnable(buttonLayout, false);
		checkBox = (CheckBox) rootView.findViewById(R.id.cb_account_agreement);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setButtonEnable();
			}
		});
		agreementLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_account_agreement);
		if (isForgetPassword) {
			getCustomActionBar().setTitle(0, R.string.forget_password);
			agreementLayout.setVisibility(View.GONE);
		} else {
			getCustomActionBar().setTitle(0, R.string.register);
			protocalURL = (TextView) rootView
					.findViewById(R.id.tv_account_protocal);
			protocalURL.setOnClickListener(this);
			// The label is wrapped in an anchor only so it renders as link text; the href leads
			// nowhere, and the tap is handled in onClick through the listener set above.
			String url = "<a href='#' style='color:#afafaf'>"
					+ protocalURL.getText() + "</a>";
			protocalURL.setText(Html.fromHtml(url));
		}
		// Created here because onClick shows it and the tasks' onPostExecute dismisses it through
		// the same inherited field.
		mProgressDialog = new DmProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(
				R.string.please_wait_verification_according_network));
		mProgressDialog.setCancelable(true);
		return true;
	}

	@Override
	protected void initData() {

	}

	final void setButtonEnable() {
		// Length is counted untrimmed and must be exactly 11, so 10 or 12 characters keep the
		// layout disabled, as does an unchecked box.
		if (accountEditText.getText().length() == 11 && checkBox.isChecked()) {
			setLayoutEnable(buttonLayout, true);
		} else
			setLayoutEnable(buttonLayout, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account:
			if (checkAccount()) {
				if (!NetworkUtil.isNetworkConnected()) {
					// 网络异常
					toast(R.string.net_work_error);
					return;
				}
				// 注册
				mAccount = accountEditText.getText().toString();
				// Only the last 11 characters are kept; for example, a 13-character entry loses
				// its first two characters.
				if (mAccount.length() > 11) {
					mAccount = mAccount.substring(mAccount.length() - 11,
							mAccount.length());
				}
				if (getActivity() != null && !getActivity().isFinishing()) {
					mProgressDialog.show();
				}
				// Recovery checks the number with AccountExistsTask, registration with
				// RegisterAccountTask; both use mAccount as set above.
				if (isForgetPassword) {
					new AccountExistsTask().execute();
				} else {
					new RegisterAccountTask().execute();
				}
			}
			break;
		case R.id.tv_account_protocal:
			// Opens the fixed policy page through the system VIEW action.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse("http://download.example/policy.html");
			intent.setData(content_url);
			startActivity(intent);
			break;
		}
	}

	protected boolean checkAccount() {
		String account = accountEditText.getText().toString().trim();
		// Checks run in order: agreement, then emptiness, then number format; an empty field
		// returns false without any toast.
		if (!checkBox.isChecked()) {
			toast(R.string.please_agree_protocol);
		} else if (account.length() == 0) {

		} else if (!StringUtils2.isMobileNumber(account)) {
			toast(R.string.please_input_valid_phone_number);
		} else
			return true;
		return false;
	}
}
