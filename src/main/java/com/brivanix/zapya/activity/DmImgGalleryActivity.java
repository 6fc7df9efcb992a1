/*
 * Shows one image full screen in a swipeable gallery, in one of two modes chosen by the launch
 * intent. In history mode it shows only the single path passed in, with a fixed title bar and a
 * back button. Otherwise an AsyncTask fills three index-aligned lists (paths, titles, title types)
 * from the file query manager. GalleryInitializer, posted through mHandler, then binds those lists
 * to the gallery and selects the launched image. Head and foot bars slide in and out around
 * touches, driven by MSG_HIDE_BARS and MSG_HIDE_AFTER_POPUP on a GalleryHandler, and the foot
 * bar's More button opens a popup whose delete, rename and property dialogs act on the item at
 * mIndex.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Selection;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.view.DmFilePropertyDialog;
import com.brivanix.zapya.ui.DmFlowImageView;
import com.brivanix.zapya.ui.DmImgFlowGallery;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for pinch zoom, the gallery's item click and selection listener,
 * and a DmImgFlowGallery.TouchStateListener, whose touchDown, touchUp and will2Touch callbacks
 * drive the bar timers.
 */
public class DmImgGalleryActivity extends DmBaseActivity implements OnTouchListener,
             AdapterView.OnItemClickListener ,AdapterView.OnItemSelectedListener,DmImgFlowGallery.TouchStateListener {

    private Button img_back,img_translate;
    private TextView img_delete,img_rename,img_property,img_share,img_more,img_throwPaper;
    private  TextView  pageCount;
    private DmGalleryAdapter   mAdapter;
    private  DmImgFlowGallery  mGallery;
    private LinearLayout popupHeadViewLayout,popupFootViewLayout;
    PopupWindow   popupWindow;
    private  View popupView;
    private  LayoutInflater  inflater;
        
    /**
     * jsonObj is the raw item JSON from the launch intent; it is parsed into info and is also
     * forwarded unchanged by translateToUser. imgpath is the path of the image the gallery should
     * open on.
     */
    private String  jsonObj,imgpath;
    private JSONObject json;
    private HandlerThread thread;
    private Intent mintent;
    /**
     * Position of imgpath in pathlist, found once by GalleryInitializer; mIndex holds the item
     * currently selected.
     */
    private int index;
    
    private com.brivanix.library.file.query.FileQueryManager manager;
    private final String TAG="wdp";
    /**
     * pathlist, namelist and titleTypeList are parallel: position i of each describes the same
     * image, so they must be appended together and only together.
     */
    ArrayList  pathlist=new ArrayList(),namelist=new ArrayList();
    /**
     * historyPathList holds the single path shown in history mode.
     */
    private ArrayList  titleTypeList=new ArrayList(),historyPathList = new ArrayList();
    private ArrayList  itemPathList = new ArrayList();
    com.brivanix.zapya.util.FileItem info;
    /**
     * headViewFlag gates setParentPopupListener. popupUpFlag is cleared by the back button so that
     * hiddenAnimation does nothing while the activity finishes.
     */
    boolean  touching, headViewFlag=true,popupUpFlag=true,isHiddenFlag= true;
    private boolean popupDownFlag = true;
    
    View renameView,popupHeadView,popupFootView;
    DmFilePropertyDialog propertyDialog;
    private TextView sizeTv;
    ProgressDialog  dialog;

    /**
     * Static and public, so each instance overwrites them with the display size it measures in
     * onCreate.
     */
    public static  int screenWidth,screenHeight;
    private   String historyPath,historyFlag; 
    int mIndex;
    /**
     * Static and public. True means the bars are hidden, so item taps act on the image; false
     * means the bars are up, so a tap sends MSG_HIDE_BARS.
     */
    public static  boolean   isClicking = true;
    boolean  isPopupWindowNoShowing = true;
    /**
     * Set true once a popup has been dismissed and not reset anywhere in this class; from then on
     * touchDown and touchUp also cancel and reschedule MSG_HIDE_AFTER_POPUP.
     */
    boolean  isPopupViewClick = false;

    /**
     * Delay in milliseconds before the pending MSG_HIDE_BARS and MSG_HIDE_AFTER_POPUP fire.
     */
    long  delayTime = 5000;
    /**
     * Shared by the load task, the click handlers and the touch callbacks, both for posting
     * runnables and for the delayed hide messages.
     */
    Handler mHandler = new GalleryHandler(this);
    
    /**
     * Pinch state: isScale turns on when a second finger lands more than 5 px from the first, and
     * beforeLenght is the finger spacing at the last applied zoom step. currentScale multiplies
     * the 480 by 854 base layout size. onItemSelected resets all of them to scale 1.
     */
    private  boolean    isScale;
    private float afterLenght;
    float   beforeLenght=0f,currentScale =1.0f;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState );
        setContentView ( R.layout.dm_img_gallery );
        this.manager = com.brivanix.library.file.query.FileQueryManager.getInstance();   
        mintent = getIntent ();  
        // Only the exact value "history" selects history mode, so a missing or different extra
        // falls through to the normal gallery.
        historyFlag =mintent.getStringExtra("flagFromHistory");
        
        if(historyFlag!=null&&historyFlag.equals("history")){
            historyPath = mintent.getStringExtra("pahtFromHistory");
            // History mode needs no loading: the adapter gets a one-element list, and no
            // item-click listener, popup or broadcast receiver is set up.
            historyPathList.add(historyPath);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();  
            screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            mGallery = (DmImgFlowGallery)findViewById(R.id.gallery_flow);
            mAdapter = new DmGalleryAdapter(this,historyPathList);
            mGallery.setOnTouching(this);//注册触摸监听事件
            mGallery.setVerticalFadingEdgeEnabled(false);
            mGallery.setHorizontalFadingEdgeEnabled(false);
            mGallery.setAdapter(mAdapter);
            mGallery.setOnItemSelectedListener(this);
            
            initializeComponentsForHistory();
         }else{
             imgpath = mintent.getStringExtra ( "dm_img_pic_path" );
             jsonObj = mintent.getStringExtra ( "dm_img_item_info" );           
             //启动异步线程LoadImagesTask    
             new LoadImagesTask().execute();         
             // The load task is started first, but its result reaches the gallery only through
             // onPostExecute on the UI thread. That callback cannot run until onCreate returns,
             // and by then mGallery is assigned. If the JSON below fails to parse, the exception
             // is only printed and info stays null.
             try {
               json = new JSONObject( jsonObj );
               info = new com.brivanix.zapya.util.FileItem(json);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               String s="DmImgGallery:"+imgpath;
               String sj="DmImgGallery:  json"+jsonObj;
               inflater = LayoutInflater.from(getApplicationContext());
               
               itemPathList.add(imgpath);
               //initialize components  
               initWindow(); 
               mGallery = (DmImgFlowGallery)findViewById(R.id.gallery_flow);
               mGallery.setOnTouching(this);//注册触摸监听事件
               pageCount = (TextView)popupHeadView.findViewById(R.id.img_name); 
               img_back = (Button)popupHeadView.findViewById(R.id.img_back);
               img_translate = (Button)popupHeadView.findViewById(R.id.img_translate);
               // The translate button is offered only while the connection role is HOST or CLIENT;
               // any other role hides it and makes it unclickable.
               if ((UserManager.getInstance().getRole().equals(DmUserHandle.ConnectionRole.HOST)) || (UserManager.getInstance().getRole().equals(DmUserHandle.ConnectionRole.CLIENT))) {
                   img_translate.setVisibility(View.VISIBLE);
                   img_translate.setFocusable(true);
                   img_translate.setClickable(true);
               } else {
                   img_translate.setVisibility(View.GONE);
                   img_translate.setFocusable(false);
                   img_translate.setClickable(false);
               }
               img_share = (TextView)popupFootView.findViewById(R.id.img_share);
               img_more = (TextView) popupFootView.findViewById(R.id.img_more);
               img_throwPaper =(TextView) popupFootView.findViewById(R.id.img_throw_paper);
               
               // initWindow set the bars GONE, so their controls stay disabled until showAnimation
               // enables them.
               allowClick(false);//layout隐藏，不能点击
               
               // The receiver is registered only in normal mode, matching onDestroy, which
               // unregisters it only outside history mode.
               IntentFilter ifilter = new IntentFilter();
               ifilter.addAction("com.brivanix.nana.action.ui.gallery.translate_callback");
               registerReceiver(mTranslateCallBackReceiver, ifilter);
        }
    }
  
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup mirrors onCreate's two branches: history mode registered no receiver, so here it
        // only recycles the bitmap.
        if(historyFlag!=null&&historyFlag.equals("history")){          
            recyleBitmap();
        }else{
            // All cleanup steps share one try, so an exception in one is logged and the steps
            // after it are skipped.
            try{
                if (thread != null) {
                    thread.quit();
                }
                recyleBitmap();
                if (mTranslateCallBackReceiver != null) {
                    unregisterReceiver(mTranslateCallBackReceiver);
                }
            }catch (Exception e) {
                DmLog.error(TAG, "onDestroy() exception",e);
            }    
        }
    }
    /**
     * Loads the image list off the UI thread; the Boolean argument is ignored. On success it hands
     * off to GalleryInitializer; on failure the gallery is left without an adapter.
     */
    private final class  LoadImagesTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
          protected final Boolean doInBackground(Boolean... newFiles) {
              return loadImages();
          }

          @Override
          protected final void onPostExecute(Boolean result) {
              super.onPostExecute(result);
              if (result.booleanValue()) {
                  // 发送一个初始化gallery的消息
                  mHandler.post(new GalleryInitializer());
              }
          }
          /**
           * Builds the lists from two sources in order: the manager's cached items first, then the
           * result of an "image" query. A null cache returns false before any query is made, which
           * leaves the lists empty.
           */
          private Boolean loadImages() {
              JSONArray jsonarray;
              jsonarray = manager.getCachedItems();   
              // The cache is released right after it is read, and the query id below is likewise
              // released once its items have been copied out.
              manager.release(3);
              if(jsonarray != null){
                  int length = jsonarray.length();
                  JSONObject jsonitem;
                  String path,title,titleType="";
                  for (int i = 0; i < length;  i++) {
                      try {
                          jsonitem = jsonarray.getJSONObject(i);
                          path = jsonitem.getString("path");
                          title = jsonitem.getString("title");
                          titleType = jsonitem.getString("titleType");
                          // All three fields are read before any list is appended. An item missing
                          // path, title or titleType is therefore skipped entirely, and the three
                          // lists stay aligned.
                          namelist.add(title);                   
                          pathlist.add(path);
                          titleTypeList.add(titleType);
                      } catch (JSONException e) {
                          e.printStackTrace();
                          DmLog.error(TAG, "ImageAsyncTask" + e.toString());
                      }
                  }
                  //query全部图片文件
                  int id ;
                  // The second pass appends every queried item, so an image that was also among
                  // the cached items appears twice in pathlist. getItems is passed 16 * 60, that
                  // is 960, as its second argument.
                  id = manager.query("image", 64);
                  int count = manager.getCount(id);
                  JSONArray jsonarray1 = manager.getItems(id, 16 * 60);
                  manager.release(id);
                  length = jsonarray1.length();           
                  for (int i = 0; i < length; i++) {
                      try {
                          jsonitem = jsonarray1.getJSONObject(i);
                          path = jsonitem.getString("path");
                          title = jsonitem.getString("title");
                          titleType = jsonitem.getString("titleType");
                          namelist.add(title);                   
                          pathlist.add(path);
                          titleTypeList.add(titleType);
                      
                      } catch (JSONException e) {
                          e.printStackTrace();
                          DmLog.error(TAG, "ImageAsyncTask" + e.toString());
                      }
                  }
                  return true;
              }else{
                  return false;
              }
          }
    }
   
   
    /**
     * Runs through mHandler once loading has succeeded. It finds the launched image's position,
     * builds the adapter over pathlist and wires the listeners.
     */
    private final class GalleryInitializer implements Runnable{
        String logTag = "WorkThread :";       
        public final  void  run(){
            boolean  contains =  pathlist.contains(imgpath);
            String  s="contains:"+contains;
            // The loop has no break, so if imgpath occurs more than once, for example in both the
            // cached and the queried part, index ends at the last match. If imgpath is absent,
            // index keeps its previous value, which is 0 on the first run.
            for(int j=0;j <pathlist.size();j++){
                String  path = (String) pathlist.get(j);
                if(path.equals(imgpath)){
                    index = j;
                }
            }
            
            MotionEvent  downEvent ,upEvent;
            mAdapter = new DmGalleryAdapter(DmImgGalleryActivity.this,pathlist);
            mGallery.setVerticalFadingEdgeEnabled(false);
            mGallery.setHorizontalFadingEdgeEnabled(false);

            // A synthetic down and up pair, stamped with the current uptime, is fed to onFling
            // with an x velocity of -800 before the adapter is attached.
            downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN, 268f/3f,796f/3f,0);
            upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,900f/3f,238.00003f,0);
            mGallery.onFling(downEvent, upEvent, -800.0f, 0.0f);
            // setSelection(index) needs the adapter already in place, since index is a position in
            // pathlist.
            mGallery.setAdapter(mAdapter);
            mGallery.setSelection(index);
            mGallery.setOnItemSelectedListener(DmImgGalleryActivity.this);
            mGallery.setOnItemClickListener(DmImgGalleryActivity.this);
        }
    }

    /**
     * Refreshes the title with the current position and attaches click handlers to each head and
     * foot button. It does nothing while headViewFlag is false; will2Touch sets it false and
     * touchUp sets it back to true.
     */
    private void  setParentPopupListener(){
        if(headViewFlag){       
            // Title type "1" picks the camera label, and any other value picks the image label.
            // For example, mIndex 2 with 10 images gives the label followed by " (3/10)".
            if(titleTypeList.get(mIndex).equals("1")){//camera title
                pageCount.setText(getApplicationContext().getResources().getString(R.string.dm_img_title_type_camera)
                        + " (" + String.valueOf(mIndex + 1) + "/" + String.valueOf(pathlist.size()) + ")");
            }else{
                pageCount.setText(getApplicationContext().getResources().getString(R.string.dm_img_renam_type_image)
                        + " (" + String.valueOf(mIndex + 1) + "/" + String.valueOf(pathlist.size()) + ")"); 
            }
            
            img_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing popupUpFlag turns hiddenAnimation into a no-op from here on, so no
                    // bar animation starts while the activity finishes.
                    popupUpFlag=false;
                    DmImgGalleryActivity.this.finish();
                }
            });
            //translate
            img_translate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the translate broadcast, then closes the gallery without waiting for
                    // its callback.
                    translateToUser();
                    finish();
                }
            });

            img_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToSns();
                }
            });
            img_throwPaper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before anything else, the throw-paper action checks for the package named in
                    // isInstalled; when it is absent, a toast with dm_img_no_install_text is shown
                    // instead.
                    boolean  isInstalledfalg = isInstalled();
                    if(isInstalledfalg){
                        throwPicToDoodle();
                    }else{
                        String message = getApplicationContext().getResources().getString(R.string.dm_img_no_install_text);
                        toast(message);
                    }
                }
            });
            img_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press builds the popup content anew, and isPopupWindowNoShowing is
                    // cleared to record that the popup is up.
                    initPopupWindow();
                    isPopupWindowNoShowing = false;
                }
            });
        
        }
    }
    /**
     * Must be called after popupView has been inflated, since the three actions are looked up
     * inside it; initPopupWindow calls it last for that reason. Each action dismisses the popup
     * and then slides the bars away.
     */
    private void  setChildPopupListener(){
        img_delete = (TextView) popupView.findViewById(R.id.img_delete);
        img_rename = (TextView) popupView.findViewById(R.id.img_rename);
        img_property = (TextView) popupView.findViewById(R.id.img_property);
        img_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewForDelete();    
                popupWindow.dismiss();
                hiddenAnimation();
            }
        });
        img_rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewForReName();
                popupWindow.dismiss();
                hiddenAnimation();
            }
        });
        img_property.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is created on each press, and it must exist before
                // setViewForProperty runs, because that method calls setView on propertyDialog.
                propertyDialog =  new DmFilePropertyDialog( DmImgGalleryActivity.this );
                propertyDialog.setTitle(R.string.dm_dialog_property);
                propertyDialog.setOnKeyListener(com.brivanix.zapya.util.DialogUtils.getOnKeyListener());  
                propertyDialog.setButton(getApplicationContext().getResources().getString(R.string.dm_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK on the property dialog closes only the dialog.
                                dialog.dismiss();
                            }
                        });
                setViewForProperty();
                propertyDialog.show();
                popupWindow.dismiss();
                hiddenAnimation();
            }
        });
    }
    
    /**
     * Checks for a null adapter, a null bitmap and an already recycled bitmap, so a second call
     * does nothing.
     */
    private void  recyleBitmap(){
        if(mAdapter!=null&&mAdapter.getAllBitmaps()!=null&&!mAdapter.getAllBitmaps().isRecycled()){
            mAdapter.getAllBitmaps().recycle();
        }
        
    }

    private void shareToSns() {
        
    }

    /**
     * Forwards the launch JSON unchanged with mode 1. The outcome comes back as translate_callback
     * and is shown by mTranslateCallBackReceiver.
     */
    final void translateToUser() {
            Intent intent = new Intent();
            intent.setAction("com.brivanix.nana.action.ui.gallery.translate");
            intent.putExtra("jsonObj", jsonObj);
            intent.putExtra("mode",1);
            sendBroadcast(intent);
    }
    
    private void  throwPicToDoodle(){
        
    }
    
    /**
     * Walks the installed packages and stops at the first one whose name contains the string
     * below, so longer names that include it also count.
     */
    final boolean  isInstalled(){
        boolean  isInstalledFlag =  false;
        List<PackageInfo>pkginfo = getPackageManager().getInstalledPackages(0);
        for(int i = 0;i < pkginfo.size();i++){
            PackageInfo temp = pkginfo.get(i);
            if(temp.packageName.contains("com.brivanix.kuaiya.paintpad")){
                isInstalledFlag = true;
                break;
            }
        }
        return isInstalledFlag;
    }
    
    /**
     * The rename dialog edits only the base name. The extension is kept apart in cuttedName and
     * handed, together with the File for the item at mIndex, to RenameConfirmListener.
     */
    final void  setViewForReName(){
        File f = new File((String) pathlist.get(mIndex));
        renameView = inflater.inflate(R.layout.dm_rename, null);
        
        final EditText et = (EditText) renameView.findViewById(R.id.rename_edit);
        String oldname = (String) namelist.get(mIndex);
        String newname = "";
        newname = oldname;
        // Names longer than 254 characters are first cut to their first 253.
        if (newname.length() > 254) {
            newname = newname.substring(0, 253);

        }
        // Without a dot, the whole name is the base and cuttedName is empty.
        int end = newname.lastIndexOf('.');
        if (end < 0) {
            end = newname.length();
        }
        
        // limit input text length
        int rema = 254 - (newname.length() - end - 1);
        final String name = newname.substring(0, end);
        final String cuttedName = newname.substring(end);
        et.setText(name);
        et.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(rema)
        });
        new AlertDialog.Builder(this)
            .setMessage(R.string.dm_dialog_input)
            .setView(renameView)
            .setOnKeyListener(com.brivanix.zapya.util.DialogUtils.getOnKeyListener())  
            .setPositiveButton(R.string.dm_dialog_ok, new RenameConfirmListener(this, name, cuttedName, f))
            .setNegativeButton(R.string.dm_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            })
            .show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);        
        // Selection and focus are set after show(), so the base name is highlighted in the visible
        // field; the soft keyboard is then toggled.
        Selection.setSelection(et.getEditableText(), 0, end);
        et.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * A missing file only triggers a toast; the confirm dialog is still shown, and
     * DeleteConfirmListener receives the File for the item at mIndex.
     */
    final void setViewForDelete(){
        File f = new File((String) pathlist.get(mIndex));
        if (!f.exists()) {
            Toast.makeText(getApplicationContext(), R.string.dm_data_delete_non_exists, Toast.LENGTH_SHORT).show();
        }
        new AlertDialog.Builder(this).setMessage(R.string.dm_dialog_delete_confirm)
            .setTitle(getApplicationContext().getResources().getString(R.string.dm_dialog_delete)+" "+(String) namelist.get(mIndex))
            .setOnKeyListener(com.brivanix.zapya.util.DialogUtils.getOnKeyListener())  
            .setPositiveButton(R.string.dm_dialog_ok, new DeleteConfirmListener(this, f))
            .setNegativeButton(R.string.dm_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            })
            .show();
    }
    
    /**
     * Fills the property layout for the item at mIndex and attaches it to propertyDialog, which
     * the caller must have created first.
     */
    final void  setViewForProperty(){
        View propertyView = inflater.inflate(R.layout.dm_property, null);
        TextView nameTv = (TextView)propertyView.findViewById(R.id.name);
        TextView typeTv = (TextView)propertyView.findViewById(R.id.type);
        TextView locationTv = (TextView)propertyView.findViewById(R.id.location);
        sizeTv = (TextView)propertyView.findViewById(R.id.size);
        TextView lastModifyTv = (TextView)propertyView.findViewById(R.id.lastmodify);
        nameTv.setText((String) namelist.get(mIndex));

        typeTv.setText(getApplicationContext().getResources().getString(R.string.dm_dialog_type_image));
        locationTv.setText((String) pathlist.get(mIndex));
        //set file size
        File f = new File((String) pathlist.get(mIndex));
        // The calculating flag comes from info, which was parsed from the launch intent's JSON, so
        // it reflects that item whichever image is selected. For a file that does not exist,
        // File.length() returns 0.
        if(info.isSizeCalculating()){
            sizeTv.setText(R.string.dm_dialog_calculating);    
        }else{
            sizeTv.setText(Formatter.formatFileSize(getApplicationContext(), f.length()));
        }
        //set last modifier
        if (!f.exists()) {
            lastModifyTv.setText(R.string.dm_dialog_file_unknow);
        } else {
            // The timestamp is shown as year/month/day with a 24-hour clock, in the default time
            // zone.
            long time = f.lastModified();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            lastModifyTv.setText(dateFormat.format(new Date(time)));
        }
        
        propertyDialog.setView(propertyView);
    }
    
    /**
     * History-mode setup shows the head bar permanently, hides the translate button and titles the
     * bar with the file name after the last slash. For example, "/sdcard/DCIM/a.jpg" gives start
     * 12 and the title "a.jpg".
     */
    private void initializeComponentsForHistory(){
        popupHeadView=  findViewById(R.id.dm_img_headView);          
        popupHeadView.setVisibility(View.VISIBLE);
        
        pageCount = (TextView)popupHeadView.findViewById(R.id.img_name); 
        img_back = (Button)popupHeadView.findViewById(R.id.img_back);
        img_translate = (Button)popupHeadView.findViewById(R.id.img_translate);
        img_translate.setVisibility(View.GONE);
        img_back.setClickable(true);
        img_back.setFocusable(true);
        int  start = historyPath.substring(0, historyPath.lastIndexOf("/")).length();
        int  end = historyPath.length();
        String name = historyPath.substring(start+1, end);
        pageCount.setText(name);
        
       img_back.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
    }
    /**
     * The PopupWindow object is created once and reused, while its content view is inflated again
     * on each call. x and y come from dimension resources and place the popup over the gallery
     * with no gravity.
     */
    final void  initPopupWindow(){
        popupView  = inflater.inflate(R.layout.dm_img_more_popup, null);
        int  x =  getResources().getDimensionPixelSize(R.dimen.dm_img_gallery_popup_x);
        int  y = getResources().getDimensionPixelSize(R.dimen.dm_img_gallery_popup_y);
        if(popupWindow == null){
            popupWindow = new PopupWindow(getApplicationContext());    
        }       
     popupWindow.setTouchInterceptor(new android.view.View.OnTouchListener()
         {
           public boolean onTouch(View v, MotionEvent event)
           {
               // A touch outside the popup dismisses it, is consumed, and schedules
               // MSG_HIDE_AFTER_POPUP after delayTime.
               boolean flag = false;//触摸外部消费点击事件
             if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
             {
                 popupWindow.dismiss();
                 isPopupWindowNoShowing =true;
                 isPopupViewClick = true;
                 mHandler.sendEmptyMessageDelayed(GalleryHandler.MSG_HIDE_AFTER_POPUP, delayTime);
               flag = true;
             }
             return flag;
           }
         });          
     // With outside touches enabled, a tap outside arrives as ACTION_OUTSIDE at the interceptor
     // above. The popup is not focusable, so the Back key stays with the activity, where onKeyDown
     // closes the popup.
     popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setContentView(popupView);
        popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
        popupWindow.showAtLocation(mGallery, Gravity.NO_GRAVITY,x,y);            
        setChildPopupListener();
    }
  
    private void initWindow(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();  
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        popupHeadViewLayout = (LinearLayout) findViewById(R.id.dm_img_head_layout);
        popupFootViewLayout=(LinearLayout)findViewById(R.id.dm_img_foot_layout);
        popupHeadView= popupHeadViewLayout.findViewById(R.id.dm_img_headView);
        popupFootView = popupFootViewLayout.findViewById(R.id.dm_img_footView);
        popupHeadView.setVisibility(View.GONE);
        popupFootView.setVisibility(View.GONE);
    }

    
    private  void   setTouching(boolean touching){
        this.touching = touching;
    }

    /**
     * Toggles only the head and foot bar controls; the popup's actions are not affected.
     */
    final void  allowClick(boolean flag){
        img_back.setClickable(flag);
        img_back.setFocusable(flag);
        img_translate.setClickable(flag);
        img_translate.setFocusable(flag);
        img_share.setClickable(flag);
        img_share.setFocusable(flag);
        img_throwPaper.setClickable(flag);
        img_throwPaper.setFocusable(flag);
        img_more.setClickable(flag);
        img_more.setFocusable(flag);
    }

    /**
     * The head bar slides in from 0.7 of its own height above, and the foot bar from 0.7 below,
     * over 200 ms. Click listeners are reattached each time the bars are shown. isClicking is
     * cleared so the next item click sends MSG_HIDE_BARS instead of zooming.
     */
    final void  showAnimation(int index,boolean isShow){
        if(isShow){
            TranslateAnimation  anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,-0.7f, Animation.RELATIVE_TO_SELF,0.0f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(200);
            anim.setFillAfter(true);
            TranslateAnimation  anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,0.7f, Animation.RELATIVE_TO_SELF,0.0f);
            anim2.setInterpolator(new LinearInterpolator());
            anim2.setDuration(200);
            anim2.setFillAfter(true);

            // The views are made VISIBLE right after their slide starts, and fillAfter holds them
            // at their end position once the 200 ms run finishes.
            popupHeadView.startAnimation(anim);
            popupFootView.startAnimation(anim2);
            popupHeadView.setVisibility(View.VISIBLE);
            popupFootView.setVisibility(View.VISIBLE);
            
            allowClick(true);//layout显示，可点击事件
            
            setParentPopupListener();

            isClicking =false;
            isHiddenFlag=true;
            isPopupWindowNoShowing=true;
            }
        }

    /**
     * Runs only when popupUpFlag and popupDownFlag are both set. The head bar slides up by its
     * full height and the foot bar slides down, each over 200 ms.
     */
    final void  hiddenAnimation(){
        if(popupUpFlag && popupDownFlag) {
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-1.0f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(200);
            anim.setFillAfter(true);
            TranslateAnimation  anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,1.0f);
            anim2.setInterpolator(new LinearInterpolator());
            anim2.setDuration(200);
            anim2.setFillAfter(true);
            
            // fillAfter keeps the bars off screen until the runnable posted for 250 ms, just after
            // the 200 ms slide ends, sets them GONE. That runnable also disables their controls
            // and sets isClicking so taps act on the image again.
            popupHeadView.startAnimation(anim);
            popupFootView.startAnimation(anim2);
            //延迟exe animation play
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupHeadView.setVisibility(View.GONE);
                    popupFootView.setVisibility(View.GONE);
                    allowClick(false);//layout隐藏，不能点击
                     isHiddenFlag = false;
                     isClicking =true;
                     isPopupWindowNoShowing =true;
                }
            }, 250);
            
        }
    }
    /*
     * 在监听事件中根据历史状态，以决定是否需要更新视图
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
        long id) {     
        // In history mode only the shown view changes; the title, index and zoom state are not
        // updated.
        if(historyFlag!=null&&historyFlag.equals("history")){
            DmFlowImageView  flowImageview = mAdapter.getItem(position);
            mGallery.setView(flowImageview);
        }else{
            if(titleTypeList.get(position).equals("1")){//camera title
                pageCount.setText(getApplicationContext().getResources().getString(R.string.dm_img_title_type_camera)
                        + " (" + String.valueOf(position + 1) + "/" + String.valueOf(pathlist.size()) + ")");
            }else{
                pageCount.setText(getApplicationContext().getResources().getString(R.string.dm_img_renam_type_image)
                        + " (" + String.valueOf(position + 1) + "/" + String.valueOf(pathlist.size()) + ")"); 
            }
            DmFlowImageView   flowImageview = mAdapter.getItem(position);
            mGallery.setView(flowImageview);
            // mIndex is what the delete, rename and property actions read, so it must track the
            // selection.
            this.mIndex = position;
            mGallery.requestFocus();
            
            // Resetting the pinch state means a newly selected image starts at scale 1 and needs a
            // fresh two-finger gesture to zoom.
            currentScale = 1.0f;
            isScale = false;beforeLenght = 0.0f;afterLenght =0.0f;  //  重置双触放大标志位           
        }  
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
      // isClicking is true while the bars are hidden. In that case a tap redraws the tapped image,
      // and position 0 also calls increaseScale. While the bars are shown, a tap sends
      // MSG_HIDE_BARS instead.
      if(isClicking){
          // The redraw is posted to mHandler instead of being done inside the click callback.
          mHandler.post(new Runnable(){
              @Override
              public void run() {
                  DmFlowImageView     flowImageview  = mAdapter.getItem(position);
                  mGallery.setView(flowImageview);
                  flowImageview.getCurrentImageView().invalidate();
                  if(position==0){
                      DmFlowImageView.increaseScale();
                  }
              }

          });
      }else{
         mHandler.sendEmptyMessage(GalleryHandler.MSG_HIDE_BARS);
      }
    }

    /**
     * Straight-line spacing between pointers 0 and 1, so two pointers must be down; that holds on
     * ACTION_POINTER_DOWN and on moves while isScale is set. For example, (0,0) and (30,40) give
     * 50.
     */
    private  float  distance(MotionEvent event){
       float  x =  event.getX(0) - event.getX(1);
       float  y = event.getY(0) - event.getY(1);
       return (float) Math.sqrt(x*x + y*y);              
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index, so a second finger's down and up events match the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            beforeLenght = distance(event);
            if(beforeLenght > 5.0f){
                isScale = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if(isScale){
                afterLenght = distance(event);
                //过滤无效的move，(避免滑动不灵敏)
                if(afterLenght < 5.0f){
                    return false;
                }
                // beforeLenght advances only when a step is applied, so small moves add up.
                // Starting at 100 px, a move to 103 changes nothing, while a move to 185.4 gives
                // gap 85.4, fGap 0.1, currentScale 1.1 and a 528 by 939 selected view.
                float gapLenght = afterLenght -beforeLenght;
                float fGap = 0;
                if(gapLenght !=0){
                    if(Math.abs(gapLenght) > 5.0f){
                        fGap = gapLenght / 854;
                        Animation  anim = new ScaleAnimation(currentScale,currentScale + fGap ,currentScale
                                ,currentScale + fGap, Animation.RELATIVE_TO_SELF
                                ,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        anim.setFillEnabled(true);
                        currentScale += fGap;
                        // The zoom takes effect by replacing the selected view's layout params
                        // with the base size times currentScale.
                        mGallery.getSelectedView().setLayoutParams(
                                new Gallery.LayoutParams((int)(480f * currentScale),(int)(854f * currentScale)));
                        beforeLenght = afterLenght;
                    }
                    // Any non-zero change is consumed, even one too small to apply; only a zero
                    // change falls through and returns false.
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting either finger ends the pinch, but currentScale is kept until another item is
            // selected.
            isScale = false;
            break;
          
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is checked in order. History mode finishes at once. If the bars are not both
        // visible, the activity finishes. Otherwise an open popup is closed first, and only a Back
        // with no popup up hides the bars.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(historyFlag!=null&&historyFlag.equals("history")){
                finish();
                return false;
            }else
                if(!(popupFootView.isShown() && popupHeadView.isShown())) {
                    finish();
                    return true;
                }
                else if(popupWindow != null && popupWindow.isShowing()){
                        // Same handling as a tap outside the popup: close it and schedule
                        // MSG_HIDE_AFTER_POPUP after delayTime.
                        popupWindow.dismiss();                      
                        isPopupWindowNoShowing = true;
                        isPopupViewClick = true;
                        mHandler.sendEmptyMessageDelayed(GalleryHandler.MSG_HIDE_AFTER_POPUP, delayTime);
                        return true;
                }else{
                      hiddenAnimation();
                      isHiddenFlag = false;
                      isPopupWindowNoShowing = true;
                      return true;
                }
        }
        return false;
  }  
    
    @Override
    public void touchDown() {
        // History mode keeps its bar fixed, so its touches schedule nothing.
        if(historyFlag!=null&&historyFlag.equals("history")){
            //nothing to do...
        }else{
            touching = mGallery.isTouching();
            // Touching cancels pending MSG_HIDE_BARS and MSG_HIDE_AFTER_POPUP. touchUp reschedules
            // them, so they fire only delayTime (5000 ms) after the last touch ends.
            mHandler.removeMessages(GalleryHandler.MSG_HIDE_BARS);
            if(isPopupViewClick){
                mHandler.removeMessages(GalleryHandler.MSG_HIDE_AFTER_POPUP);
            } 
        }
    }

    @Override
    public void touchUp() {
        if (historyFlag != null && historyFlag.equals("history")) {
            // nothing to do...
        } else {
            touching = mGallery.isTouching();
            // Re-enables setParentPopupListener, which will2Touch turned off.
            headViewFlag = true;
            mHandler.sendEmptyMessageDelayed(GalleryHandler.MSG_HIDE_BARS, delayTime);
            // MSG_HIDE_AFTER_POPUP is rescheduled only after a popup has been dismissed, as
            // recorded by isPopupViewClick.
            if (isPopupViewClick) {
                mHandler.sendEmptyMessageDelayed(GalleryHandler.MSG_HIDE_AFTER_POPUP, delayTime);
            }
        }
    }    

    @Override
    public void will2Touch() {
        // Clears headViewFlag, so setParentPopupListener skips its work until touchUp sets the
        // flag again.
        headViewFlag =  false;
        
    }
   
    private  BroadcastReceiver mTranslateCallBackReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Reacts only to actions ending with the translate_callback string. Status 200 and
            // status 400 both toast the description, while a missing status reads as -100 and
            // shows nothing.
            String action = intent.getAction();
                if (action.endsWith("com.brivanix.nana.action.ui.gallery.translate_callback")) {
                int status = intent.getIntExtra("status", -100);
                String description = intent.getStringExtra("description");
                if (status == 200) {
                    toast(description); 
                }
                if (status == 400) {
                    toast(description);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only delegates to the base activity.
      super.onActivityResult(requestCode, resultCode, data);
    }
    
}
