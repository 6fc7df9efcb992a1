/*
 * Shows the cities of one province, read from a local SQLite database and sorted by pinyin, and
 * reports the city the user taps. onCreate reads provinceId and provinceName from the launching
 * intent. For province 0 it first runs checkBj, then starts CityLoadTask, which loads names
 * through getCitSet, trims them with getSplit, may append two names, sorts them and gives them to
 * MyCityAdapter. checkBj runs on the main thread before the task starts, so isNeedAdd is already
 * set when doInBackground reads it. A tap broadcasts the province and city, sets a result for the
 * caller and finishes.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.common.util.StorageUtil;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.util.PinyinConverter;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UserCityActivity extends DmBaseActivity {
	public final static String DBNAME = "user_address.db";
	/**
	 * Shared by every getCitSet call and cleared at its start, so a list returned earlier is
	 * emptied and refilled by the next call.
	 */
	private List citset = new ArrayList();
	private int provinceId;
	private String provinceName;
	/**
	 * Only checkBj sets this, and checkBj only runs for province 0.
	 */
	private boolean isNeedAdd = false;
	/**
	 * Built on the task's worker thread and also handed to the adapter, so a list position here
	 * matches a row position in onItemClicked.
	 */
	private List splitCityList;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_city);
		// A missing extra gives -1, which then becomes the province_id matched in the query.
		provinceId = getIntent().getIntExtra("provinceId", -1);
		provinceName = getIntent().getStringExtra("provinceName");
		mListView = (ListView) findViewById(R.id.city_list);
		((ImageView) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		if (provinceId == 0) {
			checkBj(0);
		}
		new CityLoadTask().execute(new Integer[]{Integer.valueOf(provinceId)});
	}

	public List getCitSet(int provinceId) {
		citset.clear();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtil.getDataDir(getApplicationContext()), "user_address.db"), null);
		// provinceId is an int joined into the selection, so the query returns every column of
		// each row with that province id, in no set order.
		Cursor cursor = db.query("citys", null, "province_id=" + provinceId,
				null, null, null, null);
		while (cursor.moveToNext()) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the table has no name
			// column.
			String cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			citset.add(cityName);
		}
		cursor.close();
		db.close();
		return citset;
	}

	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			UserCityActivity.this.onItemClicked(adapterView, view, position, id);
		}
	};

	public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
		Intent  intent = new Intent("com.brivanix.update.address.action");
		intent.putExtra("newAddress", provinceName);
		// position indexes splitCityList, the same sorted list the adapter shows.
		intent.putExtra("newCity", (String)splitCityList.get(position));
		sendBroadcast(intent);
		// The caller checks CITY_RESULT with the isSelect flag.
		setResult(UserProvinceActivity.CITY_RESULT, new Intent().putExtra("isSelect", true));
		finish();
	}

	/**
	 * Sets isNeedAdd when either city name is missing from the province's rows, so the load task
	 * then appends whichever names the split list lacks before sorting.
	 */
	private void checkBj(int provinceId) {
		List cities = getCitSet(provinceId);
		if ((!cities.contains(getString(R.string.user_profile_city_dc)))
				|| (!cities.contains(getString(R.string.user_profile_city_xc)))) {
			isNeedAdd = true;
		}
	}

	/**
	 * citylist must hold at least one entry, because get(0) throws on an empty list.
	 */
	public List getSplit(List citylist) {
		List cityList = new ArrayList();
		String firstName = (String) citylist.get(0);
		if ((firstName.equals(getString(R.string.user_address_beijing)))
				|| (firstName.equals(getString(R.string.user_address_tianjin)))
				|| (firstName.equals(getString(R.string.user_address_shanghai)))
				|| (firstName.equals(getString(R.string.user_address_chongqing)))
				|| (firstName.equals(getString(R.string.user_address_xianggang)))
				|| (firstName.equals(getString(R.string.user_address_aomen)))) {  //根据第一个字段判断
			//取第一个字段的长度加上.作为分割
			for (int j=1; j<citylist.size();j++) {
				// For a first name of length 2, the entry "ab.cd" becomes "cd". Each later entry
				// loses length + 1 leading characters whatever its prefix, and an entry shorter
				// than that throws.
				int length = firstName.length();
				cityList.add(((String) citylist.get(j)).substring(length + 1));
			}
		} else {
			//否则只添加不含.的条目
			for (int i=0; i<citylist.size();i++){
				// Outside the six listed names, entries holding a dot are dropped and all others
				// are kept unchanged.
				if (!((String) citylist.get(i)).contains(".")){
					cityList.add((String) citylist.get(i));
				}
			}
		}
		return cityList;
	}

	final class CityLoadTask extends AsyncTask {
		CityLoadTask() {
			super();
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// The Integer[] passed to execute arrives as the varargs array itself, so this cast
			// holds.
			int provinceId = ((Integer[]) params)[0];
			List cityList = getCitSet(provinceId);
			splitCityList = getSplit(cityList);
			// Each name is added only when absent, so the list never gets a second copy of either
			// one.
			if (isNeedAdd) {
				if (!splitCityList.contains(getString(R.string.user_profile_city_dc)))
					splitCityList.add(getString(R.string.user_profile_city_dc));
				if (!splitCityList.contains(getString(R.string.user_profile_city_xc)))
					splitCityList.add(getString(R.string.user_profile_city_xc));
			}
			// Sorting comes after the additions, so appended names land in pinyin order with the
			// rest.
			Collections.sort(splitCityList, new CityNameComparator());
			return splitCityList;
		}

		@Override
		protected final void onPostExecute(Object model) {
			List list = (List) model;
			super.onPostExecute(list);
			if (list != null) {
				// The adapter keeps the list reference it is given and does not copy it.
				MyCityAdapter myAdapter = new MyCityAdapter(getApplicationContext(), list);
				mListView.setAdapter(myAdapter);
				mListView.setOnItemClickListener(mOnClickListener);
				String result = "result" + list.toString();
			}
		}
	}

	class MyCityAdapter extends BaseAdapter {
		private List cities;
		private LayoutInflater mInflater;

		public MyCityAdapter(Context context, List cityList) {
			super();
			cities = cityList;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CityViewHolder holder;

			// A recycled row already carries its holder in its tag, so findViewById runs only when
			// a row is first inflated.
			if (view == null) {
				view = mInflater.inflate(R.layout.user_city_item, null);
				holder = new CityViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.city_text);
				view.setTag(holder);
			} else {
				holder = (CityViewHolder) view.getTag();
			}
			holder.textView.setText((CharSequence) cities.get(position));
			return view;
		}

		final class CityViewHolder {
			TextView textView;
		}
	}

	final class CityNameComparator implements Comparator {
		@Override
		public final int compare(Object oa, Object ob) {
			String a = (String) oa;
			String b = (String) ob;
			// A new Chinese-locale Collator is obtained on every comparison.
			Collator c = Collator.getInstance(Locale.CHINA);
			// Orders by the PinyinConverter keys under a Chinese-locale Collator; names with
			// equal keys compare as 0.
			if (c.compare(PinyinConverter.toPinyinSafe(a), PinyinConverter.toPinyinSafe(b)) < 0)
				return -1;
			// Both pinyin keys are computed again here rather than reused from the first
			// comparison.
			if (c.compare(PinyinConverter.toPinyinSafe(a), PinyinConverter.toPinyinSafe(b)) > 0)
				return 1;
			return 0;
		}
	}

}
