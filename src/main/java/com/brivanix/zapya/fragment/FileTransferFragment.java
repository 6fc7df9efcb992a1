/*
 * Hosts a UserheadFragment and a ResourceTabFragment as child fragments, and turns handler
 * messages into file push tasks. When the view is created, it builds a handler and a drag
 * controller, gives the handler to the controller and the controller to the resource tab fragment,
 * then gets the connection service proxy. A message with what 4424 carries a user handle and an
 * info string to push. push starts a FilePushTask aimed at that user, together with the local
 * user's profile. The proxy is unbound when the fragment is destroyed.
 */
package com.brivanix.zapya.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmUserProfile;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.fragment.resource.ResourceTabFragment;
import com.brivanix.zapya.ui.drag.DragController;

public class FileTransferFragment extends Fragment {
	static final String TAG = FileTransferFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.filetransfer_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created on the thread running onViewCreated, so handleMessage runs on that thread's
		// looper; each rebuilt view gets a fresh handler.
		mHandler = new PushMessageHandler();

		mDragController = new DragController(getActivity()
				.getApplicationContext());

		mDragController.setHandler(mHandler);

		FragmentManager fragmentManager = this.getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Child fragments outlive a re-created view under tags f1 and f2, so each is looked up
		// first and added only when absent; this keeps duplicates out of the containers.
		mUserheadFragment = (UserheadFragment) fragmentManager
				.findFragmentByTag("f1");
		if (mUserheadFragment == null) {
			mUserheadFragment = new UserheadFragment();
			fragmentTransaction.add(R.id.userheadid, mUserheadFragment, "f1");
		}

		mResourceTabFragment = (ResourceTabFragment) fragmentManager
				.findFragmentByTag("f2");
		if (mResourceTabFragment == null) {
			mResourceTabFragment = new ResourceTabFragment();
			mResourceTabFragment.setArguments(getArguments());

			// Only a newly created tab fragment gets the arguments here.

			fragmentTransaction.add(R.id.resourceid, mResourceTabFragment, "f2");
		}
		// One found by tag gets this view's new drag controller too.
		mResourceTabFragment.setDragController(mDragController);
		// A single commit adds whichever of the two fragments were new; when neither is new, the
		// transaction is empty.
		fragmentTransaction.commit();

		connectionServiceProxy = DmConnectionServiceProxy.getInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the proxy obtained in onViewCreated.
		connectionServiceProxy.unbindService();
	}

	private UserheadFragment mUserheadFragment;
	private ResourceTabFragment mResourceTabFragment;

	/**
	 * 信息处理对象来响应Push事件
	 */
	private Handler mHandler;


	/**
	 * The target user's IMEI is passed as the task's token, alongside the target and local
	 * profiles.
	 */
	private void push(DmUserHandle userHandle, String info) {
		String token = userHandle.getUserProfile().getImei();
		DmUserProfile userProfile = userHandle.getUserProfile();
		DmUserProfile profile = UserManager.getInstance().getLocalUser().getUserProfile();
		new FilePushTask(this, info, userProfile, token,profile).start();
	}

	final class PushMessageHandler extends Handler {
		public PushMessageHandler() {
			super();
		}

		@Override
		public final void handleMessage(Message msg) {
			// Any other what value is ignored.
			switch (msg.what) {
				case 4424: {
					DmLog.log("Morgan", "on file pushed");
					Bundle bundle = msg.getData();
					// The keys userHandle and info must match the ones the sender of message 4424
					// put in the bundle.
					DmUserHandle handle = (DmUserHandle) bundle
							.getParcelable("userHandle");
					String info = bundle
							.getString("info");



					push(handle, info);
					break;
				}
			}

		}
	}

	private DragController mDragController;

	DmConnectionServiceProxy connectionServiceProxy;

}
