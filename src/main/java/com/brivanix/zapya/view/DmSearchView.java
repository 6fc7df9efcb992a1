/*
 * Provides a composite search bar inflated from search_view, exposing its edit text, clear icon
 * and search button for callers to wire up. Tapping the edit text forwards to the
 * SearchClickListener. Switching between search and normal mode posts show or hide runnables after
 * a short delay on a Handler created at construction. Two slide animations are prepared at init;
 * the hide one carries a SearchViewHideListener.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.SearchClickListener;
import com.brivanix.zapya.util.AnimationHelper;
import com.brivanix.zapya.util.MediaUtils;

public class DmSearchView extends LinearLayout {
    View actionView;
    private EditText searchEditText;
    private ImageView cleanKeywords;
    private Button searchButton;

    /**
     * Slide-in runs from 2f to 0f over 300 ms, and slide-out from 0f to 2f over 200 ms with a hide
     * listener attached.
     */
    Animation animationIn;
    Animation animationOut;

    /**
     * Must be set before the edit text is tapped, since the click handler calls it without a null
     * check.
     */
    SearchClickListener mSearchClickListener;

    private Context mContext;
    private Handler mHandler;

    public DmSearchView(Context context) {
        super(context);
        init(context);
    }

    public DmSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DmSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor goes through here. The Handler binds to the Looper of the constructing
     * thread, so the delayed runnables run on that thread.
     */
    private void init(Context context) {
        inflate(context, R.layout.search_view, this);
        mContext = context;
        mHandler = new Handler();

        animationIn = AnimationHelper.createSlideAnimation(AnimationHelper.DIRECTION_HORIZONTAL, 2f, 0f, 300, null);
        animationOut = AnimationHelper.createSlideAnimation(AnimationHelper.DIRECTION_HORIZONTAL, 0f, 2f, 200, new SearchViewHideListener(this));

        actionView = findViewById(R.id.layout_action);
        searchEditText = (EditText) findViewById(R.id.editText_search);
        searchEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchClickListener.onSearchClick();
            }
        });
        cleanKeywords = (ImageView) findViewById(R.id.imageView_clean);
        searchButton = (Button) findViewById(R.id.button_search);
    }

    public void setOnSearchClickListener(SearchClickListener listener) {
        mSearchClickListener = listener;
    }

    /**
     * Hides the soft keyboard through MediaUtils, using the search edit text as the target view.
     */
    public void hideKeyboard() {
        MediaUtils.hideKeyboard(mContext, searchEditText);
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public ImageView getCleanImageView() {
        return cleanKeywords;
    }

    public Button getSearchButton() {
        return searchButton;
    }

    /**
     * Defers the switch by 200 ms; a later changeToNormalMode does not cancel this pending post.
     */
    public void changeToSearchMode() {
        mHandler.postDelayed(new SearchViewShowRunnable(this), 200);

    }

    /**
     * Defers the switch by 300 ms; both runnables receive this view.
     */
    public void changeToNormalMode() {
        mHandler.postDelayed(new SearchViewHideRunnable(this), 300);
    }

}
