/*
 * Lists conversations with strangers and keeps the list current while the screen is open. initData
 * registers an observer on the message and conversation URIs and sends the first RELOAD.
 * handleMessage runs at most one SessionLoader at a time on a two-thread pool and retries a busy
 * reload after 500 ms. The loader posts its result back as UPDATE; an empty or missing result
 * sends the user to the message box on HomeActivity and closes this screen, and the back button
 * also goes to the message box.
 */
package com.brivanix.zapya.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brivanix.library.message.MessageProvider;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.StrangerSessionAdapter;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.chat.MessageContent;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.view.StrangerMessageView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StrangerSessionActivity extends DmBaseActivity implements Handler.Callback {

	private ContentObserver myObserver;
	private Object lock = new Object();
	ListView mList;
	Handler mHandler;
	private static final long MIN_TIME_DIS = 300000l;
	private static final int RELOAD = 801;
	private static final int UPDATE = 803;
	private StrangerSessionAdapter mAdapter;
	private Future<?> mLoaderTask = null;
	private ExecutorService mExecutor = null;
	/**
	 * Used as a visible-child index into mList by the touch listener; -1 means no row needs
	 * closing.
	 */
	public int mPosition = -1;

	public StrangerSessionActivity() {
		myObserver = new StrangerMessageObserver(this, null);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.stranger_session_layout;
	}

	@Override
	protected boolean initView() {
		mList = (ListView) findViewById(R.id.list);
		mList.setEmptyView(findViewById(R.id.trans_empty_view));
		mAdapter = new StrangerSessionAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A touch while a row is open closes that row and consumes the event, so the touch
				// does not reach the list.
				if (mPosition != -1) {
					View child = mList.getChildAt(mPosition);
					if(child instanceof StrangerMessageView) {
						((StrangerMessageView)child).hidenView();
						return true;
					}
				}
				return false;
			}
		});
		return true;
	}

	@Override
	protected void initData() {
		customActionBar.setTitle(0, R.string.stranger_session_title);
		// Two threads, but the RELOAD handling lets only one SessionLoader run at a time.
		mExecutor = Executors.newFixedThreadPool(2);
		mHandler = new Handler(this);
		ContentResolver cr = getContentResolver();
		// notifyForDescendants is true, so changes under sub-paths of either URI also reach the
		// observer.
		cr.registerContentObserver(MessageProvider.CONTENT_URI, true, myObserver);
		cr.registerContentObserver(MessageProvider.CONVERSATION_URI, true, myObserver);
		init(getIntent());
	}


	private void init(Intent intent) {
		// The first reload carries delay false; the intent argument is not used.
		mHandler.sendMessage(
				mHandler.obtainMessage(RELOAD, Boolean.valueOf(false)));
	}

	@Override
	public void onBackPressed() {
		goToMessageBox();
	}

	@Override
	protected void onDestroy() {
		// Pending retries are dropped so none of them tries to submit a loader during teardown.
		if(mHandler.hasMessages(RELOAD)) {
			mHandler.removeMessages(RELOAD);
		}
		if (mExecutor != null && !mExecutor.isShutdown()) {
			mExecutor.shutdown();
			// With mExecutor null, any later RELOAD message skips submission.
			mExecutor = null;
		}
		getContentResolver().unregisterContentObserver(myObserver);
		super.onDestroy();
	}

	private class SessionLoader implements Runnable {
		LinkedList<MessageContent> sessions = new LinkedList<MessageContent>();

		@Override
		public void run() {
			// Runs on a pool thread; the loaded list is handed to the UI thread as the UPDATE
			// message's obj.
			sessions = ConversationLoader.loadStrangerConversations(getContentResolver());
			mHandler.sendMessage(mHandler.obtainMessage(UPDATE, 0, 0,
					this.sessions));
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		switch (msg.what) {
			case RELOAD:
				synchronized (lock) {
					// The delay flag is only copied to the retry message; the retry wait is always
					// 500 ms.
					Boolean delay = (Boolean) msg.obj;
					if (mLoaderTask == null || mLoaderTask.isDone()) {
						if (mExecutor != null) {
							mLoaderTask = mExecutor.submit(new SessionLoader());
						}
					} else {
						// For example, a change that arrives while a load runs queues one retry
						// 500 ms later, and further changes in that window add nothing because a
						// RELOAD is already pending.
						if (!mHandler.hasMessages(RELOAD)) {
							mHandler.sendMessageDelayed(
									mHandler.obtainMessage(RELOAD, delay), 500l);
						}
					}
					ret = true;
				}
				break;
			case UPDATE:
				// A null result is handled like an empty list: go to the message box and close.
				if(msg.obj == null) {
					goToMessageBox();
					finish();
				} else {
					List<MessageContent> sessions = (List<MessageContent>) msg.obj;
					if (sessions.isEmpty()) {
						goToMessageBox();
						finish();
						ret = true;
						break;
					}
					// The count is read before setData replaces the data, giving the baseline for
					// the size check below.
					int count = mAdapter.getCount();
					mAdapter.setData(sessions);
					// 会话有增加则定位到top
					if (sessions.size() > count) {
						mList.setSelection(0);
					}
				}
				ret = true;
				break;
			default:
				break;
		}
		return ret;
	}

	private void goToMessageBox() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("extra_target", -1);
		// If a HomeActivity is already in the task, CLEAR_TOP finishes the activities above it,
		// this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
