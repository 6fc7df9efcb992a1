/*
 * Shows the hot feed list one day per page: each page from the server gets a date row (a DmFeed of
 * type 6) in front before the base class handles it. A fixed banner image is added above the list
 * as a header, HotAdapter draws the rows, and setNoMoreData is overridden so the end-of-data check
 * in setData does not turn off load-more.
 */
package com.brivanix.zapya.fragment;

import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;

import com.brivanix.library.manager.FeedManager.FeedData;
import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.FeedAdapter;
import com.brivanix.zapya.adapter.HotAdapter;
import com.google.volley.toolbox.NetworkImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HotFragment extends FeedBaseFrament {

	@Override
	protected void initListView() {
		 NetworkImageView header = new NetworkImageView(getActivity());
		 header.setScaleType(ScaleType.FIT_XY);
		 // Banner height is fixed at 130 pixels, full list width.
		 android.widget.AbsListView.LayoutParams lp=new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 130);
		 lp.width=LayoutParams.MATCH_PARENT;
		 lp.height=130;
		 header.setLayoutParams(lp);
		header.setImageUrl("http://feed.example/activity/banner/images/2013-11-09-index.png");
		mListView.addHeaderView(header);
	}
	@Override
	protected FeedAdapter getAdapter() {
		 return new HotAdapter(getActivity(), 0,TYPE_HOT);
	}
	
	@Override
	protected void setNoMoreData() {
		// ignore load more
	}
	@Override
	public void setData(FeedData data,boolean isRefresh,boolean isSoftError) {
		 // date header row placed before the day's feeds
		 DmFeed nt=new DmFeed();
		 nt.type=6;
		 if(isRefresh){
			 // A refresh labels the row with the hot-today text followed by today's date.
			 nt.childName=getString(R.string.date_today_hot)+getDateLabel(System.currentTimeMillis());
		 }else{
			 // A load-more labels the row with midnight of today moved by mOffset + 1 days; after
			 // the first refresh mOffset is -2, so the label is yesterday.
			 Calendar c=Calendar.getInstance();
			 c.setTimeInMillis(System.currentTimeMillis());
			 beginningOfDay(c);
			 nt.childName = getDateLabel(c.getTimeInMillis());
		 }
		 // An empty page gets no date row, so the base class still sees it as empty.
		 if(!data.list.isEmpty()){
			 data.list.add(0, nt);
		 }
		 super.setData(data, isRefresh, isSoftError);
	}
	public String getDateLabel(long time){
    	Date backupDate = new Date(time);
    	// Both Chinese locales use the date pattern from resources; every other locale uses the
    	// default-locale date format.
    	if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)||Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)){
    		SimpleDateFormat smf = new SimpleDateFormat(getString(R.string.date_format));
    		return smf.format(backupDate);
    	}
    	DateFormat df = DateFormat.getDateInstance();
    	return df.format(backupDate);
    }
	private void beginningOfDay(Calendar cal){
	     cal.set(Calendar.HOUR_OF_DAY, 0);
	     cal.set(Calendar.MINUTE, 0);
	     cal.set(Calendar.SECOND, 0);
	     cal.set(Calendar.MILLISECOND, 0);
	     // mOffset here is the cursor already used for this page, before setData decrements it.
	     cal.add(Calendar.DAY_OF_MONTH, (mOffset+1));
	}
	
}
