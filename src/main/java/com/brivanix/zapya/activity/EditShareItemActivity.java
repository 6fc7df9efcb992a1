/*
 * Lets the user name, describe and tag a file or an existing feed item, then submit it for
 * sharing. onCreate checks the network, setView finds the views, and readIntent loads either the
 * JSON "fileInfo" extra or the parcelable "feed" extra into the shared fields title, flag,
 * category, size, duration and pkg; fileInfo wins when both are present. For file input a
 * ThumbnailTask builds a preview on the single-thread executor, while a feed shows its thumbnail
 * URL directly. Tag checkboxes are built only for category 3, and each one toggles its name in
 * checkedMap. On commit, onClick checks both text fields and addNewShare builds a DmFeed from the
 * fields and the checked tags, then passes it to ShareManager.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.common.util.FileUtils;
import com.brivanix.library.object.DmFeed;
import com.brivanix.library.manager.ShareManager;
import com.brivanix.library.share.tag.ShareTag;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.util.IconResources;
import com.brivanix.zapya.util.ShareTagUtil;
import com.brivanix.zapya.util.ThumbnailLoader;
import com.brivanix.zapya.ui.DmAddShareTagDialog;
import com.google.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity that is also the click listener for both the commit button and the exit icon;
 * onClick tells them apart by view id.
 */
