/*
 * Base fragment that inflates the layout id from setLayoutId and, once the view exists, runs
 * initView then initData. It offers toasts, access to the host's custom action bar, and a login
 * check that opens the visitor guide.
 */
package com.brivanix.zapya.base;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.activity.VisitorLoginGuideActivity;
import com.brivanix.zapya.component.CustomActionBar;
import com.brivanix.zapya.component.ToastUtil;

public abstract class DmBaseFragment extends Fragment implements View.OnClickListener {
    protected View view;

    protected abstract void initData();

    protected abstract boolean initView();

    protected abstract int setLayoutId();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(setLayoutId(), container, false);
        return this.view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView's boolean result is ignored here; fragments do not choose an action bar.
        initView();
        initData();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null when detached or when the host has no action bar; otherwise the host's custom
     * view is cast to CustomActionBar, so it must be of that type.
     */
    public CustomActionBar getCustomActionBar() {
        if (getActivity() == null) {
            return null;
        }
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            return null;
        }
        return (CustomActionBar) actionBar.getCustomView();
    }

    protected View inflate(int layoutId) {
        return getActivity().getLayoutInflater().inflate(layoutId, null);
    }

    public void toast(final int id) {
        // When the fragment is detached the toast is silently dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.show(id);
                }
            });
        }
    }

    public void toast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.show(msg);
                }
            });
        }
    }

    public void onClick(View v) {
    }

    public boolean needLogin() {
        if (!GlobalState.isReady()) {
            return false;
        }
        Intent intent = new Intent(getActivity(), VisitorLoginGuideActivity.class);
        intent.putExtra("startMode", "visitor");
        // Opened with startActivity, not for a result, so no login result comes back to this
        // fragment.
        startActivity(intent);
        return true;
    }
}
