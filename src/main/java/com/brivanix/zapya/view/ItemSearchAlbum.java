/*
 * Renders one album search result as a card and routes taps on it. setInfo fills in the thumbnail,
 * title and description, plus a grid of episode entries for the selected source group. It picks a
 * one-column list or a five-column grid and sizes the grid to fit its rows. The selected source
 * index and the expanded state are stored per list position in ViewStateCache and read again at
 * the start of each setInfo, so rebinding the same position restores them. Taps are ignored while
 * SearchFragment.isCracking is set. Otherwise they open a source picker, toggle expansion,
 * recommend or download through VideoSelectCallback, or start the player.
 */
package com.brivanix.zapya.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.VideoSearchPageAdapter;
import com.brivanix.zapya.callback.VideoSelectCallback;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.fragment.SearchFragment;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.AsyncImageLoader;
import com.brivanix.zapya.util.IntHolder;
import com.brivanix.zapya.util.VideoSources;
import com.brivanix.zapya.video.AlbumInfo;
import com.brivanix.zapya.video.PlayUrl;
import com.brivanix.zapya.video.SourceGroup;
import com.brivanix.zapya.video.VideoClip;

import java.util.List;

public class ItemSearchAlbum extends RelativeLayout implements View.OnClickListener {

    private ImageView albumThumb;
    private ImageView sourceIcon;
    private ImageView sourceDivider;
    private ImageView recommendVideo;
    private ImageView downloadVideo;
    private TextView closeOpen;
    private ImageView closeOpenIcon;
    private TextView albumName;
    private TextView albumDesc;
    private View contentView;
    private View closeOpenView;
    private View switchSource;
    private TextView switchSourceTip;
    private View dealLayout;
    private View mPageBody;
    Activity mActivity;
    private VideoSelectCallback mVideoSelectCallback;
    AlbumInfo mAlbum;
    private VideoSearchPageAdapter mAdapter;
    private GridView gridView;
    /**
     * True when entries are drawn as a one-column list of named items rather than a five-column
     * grid of short labels; recomputed on every setInfo.
     */
    private boolean isList;
    /**
     * Index into mAlbum.sourceGroups of the source being shown. It is package-private, so other
     * classes in this package can read or set it. recommend, doAction and play index the list with
     * it, so it must stay below the list size.
     */
    int mSourceSiteIndex = 0;
    /**
     * Passed to the adapter as its show-all flag and flipped by the expand/collapse control;
     * initStatus reloads it from ViewStateCache.
     */
    private boolean showAllPage;
    /**
     * Key into ViewStateCache; setInfo changes it only when given a position other than -1.
     */
    int mPosition;

    public ItemSearchAlbum(Context context) {
        super(context);
    }