public class EditShareItemActivity extends DmBaseActivity implements
        OnClickListener {
    
    public final static int REQUEST_CODE = 0x9876;
    public static final int RESULT_REFRESH = 0x1000;
    
    private static final String TAG = "Sharing";
    
    private ImageView exitBtn;
    
    private TextView shareSize;
    EditText shareName;
    EditText shareDesc;
    LinearLayout tagContent;
    private View tagTips;

    
    NetworkImageView shareThumb;
    ProgressBar progressBar;

    Button sure;
    /**
     * Numeric feed type, taken from the feed or parsed from fileInfo. The value 3 turns on the tag
     * area and the video-sized thumbnail, and 4 locks the name field.
     */
    private int category;
    private long size;
    /**
     * Raw "duration" value from fileInfo; addNewShare divides it by 1000 before setting it on the
     * item, and 0 means no duration is set.
     */
    private long duration = 0;
    private String thumbUrl;
    /**
     * Cleared by ThumbnailTask once it has put a real preview in place of the category icon.
     */
    boolean isDefaultThumb = true;
    private LayoutInflater inflater;
    
    //tag
    private List<ShareTag> listTag = new ArrayList<ShareTag>();
    /**
     * Maps the name of each checked tag to its tag type. A name is the key, so two tags with the
     * same name share one entry. The checkbox listener toggles entries, loadTag reads it to
     * restore checked states, and addNewShare turns each entry into a tag on the item.
     */
    Map<String, Integer> checkedMap = new HashMap<String, Integer>();
    
    /**
     * Compiled in onCreate and used only by isBlank. matches() needs the whole string to be
     * whitespace.
     */
    private Pattern blankPattern = null;
    /**
     * Read from the "isLocal" extra and true when that extra is absent. When false, addNewShare
     * ignores any feed and builds a new item tied to cpUserId.
     */
    private boolean isAddToLocal = true;
    private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart"); 
    private boolean success = false;
    /**
     * Action of the broadcast sent at the end of onClick, with the "commit" extra.
     */
    private static String ACTION = "com.brivanix.share";
    private ExecutorService executor;

    private String cpUserId;

    DmFeed feed;

    Context ctx;
    private JSONObject fileInfo;
    /**
     * File extension, including its dot, split off the loaded title and appended again in
     * addNewShare. For example "song.mp3" gives title "song" and flag ".mp3".
     */
    private String flag;
    private String title;
    private String pkg;
    private String desc;
    
    
    /**
     * Edge length, in pixels, of the square that fitBitmap fits app icons and album art into.
     */
    private final int ICON_WIDTH = 150;
    InputFilter inputFilter = new ShareInputFilter(this);
    TextWatcher textWatcher = new ShareTextWatcher(this);
    // Consumes the enter key press
    View.OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the ACTION_DOWN of enter is reported as handled. Its ACTION_UP and every other
            // key return false and pass on to normal handling.
            return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        }
    };
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        blankPattern = Pattern.compile("\\s+");
       // The executor is created before the network check, so onDestroy has one to shut down even
       // when the activity finishes at once.
       executor = Executors.newSingleThreadExecutor();
        setContentView(R.layout.edit_share_item);
        // With no network the activity finishes before setView and readIntent run, so the view
        // fields stay null on that path.
        if(!CommonUtil.isNetworkAvailable()){          
            Toast.makeText(this, R.string.share_err_no_network_add_share, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            setView();
            readIntent();            
        }

    }
    
    private void readIntent(){
 
        if(getIntent()!=null){

            // Defaults apply when an extra is missing: local sharing, no cpUserId and no feed.
            isAddToLocal = getIntent().getBooleanExtra("isLocal", true);
            cpUserId = getIntent().getStringExtra("cpUserId");
            feed = (DmFeed) getIntent().getParcelableExtra("feed");
        }
        // Malformed JSON is only printed; fileInfo stays null and loading falls back to the feed,
        // if there is one.
        try {
            String info = getIntent().getStringExtra("fileInfo");
            if (info != null) {
                fileInfo = new JSONObject(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } 
        if(fileInfo!=null){
            loadFileInfo();
        }else if(feed != null){
            loadFeedInfo();
        }
        // A feed keeps its own name: addNewShare takes the name from the feed, so editing is
        // blocked here.
        if(feed != null){
            shareName.setEnabled(false);
        }
        // Category 3 starts from the default tag list, builds the tag rows and keeps the keyboard
        // hidden. Other categories hide the tag tips and open the keyboard on the first field that
        // can be edited.
        if(category == 3){
            listTag = ShareTagUtil.getDefaultTags();
            loadTag(null);
            shareName.clearFocus();
            shareDesc.clearFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            
        }else{
            tagTips.setVisibility(View.GONE);
            
            // Focus goes to the description when the name is locked (category 4) or comes from a
            // feed, and to the name otherwise.
            if(category == 4){
                shareName.setEnabled(false);
                shareDesc.requestFocus();
            }else if(feed != null){
                shareDesc.requestFocus();
            }else{
                shareName.requestFocus();
            }
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
        
    private void setView() {
        ctx = this;
        inflater = LayoutInflater.from(this);
        sure = (Button) findViewById(R.id.commit_share_item);
        sure.setOnClickListener(this);
        shareName = (EditText) findViewById(R.id.share_item_name);     
        shareName.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name hint is cleared only when the field gains focus.
                if(hasFocus){
                    shareName.setHint("");
                }
            }
        });
        tagContent = (LinearLayout)findViewById(R.id.content);
        shareDesc = (EditText) findViewById(R.id.share_item_desc);
        shareDesc.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the name field, the description hint is cleared on every focus change,
                // losing focus included.
                shareDesc.setHint("");
            }
        });
   
        shareSize = (TextView) findViewById(R.id.share_item_size);
        
        shareThumb = (NetworkImageView) findViewById(R.id.thumb);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        exitBtn = (ImageView) findViewById(R.id.exit);
        exitBtn.setOnClickListener(this);
        tagTips = findViewById(R.id.tips);
    }
  
    /**
     * Appends tag, when not null, to listTag and lays the list out as rows of tag views inside
     * tagContent. The width for the rows is the screen width minus two content margins. For
     * example, a 1080 px screen with a 24 px content margin leaves 1032 px for splitIntoRows.
     * padding is twice the per-side tag padding, so each view gets padding/2 on each side.
     */
    final void loadTag(ShareTag tag){
        if(tag!=null){
            listTag.add(tag);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.share_tag_content_margin);
        int padding = 2 * getResources().getDimensionPixelSize(R.dimen.share_tag_padding);
        int margin = getResources().getDimensionPixelSize(R.dimen.share_tag_margin);
        List<List<ShareTag>> listRow = ShareTagUtil.splitIntoRows(listTag, width,margin, padding);
        // One LayoutParams object is shared by every row, since each row has the same full width
        // and wrapped height.
        LinearLayout.LayoutParams layoutlayout = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        for(List<ShareTag> row : listRow){
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(layoutlayout);
            // Each tag view gets its own LayoutParams with the shared margins and its own weight.
            for(ShareTag t : row){
                LinearLayout.LayoutParams param = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                param.rightMargin = margin;
                param.topMargin = margin;
                param.weight = t.getWeight();
                // The add-type tag is drawn as green text, not a checkbox. Tapping it opens
                // DmAddShareTagDialog with a ShareTagCallback bound to this activity.
                if(t.getViewType() == ShareTag.VIEW_TYPE_ADD){
                    TextView tv = new TextView(getApplicationContext());
                    tv.setText(t.getName());
                    tv.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    tv.setTextColor(Color.parseColor("#52d778"));

                    tv.setPadding(padding/2, padding/2, padding/2, padding/2);
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DmAddShareTagDialog dialog = new DmAddShareTagDialog(ctx);
                            dialog.addCallBack(new ShareTagCallback(EditShareItemActivity.this));
                            dialog.show();
                            
                        }
                    });
                    layout.addView(tv, param);
                }else{
                    // The checkbox is inflated with no parent, so the LayoutParams passed to
                    // addView decide its size.
                    CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.share_tag_checkbox, null);
                    checkBox.setText(t.getName());
                    checkBox.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    if(t.isEmphasized()){
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        checkBox.setPadding(padding/2, 10, padding/2, 10);
                    }else{
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        checkBox.setPadding(padding/2, 10, padding/2, 10);
                    }
                    // The checked state is restored from checkedMap before the listener is
                    // attached, so restoring it does not fire the toggle. Tags that were checked
                    // stay checked when rows are built again.
                    checkBox.setChecked(checkedMap.containsKey(t.getName()));
                    checkBox.setTag(t);
                    checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {     
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                           // The map entry is toggled by whether the name is already present, not
                           // by isChecked. It stays in step with the box only because both start
                           // in agreement.
                           ShareTag tag = (ShareTag) buttonView.getTag();
                           if(checkedMap.containsKey(tag.getName())){
                               checkedMap.remove(tag.getName());
                           }else{
                               checkedMap.put(tag.getName(), tag.getType());
                           }
                            
                        }
                    });
                    layout.addView(checkBox, param);
                }
            }
            tagContent.addView(layout, layoutlayout);
        }
             
    }

    /**
     * Builds the preview drawable off the main thread from the fileInfo JSON. Whether or not a
     * drawable results, it then hides the progress bar and enables the commit button.
     */
    private final class ThumbnailTask extends AsyncTask<JSONObject, Integer, Drawable> {
        @Override
        protected final Drawable doInBackground(JSONObject... objs) {
            return loadThumbnail(objs);
        }

        @Override
        protected final void onPostExecute(Drawable d) {
            progressBar.setVisibility(View.INVISIBLE);
            sure.setEnabled(true);
            // A null result keeps the category icon set in bindViewData and leaves isDefaultThumb
            // true.
            if (d != null) {
                shareThumb.setDefaultImageDrawable(d);  
                shareThumb.setImageUrl(null);
                isDefaultThumb = false;
            }
           
        }

        /**
         * Picks one source for the preview. The category string is tested before the numeric type
         * from FileUtils, and only the first branch that matches runs. Every miss or failure
         * returns null.
         */
        private Drawable loadThumbnail(JSONObject... objs) {
            JSONObject info = objs[0];
            Drawable d = null;
            ThumbnailLoader thumbUtil = ThumbnailLoader
                    .getInstance(EditShareItemActivity.this);

            String category = info.optString("category");
            // The path comes from the fileInfo field, while category comes from the argument. Both
            // are the same object, because loadFileInfo passes fileInfo.
            String path = EditShareItemActivity.this.fileInfo.optString("path");
            File file = new File(path);
            String filePath = file.getAbsolutePath();
            int type = FileUtils.getFileType(filePath);
            Bitmap b, newBitmap;
            if (category.equals("app")) {
                // An app icon is turned into a bitmap and fitted to ICON_WIDTH. An uninstalled
                // package is only logged, and the result stays null.
                String pkgName = info.optString("pkg_name");
                PackageManager pm = getPackageManager();           
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(pkgName, 0);
                    Drawable drawable = appInfo.loadIcon(pm);  
                    Bitmap bitmap = drawableToBitmap(drawable); 
                    Bitmap thumb = ThumbnailLoader.fitBitmap(bitmap, ICON_WIDTH, ICON_WIDTH);
                    d = new BitmapDrawable(thumb);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }                 
            } else if (category.equals("audio")) {
                // optLong returns 0 for a missing "album_id", so 0 skips the album art lookup.
                long album_id = EditShareItemActivity.this.fileInfo.optLong("album_id");
                if (album_id != 0) {
                    b = getArtwork(album_id);
                    if (b != null) {
                        newBitmap = ThumbnailLoader.fitBitmap(b, ICON_WIDTH, ICON_WIDTH);
                        // fitBitmap may return its input unchanged. The source is recycled only
                        // when a new bitmap was made, otherwise the bitmap about to be shown would
                        // be recycled.
                        if (newBitmap != b) {
                            b.recycle();
                        }
                        d = new BitmapDrawable(newBitmap);
                    }
                }
            } else if (category.equals("image") || type == 3) {
                b = thumbUtil.decodeThumbnail(filePath, false);
                if (b != null) {
                    d = new BitmapDrawable(b);
                }
            } else if (category.equals("video") || type == 2) {
                b = thumbUtil.getFileThumbnail(filePath, true);
                if (b != null) {
                    d = new BitmapDrawable(b);
                }
            } else if (type == 12) {
                d = thumbUtil.getApkIcon(filePath);
            } else if (type == 1) {
                // Here the album id is looked up from the file path, and -1 means none was found.
                long audio_id = thumbUtil.getAudioAlbumId(filePath);
                if (audio_id != -1) {
                    b = getArtwork(audio_id);
                    if (b != null) {
                        newBitmap = ThumbnailLoader
                                .fitBitmap(b, ICON_WIDTH, ICON_WIDTH);
                        if (newBitmap != b) {
                            b.recycle();
                        }
                        d = new BitmapDrawable(newBitmap);
                    }
                }
            }
            return d;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(executor != null){
            executor.shutdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Sets the result code, then finishes. Exit and back both pass 0, which equals
     * Activity.RESULT_CANCELED.
     */
    public void finishSelf(int res) {
        setResult(res);
        finish();
    }

    @Override
    public void onClick(View v) {
        
        if (v.getId() == R.id.commit_share_item) {
            String name = shareName.getText().toString();
            // An empty name or one made only of whitespace stops the commit, and no broadcast is
            // sent.
            if(TextUtils.isEmpty(name) || isBlank(name)){
                toast(R.string.share_name_not_empty);
                return;
            }else{
                desc = shareDesc.getText().toString();
                // A missing description is turned into "" so the next check rejects it. Whitespace
                // alone still passes, because isBlank is not applied here.
                if(desc == null || desc.length()== 0){
                    desc = "";
                }
                if(TextUtils.isEmpty(desc)){
                    toast(R.string.share_desc_not_empty);
                    return;
                }else{
                    // The button is disabled before the share starts, so a second tap cannot call
                    // addNewShare again.
                    progressBar.setVisibility(View.VISIBLE);
                    sure.setEnabled(false);
                    sure.setClickable(false);
                    // 隐藏软键盘
                    shareName.clearFocus();
                    shareDesc.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(shareDesc.getWindowToken(), 0);
                    addNewShare();
                    // success turns true once the item has been passed to ShareManager and stays
                    // true for any later click.
                    success = true;
                }        
            }      
        } else if (v.getId() == R.id.exit) {
            shareName.clearFocus();
            shareDesc.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(shareDesc.getWindowToken(), 0);
            finishSelf(0);

        }
        // Both a commit that passed the checks and an exit reach this point. After an exit,
        // "commit" is true only if a commit happened before.
        Intent i = new Intent(ACTION);
        i.putExtra("commit", success);
        sendBroadcast(i);
    }
    
    /**
     * Builds the DmFeed from the screen state and hands it to ShareManager, whose ShareAddListener
     * gets the outcome. The title is the typed name plus flag. For example "MyApp" with flag
     * ".apk" becomes "MyApp.apk", and then the ".apk" or ".APK" suffix is cut back off to "MyApp".
     */
    private void addNewShare() {
        String name = shareName.getText().toString();
        if (name != null && name.length() > 0) {
                title = name;
                if(flag != null){
                    title += flag;
                }
        }
        if (title.endsWith(".apk") || title.endsWith(".APK")) {
            int index = title.lastIndexOf(".");
            title = title.substring(0, index);
        }
        DmFeed item = null;
        // There are three ways to build the item. A local item with a feed is copied from it and
        // keeps the feed's name with the new description. A local item without a feed is created
        // with no user id. A non-local item is created with cpUserId.
        if (isAddToLocal) {
            if(feed != null){
                item = DmFeed.fromFeed(feed, 2);
                item.setName(feed.res.name);
                item.setDescription(desc);
                
            }else{
                item = DmFeed.create(false, category, title, size, desc,null);
            }
        } else {
            item = DmFeed.create(true, category, title, size, desc,cpUserId);
        }
        
        // Every checked tag is added with its type and name. HashMap iteration leaves their order
        // undefined.
        for(String key : checkedMap.keySet()){
            int typeTag = checkedMap.get(key);
            String valueTag = key;
            item.addTag(typeTag, valueTag);
        }
        
        // optString gives "" for a missing "pkg_name", so the package is set only when one was
        // supplied.
        if (!TextUtils.isEmpty(pkg)) {
            item.setPackageName(pkg);
        }
        
        if(duration != 0){
            // Integer division truncates. For example 95500 becomes 95.
            item.setDuration((int)(duration / 1000));
        }
        
        ShareManager.getInstance().share(item,
                new ShareAddListener(EditShareItemActivity.this));
        
    }

    /**
     * Shows the formatted size and title, sizes the thumbnail and puts up the category icon with
     * the progress bar visible. Both load paths call it. Other categories get a square, using the
     * width dimension for both sides, and category 3 gets the video width and height.
     */
    private void bindViewData(){
        String sizeStr = Formatter.formatFileSize(this, size);
        shareSize.setText(sizeStr);
        shareName.setText(title);

        int w = R.dimen.download_item_thumb_other_width;
        int h = R.dimen.download_item_thumb_other_width;
        if (category == 3) {
            w = R.dimen.download_item_thumb_video_width;
            h = R.dimen.download_item_thumb_video_height;
        }
        shareThumb.getLayoutParams().width = getResources()
                .getDimensionPixelSize(w);
        shareThumb.getLayoutParams().height = getResources()
                .getDimensionPixelSize(h);
        progressBar.setVisibility(View.VISIBLE);
        shareThumb.setDefaultImageDrawable(getResources().getDrawable(IconResources.getInstance().getTypeIcon(category)));
        
    }
    
    private void loadFeedInfo(){
        // The extension is split at the last dot. For example "clip.final.mp4" leaves title
        // "clip.final" and flag ".mp4".
        title = feed.res.name;
        if(title.contains(".")){
            flag = title.substring(title.lastIndexOf("."), title.length());
            title = title.substring(0, title.lastIndexOf("."));
        }
        if(TextUtils.isEmpty(flag) && !TextUtils.isEmpty(feed.res.name)){
            if(feed.res.name.lastIndexOf(".") != -1){
                flag = title.substring(feed.res.name.lastIndexOf("."),feed.res.name.length());
            }        
        }
        category = feed.res.category;
        size = feed.res.size;

        bindViewData();
        
        
        // A feed already has a thumbnail URL, so there is no background work to wait for. The
        // progress bar is hidden and commit is enabled at once.
        progressBar.setVisibility(View.INVISIBLE);
        
        sure.setEnabled(true);
        sure.setClickable(true);
        shareThumb.setImageUrl(feed.getThumbUrl());
    }
    
    @SuppressLint("NewApi")
    private void loadFileInfo(){
        // Reads the keys "pkg_name", "path", "category", "title", "size" and "duration". optString
        // and optLong give "" or 0 for any that are missing.
        pkg = fileInfo.optString("pkg_name");
        String path = fileInfo.optString("path");
        String category_str = fileInfo.optString("category");
        title = fileInfo.optString("title");
        if(title.contains(".")){
            flag = title.substring(title.lastIndexOf("."), title.length());
            title = title.substring(0, title.lastIndexOf("."));
        }
        // When the title has no dot, the extension comes from the path. For example title
        // "Holiday" with path "/sdcard/holiday.jpg" gives flag ".jpg".
        if(TextUtils.isEmpty(flag) && !TextUtils.isEmpty(path)){
            if(path.lastIndexOf(".") != -1){
                flag = path.substring(path.lastIndexOf("."), path.length());
            }        
        }
        category = DmFeed.parseFeedType(category_str);
        // A category string that parses to 0 falls back to a type guessed from the path.
        if(category == 0){
            category = DmFeed.parseMediaType(path);
        }
        size = fileInfo.optLong("size"); 
        duration = fileInfo.optLong("duration", 0);

        bindViewData();
        // From Honeycomb on, the task runs on this activity's single-thread executor. Older
        // versions use the default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ThumbnailTask().executeOnExecutor(executor,
                    new JSONObject[] { fileInfo });
        } else {
            new ThumbnailTask()
                    .execute(new JSONObject[] { fileInfo });
        }
    }
    
    /**
     * Reads album art for album_id in two passes. The first decodes only the bounds, and the
     * second decodes with a sample size fitted to 80 dp. At density 2.0 that is 160 px, with a
     * pixel limit of 160 × 160 = 25600. A negative id, failed bounds or any exception returns
     * null, and the descriptor is closed in every case.
     */
    private Bitmap getArtwork(long album_id) {
        Bitmap bitmap = null;
        if (album_id < 0) {
            return bitmap;
        }
        Uri uri = ContentUris.withAppendedId(ARTWORK_URI, album_id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = fd.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
                        options);
                // Bounds of -1 mean the data could not be decoded as an image, so the second pass
                // is skipped.
                if (options.mCancel || options.outWidth == -1
                        || options.outHeight == -1) {
                    return bitmap;
                }
                final int ARTWORK_SIZE = (int) (80 * getResources()
                        .getDisplayMetrics().density);
                final int THUMBNAIL_BOUNDS_LIMIT = ARTWORK_SIZE * ARTWORK_SIZE;
                options.inSampleSize = ThumbnailLoader.computeSampleSize(options, ARTWORK_SIZE,
                        THUMBNAIL_BOUNDS_LIMIT);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,
                        null, options);

            } catch (Exception e) {
                DebugLog.error(TAG, "getArtwork:", e);
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size, which must be positive, since createBitmap rejects zero or
     * negative sizes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if(drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }else{
             bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
             drawable.getIntrinsicHeight(),
             Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);          
        }
      

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        finishSelf(0);
    }
    
    /**
     * An empty string does not match "\s+", which is why onClick checks isEmpty as well.
     */
    private boolean isBlank(String str){
        return blankPattern.matcher(str).matches();
    }

    /**
     * Short toast, centered vertically on the screen.
     */
    public void addToast(String info) {
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public void addToast(int resId) {
        addToast(getString(resId));
    }

    /**
     * Custom toast built from toast_layout. imgResId and bgColorResId are resource ids, while
     * textColor is a color value passed straight to setTextColor.
     */
    public void addToast(String info, int imgResId, int bgColorResId, int textColor) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, null);
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.toast_layout_root);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        TextView text = (TextView) layout.findViewById(R.id.text);
        image.setImageResource(imgResId);
        text.setText(info);
        linearLayout.setBackgroundResource(bgColorResId);
        text.setTextColor(textColor);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    

}
