/*
 * Shows stored message rows for one fixed user id in a list and marks those rows for the current
 * session. onCreate attaches a single list fragment under the "content" tag, sets up the header,
 * and starts a background update that writes field17 and the session id on those rows. The
 * fragment runs its own background query on the same provider URI and selection, turns each cursor
 * row into a FileMessage for the adapter, and opens a transfer action menu when a row is tapped.
 * insertTest separately writes one sample row with a nested JSON payload for a different user id.
 */
package com.brivanix.zapya.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.common.provider.DmProviderContract;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.file.provider.FileMessage;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.adapter.ZapyaMessageAdapter;
import com.brivanix.zapya.common.data.DeviceManager;
import com.brivanix.zapya.common.data.MessageCenterInfo;
import com.brivanix.zapya.ui.transfer.TransferActionMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZapyaMassageActivity extends DmBaseFragmentActivity {

    private FragmentManager fragmentManager;
    private MyListFragment mListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zapya_message_layout);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // On recreation the fragment manager restores the fragment by tag, so reusing it avoids
        // stacking a second list; the transaction is committed only when a new fragment was added.
        mListFragment = (MyListFragment) fragmentManager.findFragmentByTag("content");
        if (mListFragment == null) {
            mListFragment = new MyListFragment();
            ft.add(R.id.zapya_message_content, mListFragment, "content").commit();
        }
        initComponent();
        // Both tasks are raw AsyncTasks: execute receives the Context[] itself as its varargs
        // array, which is why doInBackground can cast its Object... parameter back to Context[].
        new MarkSessionTask().execute(new Context[] {
            this
        });
    }

    final class MarkSessionTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... contexts) {
            Context context = ((Context[]) contexts)[0];
            ContentValues cv = new ContentValues();
            cv.put("field17", 2);
            cv.put("session", AppContextHolder.getSessionId());
            // Runs off the main thread and changes every row whose userid is "1002", setting
            // field17 to 2 and session to the current id from AppContextHolder.
            context.getContentResolver()
                    .update(DmProviderContract.MESSAGE_URI, cv, "userid=?",
                            new String[] {
                                "1002"
                            });
            return null;
        }
    }

    /**
     * Static nested so the framework can re-create the fragment through its no-argument
     * constructor.
     */
    public static class MyListFragment extends ListFragment {

        private ZapyaMessageAdapter mAdapter;

        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
            setEmptyText("No Messages");
            mAdapter = new ZapyaMessageAdapter(getActivity());
            getListView().setDividerHeight(0);
            getListView().setCacheColorHint(0);
            getListView().setSelector((new ColorDrawable(0)));
            setListAdapter(mAdapter);
            // The list stays hidden behind the progress indicator until LoadMessagesTask posts its
            // result.
            setListShown(false);
            new LoadMessagesTask().execute(new Context[] {
                getActivity()
            });
        }

        @Override
        public void onListItemClick(ListView l, final View v, final int position, long id) {
            // Adapter positions follow the list built by queryMessages, so each item can be cast
            // to FileMessage.
            FileMessage msg = (FileMessage) mAdapter.getItem(position);
            new TransferActionMenu(msg, getActivity(), 1)
                    .show(v);
        }

        final class LoadMessagesTask extends AsyncTask {
            @Override
            protected final Object doInBackground(Object... contexts) {
                return queryMessages((Context[]) contexts);
            }

            @Override
            protected final void onPostExecute(Object msgs) {
                List<FileMessage> list = (List<FileMessage>) msgs;
                // Data reaches the adapter before the view check, so the adapter is updated even
                // if the fragment's view is gone; only the show call, which needs the view, is
                // skipped.
                mAdapter.setData(list);
                if (getView() == null) {
                    return;
                }

                // The reveal is animated only while the fragment is resumed; otherwise the list
                // appears without animation.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                super.onPostExecute(msgs);
            }

            private List<FileMessage> queryMessages(Context... contexts) {
                List<FileMessage> list = new ArrayList<FileMessage>();
                // Same provider URI and userid selection as MarkSessionTask, with no sort order,
                // so rows come in the provider's default order.
                Cursor cursor = contexts[0]
                        .getContentResolver()
                        .query(DmProviderContract.MESSAGE_URI, null, "userid=?",
                                new String[] {
                                    "1002"
                                }, null);
                // A null cursor yields an empty list; finally closes the cursor even if building a
                // FileMessage from a row throws.
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            FileMessage message = new FileMessage(cursor);
                            list.add(message);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return list;
            }

        }
    }

    private void initComponent() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        ImageView headerImage = (ImageView) findViewById(R.id.recommend_frend_header_thum);
        TextView headerTiTle = (TextView) findViewById(R.id.back_title);
        findViewById(R.id.back_title_des);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerImage.setImageResource(R.drawable.dm_icon_default_user);
        // The header title is read from the static MessageCenterInfo.title once, when the screen
        // is created.
        headerTiTle.setText(MessageCenterInfo.title);
    }

    /**
     * Stores the string form of the inner JSON object under "text" of an outer object beside "t",
     * then inserts one row for userid "1003" whose field1 holds the outer JSON string, so the
     * payload is JSON nested as a string inside JSON.
     */
    public static void insertTest(final Context context) {
        JSONObject object = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ty", 0);
            jsonObject.put("tl", "title test");
            jsonObject.put("sub", 1);
            jsonObject.put("cnt", "http://www.host.example/toplist/2013-5-14/");
            jsonObject.put("a", "com.brivanix.zapya.activity.ranking.UserRankActivity"
                    + "?coverInd=1&cover=me");
            jsonObject.put("top", true);
            object.put("text", jsonObject.toString());
            object.put("t", 100);
        } catch (JSONException e) {
            // If a put throws, the stack trace is printed and the row is still inserted with
            // whatever keys were added before the failure.
            e.printStackTrace();
        }
        ContentValues cv = new ContentValues();
        cv.put("direction", 0);
        cv.put("userid", "1003");
        cv.put("field1", object.toString());
        cv.put("field17", 0);
        // The row date is the current wall-clock time in milliseconds.
        cv.put("date", System.currentTimeMillis());
        cv.put("field2", "12355");
        cv.put("nick", DeviceManager.nickName);
        context.getContentResolver().insert(DmProviderContract.MESSAGE_URI, cv);
    }
}
