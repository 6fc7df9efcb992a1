/*
 * Lists the videos of one album, lets the user select several that are not yet downloaded, and
 * queues that selection for download. initData reads the album id and name from the launching
 * intent and starts AlbumDownloadInitTask on a new thread. Results come back through handler,
 * while loadMoreListener and loadMoreResultListener handle further pages. The action-bar button
 * shows the selected count and starts downloadVideoList.
 */
package com.brivanix.zapya.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.AlbumDownloadAdapter;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AlbumDownloadActivity extends DmBaseActivity implements AdapterView.OnItemClickListener {

    AlbumDownloadAdapter adapter;
    int offset = 0;
    int limit = 20;
    boolean isLoadMore = false;
    boolean noMoreData = false;
    PinnedHeaderRefreshListView listView;
    ProgressBar progressBar;
    long albumId;
    private String albumName;
    private String sure;
    private final int MSG_LOADDATA_FINISH = 1;

    Handler handler = new AlbumDownloadHandler(this);


    @Override
    protected int setLayoutId() {
        return R.layout.activity_album_download;
    }

    @Override
    protected boolean initView() {
        listView = (PinnedHeaderRefreshListView) findViewById(R.id.videoList);
        listView.setOnLoadMoreListener(loadMoreListener, true, false);
        listView.setOnItemClickListener(this);
        listView.setRefreshable(false);
        listView.setLoadMoreEnable(true);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        return true;
    }

    @Override
    protected void initData() {
        // A missing album_id extra yields 0.
        albumId = getIntent().getLongExtra("album_id", 0);
        albumName = getIntent().getStringExtra("album_name");
        new Thread(new AlbumDownloadInitTask(this)).start();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        sure = getResources().getString(R.string.common_sure2);
        customActionBar.setTitle(0, R.string.offline_cache);
        // sure is a format pattern; the button starts at 0, and onItemClick rewrites it with the
        // adapter's selected count.
        customActionBar.setRightText(String.format(sure, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideoList();
            }
        });
    }

    private PinnedHeaderRefreshListView.OnLoadMoreListener loadMoreListener = new AlbumDownloadLoadMoreListener(this);


    ParsedRequest.ResponseListener<List<Video>> loadMoreResultListener = new AlbumDownloadLoadResultListener(this);


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        int pos = position;
        // Rows already downloaded cannot be selected: a toast is shown and both the selection and
        // the count stay unchanged.
        if (adapter.hasDownloaded(pos)) {
            ToastUtil.show(R.string.has_downloaded);
            return;
        }
        // After the adapter updates the selection for this row, the button is reformatted with the
        // new count, so picking a third video shows 3.
        adapter.changeSelectPos(pos);
        customActionBar.setRightText(String.format(sure, adapter.getSelectNum()));
    }

    final void downloadVideoList() {
        // Nothing happens with an empty selection or when MediaUtils.checkNetworkError reports a
        // problem, so no analytics event is recorded in those cases.
        if (adapter.getSelectNum() == 0) {
            return;
        }
        if (MediaUtils.checkNetworkError(this)) {
            return;
        }

        MobclickAgent.onEvent(this, "downloadSource", "albumDetailMulti");
        List<Video> videoList = adapter.getSelectCards();
        // Each selected video is stamped with this screen's album id and name before the selection
        // goes to the download service, whose completion is reported to
        // DownloadQueueCompleteListener.
        for (Video v : videoList) {
            v.albumId = albumId;
            v.albumName = albumName;
        }

        DownloadServiceUtil.INSTANCE.downloadOnlineVideos(this, adapter.getSelectCards(),
                new DownloadQueueCompleteListener(this));
    }
}