    public ItemSearchAlbum(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSearchAlbum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onFinishInflate() {
        albumThumb = (ImageView) findViewById(R.id.thumb);
        albumName = (TextView) findViewById(R.id.title);
        switchSource = findViewById(R.id.page_tabs);
        switchSource.setOnClickListener(this);
        switchSourceTip = (TextView) findViewById(R.id.page_tabs_tips);
        sourceIcon = (ImageView) findViewById(R.id.source_icon);
        sourceDivider = (ImageView) findViewById(R.id.source_divider);
        albumDesc = (TextView) findViewById(R.id.desc);
        recommendVideo = (ImageView) findViewById(R.id.recommendVideo);
        recommendVideo.setOnClickListener(this);
        downloadVideo = (ImageView) findViewById(R.id.downloadVideo);
        downloadVideo.setOnClickListener(this);
        dealLayout = findViewById(R.id.dealLayout);
        contentView = findViewById(R.id.content);
        contentView.setOnClickListener(this);
        mPageBody = findViewById(R.id.page);
        gridView = (GridView) findViewById(R.id.grid_video_quality);
        closeOpenView = findViewById(R.id.close_up);
        closeOpenView.setOnClickListener(this);
        closeOpen = (TextView) findViewById(R.id.close_txt);
        closeOpenIcon = (ImageView) findViewById(R.id.close_icon);
        mAdapter = new VideoSearchPageAdapter(getContext());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid taps set crack style 1 and hand the tapped entry's position to doAction;
                // while a crack is running they are dropped.
                if (!SearchFragment.isCracking) {
                    SearchFragment.setCrackstyle(1);
                    doAction(position);
                }

            }
        });
        super.onFinishInflate();
    }

    /**
     * Pass -1 as position to rebind with the current mPosition, as the expand toggle does.
     * initStatus has to run first because everything below reads mSourceSiteIndex and showAllPage.
     */
    public void setInfo(AlbumInfo album, Activity activity, int position) {
        if (position != -1) {
            this.mPosition = position;
        }
        initStatus();
        mAlbum = album;
        mActivity = activity;
        List<SourceGroup> listSources = album.sourceGroups;
        List<PlayUrl> playUrls = null;
        if (album != null) {
            ColorDrawable d = new ColorDrawable(Color.parseColor("#f2f2f2"));
            IntHolder tag = new IntHolder();
            tag.value = 0;
            albumThumb.setTag(tag);
            AsyncImageLoader.getInstance(getContext()).loadIcon(album.coverUrl, "video",
                    album.coverUrl, albumThumb, d);
            albumName.setText(album.title);
            mPageBody.setVisibility(View.GONE);
            // The source switcher is only enabled when there is more than one group to choose
            // from; with none, the no-source text replaces the label.
            if (listSources.size() > 0) {
                if (listSources.size() > 1) {
                    switchSource.setEnabled(true);
                    sourceDivider.setVisibility(VISIBLE);
                } else {
                    switchSource.setEnabled(false);
                    sourceDivider.setVisibility(View.GONE);
                }
                switchSourceTip.setText(R.string.source);
                // The stored index is used as is, without being clamped to the number of groups.
                SourceGroup group = listSources.get(mSourceSiteIndex);
                if (group != null) {
                    // Falls back to a default site icon when the group carries no site.
                    int siteIconResId = R.drawable.website_small_youku;
                    if (group.site != null) {
                        siteIconResId = VideoSources.getSourceEntryIcon(group.site.siteCode);
                    }
                    sourceIcon.setImageDrawable(getResources().getDrawable(siteIconResId));
                    sourceIcon.setVisibility(VISIBLE);
                    playUrls = group.playUrls;
                    // The page body appears only when the group has more than one play URL.
                    if (playUrls != null && playUrls.size() > 1) {
                        mPageBody.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                switchSource.setEnabled(false);
                switchSourceTip.setText(R.string.has_no_source);
                sourceIcon.setVisibility(View.GONE);
                sourceDivider.setVisibility(View.GONE);
            }
        }
        //显示标题
        isList = false;
        // The list layout is chosen when the first entry has a name and there are several entries,
        // or when its display order is longer than four characters. For example, "123456" gives a
        // list, while "12" with no name stays in the grid.
        if (playUrls != null && playUrls.size() > 0) {
            String name = playUrls.get(0).name;
            String num = playUrls.get(0).displayOrder();
            if (!TextUtils.isEmpty(name) && playUrls.size() > 1) {
                isList = true;
            } else if (!TextUtils.isEmpty(num) && num.length() > 4) {
                isList = true;
            }
        }

        mAdapter.setIsHtml(album.html);
        mAdapter.setShowAll(playUrls, showAllPage, isList);
        mAdapter.setData(playUrls);
        // The column count must match the value passed to setGridViewHeight, or the computed row
        // count would be wrong.
        if (isList) {
            gridView.setNumColumns(1);
            setGridViewHeight(1);
        } else {
            gridView.setNumColumns(5);
            setGridViewHeight(5);
        }
        if (showAllPage) {
            closeOpenIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_album_arrow_close));
            closeOpen.setText(R.string.retract);
        } else {
            closeOpenIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_album_arrow_open));
            closeOpen.setText(R.string.spread);
        }
        // The expand/collapse control is offered only when the entries exceed what the adapter
        // shows collapsed.
        if (playUrls != null && playUrls.size() > VideoSearchPageAdapter.SHOW_MAX_COUNT) {
            closeOpenView.setVisibility(View.VISIBLE);
        } else {
            closeOpenView.setVisibility(View.GONE);
        }
        dealLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // Truncates the shared AlbumInfo in place. A 100-character description becomes its first
        // 68 characters plus "..." (71 characters); a later rebind leaves that result unchanged.
        if (album.description.length() > 68) {
            album.description = album.description.substring(0, 68) + "...";
        }
        albumDesc.setText(album.description);
        albumDesc.setLines(5);
        //无和一个视频的时候
        int len;

        // With zero or one entry, the freed space changes the limit: 68 characters on five lines
        // with no sources, or 54 characters on four lines otherwise.
        if (mAdapter.getCount() == 0 || mAdapter.getCount() == 1) {
            if (listSources.size() == 0) {
                len = 68;
                if (album.description.length() > len) {
                    album.description = album.description.substring(0, len) + "...";
                }
                albumDesc.setText(album.description);
                albumDesc.setLines(5);
                albumDesc.setText(album.description);
            } else {
                len = 54;
                if (album.description.length() > len) {
                    album.description = album.description.substring(0, len) + "...";
                }
                albumDesc.setText(album.description);
                albumDesc.setLines(4);
            }
        }
        // A single entry replaces the grid with dealLayout; onClick plays on a content tap only in
        // this state.
        if (mAdapter.getCount() == 1) {
            dealLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the description's space in the layout when the text is
        // blank.
        if (!TextUtils.isEmpty(album.description.trim())) {
            albumDesc.setVisibility(View.VISIBLE);
        } else {
            albumDesc.setVisibility(View.INVISIBLE);
        }
    }

    public void registerCallback(VideoSelectCallback callback) {
        mVideoSelectCallback = callback;
    }

    /**
     * Resets to source 0 and collapsed, then overrides each value with what ViewStateCache holds
     * for mPosition.
     */
    private void initStatus() {
        mSourceSiteIndex = 0;
        if (ViewStateCache.sourceIndexes.containsKey(mPosition)) {
            mSourceSiteIndex = ViewStateCache.sourceIndexes.get(mPosition);
        }
        showAllPage = false;
        if (ViewStateCache.expandedStates.containsKey(mPosition)) {
            showAllPage = ViewStateCache.expandedStates.get(mPosition);
        }
    }

    /**
     * Height is rows times the page height plus the gaps between rows. For example, 7 entries in 5
     * columns give ceil(7/5) = 2 rows, so 2 page heights plus 1 margin. With zero entries the
     * height is 0.
     */
    private void setGridViewHeight(int countColumns) {
        int itemCount = mAdapter.getCount();
        int height = 0;
        if (itemCount > 0) {
            int lines = (int) Math.ceil(Double.parseDouble(String.valueOf(itemCount))
                    / Double.parseDouble(String.valueOf(countColumns)));
            height = lines * getResources().getDimensionPixelSize(R.dimen.video_page_height);
            height += (lines - 1) * getResources().getDimensionPixelSize(R.dimen.video_page_margin);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, height);
        // The grid is anchored below the source tabs each time, because new layout params replace
        // the old rules.
        params.addRule(RelativeLayout.BELOW, R.id.page_tabs);
        gridView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (!SearchFragment.isCracking) {
            if (v == switchSource) {
                switchSource();
            } else if (v == closeOpenView) {
                // The new value is stored before rebinding because setInfo runs initStatus, which
                // would otherwise reset showAllPage from the cache.
                showAllPage = !showAllPage;
                ViewStateCache.expandedStates.put(mPosition, showAllPage);
                setInfo(mAlbum, mActivity, -1);
            } else if (v == recommendVideo) {
                recommend();
            } else if (v == downloadVideo) {
                SearchFragment.setCrackstyle(0);
                // Download takes the first entry of the current source.
                doAction(0);
            } else if (v == contentView && dealLayout.getVisibility() == View.VISIBLE) {
                play();
            }
        }
    }


    /**
     * Only groups that have a site get a row in the dialog; the current index is preselected.
     */
    private void switchSource() {
        DialogSearchSelectSource dialog = new DialogSearchSelectSource(mActivity);
        dialog.setTitle(getResources().getString(R.string.select_source));
        dialog.setIndex(mSourceSiteIndex);
        for (SourceGroup group : mAlbum.sourceGroups) {
            if (group.site != null) {
                dialog.addString(group.site.siteName, VideoSources.getVideoSourceIcon(group.site.siteCode));
            }
        }
        dialog.setListener(new SourceSiteDialogListener(this));
        dialog.show();
    }

    /**
     * When GlobalState.isReady() returns true, only the login toast is shown. Otherwise the first
     * play URL of the selected group is sent with the recommend flag set.
     */
    private void recommend() {
        SearchFragment.setCrackstyle(0);
        if (GlobalState.isReady()) {
            ToastUtil.show(R.string.please_login_first);
        } else {
            SourceGroup group = mAlbum.sourceGroups.get(mSourceSiteIndex);
            if (group.site != null) {
                SearchFragment.setChannelId(group.site.siteCode);
            }
            mVideoSelectCallback.onVideoSelected(mAlbum.sourceGroups.get(mSourceSiteIndex).playUrls.get(0).url, mAlbum.title, mAlbum.coverUrl, true);
        }
    }

    /**
     * Takes the entry's name, falling back to the album title, and its URL from the adapter. It
     * records the source's site code as the channel, then reports a non-recommend selection.
     * Without a registered callback nothing happens.
     */
    final void doAction(int pos) {
        if (mVideoSelectCallback != null) {
            String name = mAdapter.getItem(pos).name;
            if (TextUtils.isEmpty(name)) {
                name = mAlbum.title;
            }
            String feedUrl = mAdapter.getItem(pos).url;
            SourceGroup group = mAlbum.sourceGroups.get(mSourceSiteIndex);
            if (group.site != null) {
                SearchFragment.setChannelId(group.site.siteCode);
            }
            mVideoSelectCallback.onVideoSelected(feedUrl, name, mAlbum.coverUrl, false);
        }
    }

    /**
     * Builds a clip from the first play URL of the selected source, falling back to the album
     * title for its name, and hands it to the player.
     */
    private void play() {
        List<SourceGroup> listSources = mAlbum.sourceGroups;
        VideoClip clip = new VideoClip();
        clip.name = listSources.get(mSourceSiteIndex).playUrls.get(0).name;
        if (TextUtils.isEmpty(clip.name)) {
            clip.name = mAlbum.title;
        }
        clip.playLink = listSources.get(mSourceSiteIndex).playUrls.get(0).url;
        if (listSources.get(mSourceSiteIndex).site != null) {
            clip.siteCode = listSources.get(mSourceSiteIndex).site.siteCode;
        }
        VideoPlayerActivity.startPlayFromSearchVideo(mActivity, clip);
    }


}
