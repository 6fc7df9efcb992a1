/*
 * Lists province names read from an SQLite file that is shipped in assets and copied into the
 * app's data directory when it is not already there, plus one extra final row for overseas.
 * onCreate either starts LoadProvincesTask directly or first starts CopyDatabaseThread. getProSet
 * fills provinceList from the "provinces" table, and proSet holds the list shown to the user.
 * Tapping a province maps its position to a numeric id and opens UserCityActivity for a result;
 * tapping the extra row broadcasts the overseas address and closes. ProvinceComparator orders
 * names by their pinyin.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.StorageUtil;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.util.PinyinConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UserProvinceActivity extends DmBaseActivity implements View.OnClickListener {
	
	/**
	 * CITY_REQUEST is passed to startActivityForResult, and CITY_RESULT is the result code
	 * onActivityResult accepts from the city screen.
	 */
	public static final int CITY_REQUEST = 887;
	public static final int CITY_RESULT = 778;
	/** 数据库名称 **/
	public static final String DBNAME = "user_address.db";
	/** ListView 视图 **/
	ListView mProvinceList;
	/** 保存数据库的省数据 **/
	private List provinceList = new ArrayList();
	/** 排序省列表 **/
	List proSet;
	final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onItemClicked(parent, view, position, id);
		}
	};
	private ImageView mBackView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_province);
		mProvinceList = (ListView) findViewById(R.id.province_list);
		mBackView = (ImageView) findViewById(R.id.back);
		mBackView.setOnClickListener(this);
		
		/** 判断是否存在，否，开异步复制，是，开异步查询**/
		if (isExist()) {
			startGetDataTask();
		} else {
			Thread copyDB = new CopyDatabaseThread(this);
			copyDB.start();
		}

	}

	/** 查询数据库是否存在 **/
	private boolean isExist() {
		File dataBase = new File(StorageUtil.getDataDir(getApplicationContext()),
				DBNAME);
		return dataBase.exists();
	}

	/** 创建文件 */
	private void createFile() {
		// mkdir creates only the last directory level, so the parent of the data directory must
		// already exist.
		File file = new File(StorageUtil.getDataDir(getApplicationContext()));
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/** 复制数据 **/
	public boolean copyDataBase() {

		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		boolean result = false;
		createFile();
		try {
			// 打开assets目录下的db文件
			inputStream = this.getApplicationContext().getResources()
					.getAssets().open("user_address.db");
			// 创建数据文件
			File file = new File(StorageUtil.getDataDir(getApplicationContext()),
					DBNAME);
			// 打开文件输出流
			outputStream = new FileOutputStream(file);

			// Each pass writes only the length bytes actually read, so a short final read does not
			// write stale buffer contents.
			byte[] buffer = new byte[inputStream.available()];
			// 每次读取的字节长度，buffer.length是一个标准
			int length;
			// 开始读取数据
			while ((length = inputStream.read(buffer)) != -1) {
				// 将读取的数据写入到文件
				outputStream.write(buffer, 0, length);
			}

			// Reached only when every read and write succeeded; any exception leaves result false
			// after being logged.
			result = true;
		} catch (Exception e) {
			DmLog.d("wdp", "copyDataBase:" + e.toString());
		} finally {
			// 关闭流文件
			try {
				// Each stream is closed in its own try, so a failure closing the output still lets
				// the input close.
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 获得数据库省列表 **/
	public List getProSet() {
		File dataBase = new File(StorageUtil.getDataDir(getApplicationContext()),
				DBNAME);
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// 打开数据库
			database = SQLiteDatabase.openOrCreateDatabase(dataBase, null);
			// 查询结果集，取得所有省信息
			cursor = database.query("provinces", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				// 获得省名
				String proName = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				// 添加进List保存
				provinceList.add(proName);
			}
		} catch (Exception e) {
			DmLog.d("wdp", "getProSet():" + e.toString());
		} finally {
			// 关闭DB连接
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return provinceList;
	}

	/** 执行数据库查询异步 **/
	final void startGetDataTask() {
		new LoadProvincesTask(this).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			finish();
		}
	}

	/** ListView监听 **/
	public void onItemClicked(AdapterView parent, View view, int position,
			long id) {
		// The adapter reports one more row than there are provinces, so this position is the
		// overseas row. With 34 provinces, positions 0 to 33 are provinces and 34 is overseas.
		if (position == provinceList.size()) {
			Intent intent = new Intent("com.brivanix.update.address.action");
			intent.putExtra(
					"newAddress",
					getApplicationContext().getResources().getString(
							R.string.user_address_overseas));
			intent.putExtra("isLast", true);
			this.sendBroadcast(intent);
			finish();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					UserCityActivity.class);
			int provinceId = -1;
			// The id is chosen by list position alone, so it only lines up with the order proSet
			// is in. The cases cover positions 0 to 33, and any other position leaves -1, so no id
			// extra is sent.
			switch (position) {
			case 0:
				provinceId = 21;
				break;
			case 1:
				provinceId = 32;
				break;
			case 2:
				provinceId = 0;
				break;
			case 3:
				provinceId = 22;
				break;
			case 4:
				provinceId = 27;
				break;
			case 5:
				provinceId = 15;
				break;
			case 6:
				provinceId = 29;
				break;
			case 7:
				provinceId = 25;
				break;
			case 8:
				provinceId = 8;
				break;
			case 9:
				provinceId = 19;
				break;
			case 10:
				provinceId = 4;
				break;
			case 11:
				provinceId = 17;
				break;
			case 12:
				provinceId = 24;
				break;
			case 13:
				provinceId = 30;
				break;
			case 14:
				provinceId = 5;
				break;
			case 15:
				provinceId = 18;
				break;
			case 16:
				provinceId = 23;
				break;
			case 17:
				provinceId = 6;
				break;
			case 18:
				provinceId = 7;
				break;
			case 19:
				provinceId = 16;
				break;
			case 20:
				provinceId = 14;
				break;
			case 21:
				provinceId = 26;
				break;
			case 22:
				provinceId = 11;
				break;
			case 23:
				provinceId = 1;
				break;
			case 24:
				provinceId = 9;
				break;
			case 25:
				provinceId = 10;
				break;
			case 26:
				provinceId = 2;
				break;
			case 27:
				provinceId = 33;
				break;
			case 28:
				provinceId = 31;
				break;
			case 29:
				provinceId = 12;
				break;
			case 30:
				provinceId = 13;
				break;
			case 31:
				provinceId = 28;
				break;
			case 32:
				provinceId = 20;
				break;
			case 33:
				provinceId = 3;
				break;
			}
			if (provinceId != -1) {
				intent.putExtra("provinceId", provinceId);
			}
			// The row's name is taken from proSet, but the overseas check above uses provinceList,
			// so both lists must have the same length.
			intent.putExtra("provinceName", (String)proSet.get(position));
			startActivityForResult(intent, CITY_REQUEST);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Closing here as well when the city screen reports a selection means both screens go away
		// together.
		if (requestCode == CITY_REQUEST && resultCode ==CITY_RESULT) {
			boolean isSelect = intent.getBooleanExtra("isSelect", false);
			if(isSelect){
				finish();
			}
		}
	}

	/** ListView适配器 **/
	class MyProvinceAdapter extends BaseAdapter {
		// 定义Context
		private Context context;
		// 列表项的集合
		private List provinces;
		// LayoutInflater
		private LayoutInflater mInflater;

		private static final int TYPE_GROUP = 0;
		private static final int TYPE_OTHER = 1;
		private static final int TYPE_MAX_COUNT = TYPE_OTHER + 1;

		public MyProvinceAdapter(Context context, List provinces) {
			this.context = context;
			this.provinces = provinces;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The extra row is the overseas entry; getItem must not be called for it, because that
			// position is past the end of provinces.
			return provinces.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/** 判断是否是最后一项 **/
		public boolean isLastItem(int position) {
			return provinces.size() == position;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep the overseas row, whose icon is set GONE, from being recycled
			// into a province row, which never restores icon visibility.
			return isLastItem(position) ? TYPE_OTHER : TYPE_GROUP;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_address_item,
						null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.address_text);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.address_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == TYPE_GROUP) {
				String pro = (String) provinces.get(position);
				holder.label.setText(pro);
				holder.icon.setImageResource(R.drawable.zapya_profile_arrow_right_gray);
			}
			if (type == TYPE_OTHER) {
				holder.label.setText(context.getResources().getString(R.string.user_address_overseas));
				holder.icon.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the label and icon lookups on the row view so recycled rows skip findViewById.
		 */
		final class ViewHolder {
			TextView label;
			ImageView icon;
		}

	}

	/** 排序 **/
	final class ProvinceComparator implements Comparator {
		@Override
		public final int compare(Object lhs, Object rhs) {
			String lhsString = (String) lhs;
			String rhsString = (String) rhs;
			@SuppressWarnings("unchecked")
			int ret = Collator.getInstance(Locale.CHINA).compare(PinyinConverter.toPinyinSegmented(lhsString),
					PinyinConverter.toPinyinSegmented(rhsString));
			// Clamps the collator result to -1, 0 or 1; for example, a result of 7 becomes 1.
			return ret < 0 ? -1 : ret > 0 ? 1 : 0;
		}
	}
}
