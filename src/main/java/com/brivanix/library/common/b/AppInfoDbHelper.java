/*
 * Wraps a SQLite table of package names behind a lazily created singleton built from GlobalState's
 * context, so GlobalState.initialize must run first. Insert, delete and query all go through the
 * singleton's database and keep it in one static field, which close then closes. getPackages adds
 * each row to a static map that is never cleared, so names read earlier stay in later results.
 */
package com.brivanix.library.common.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivanix.library.common.a.GlobalState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppInfoDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "Appinfos.db";
	private static final int DB_VERSION = 1;
	private static AppInfoDbHelper instance;
	private static SQLiteDatabase writableDb;
	private static Map<String, Integer> packageCache = Collections.synchronizedMap(new HashMap<String,Integer>());
	public static String TABLE_NAME = "Appinfos";
	public static String COLUMN_PKG_NAME = "pkgName";
	public String COLUMN_ID = "AppID";
	public static int PRESENT_VALUE = 1;

	public AppInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public AppInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		this(context, name, factory, DB_VERSION);
	}

	public AppInfoDbHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " int identity(1,1)," + COLUMN_PKG_NAME
				+ " Varchar(50))");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion){
		// Upgrading drops the table and recreates it, discarding every stored package name.
		db.execSQL("Drop Table if Exists "+TABLE_NAME);
		onCreate(db);
	}
	public static AppInfoDbHelper getInstance(){
		synchronized(AppInfoDbHelper.class){
			if(instance==null){
				instance = new AppInfoDbHelper(GlobalState.getContext());
			}
			return instance;
		}
	}
	
	public boolean insertPackage(String packageName){
		writableDb = instance.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PKG_NAME, packageName);
		// SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
		// counts as success.
		return writableDb.insert(TABLE_NAME, null, values)>0?true:false;
	}
	
	public boolean deletePackage(String packageName){
		writableDb = instance.getWritableDatabase();
		String whereClause = COLUMN_PKG_NAME+" = ?";
		String[] whereArgs = {packageName};
		// Removes every row with that name and reports true when at least one was removed.
		return writableDb.delete(TABLE_NAME, whereClause, whereArgs)>0?true:false;
	}
	
	public Map<String, Integer> getPackages(){
		writableDb = instance.getReadableDatabase();
		// Rows are read in id-column order; when several rows hold the same name, the map keeps
		// one entry.
		Cursor cursor = writableDb.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
		if(cursor==null)
			return packageCache;
		try{
			while(cursor.moveToNext()){
				String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PKG_NAME));
				packageCache.put(packageName,PRESENT_VALUE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return packageCache;
	}
	
	@Override
	public void close(){
		// Requires an earlier insert, delete or query call, because writableDb is only assigned
		// there.
		writableDb.close();
	}
}
