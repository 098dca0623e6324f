/*
 * Keeps the app's local SQLite database in one shared instance with three tables: mobi_cash rows,
 * installed package names and stored chat messages. Every accessor takes its handle through a
 * counter-based open/close pair, so nested users share one connection and only the last close
 * really closes it. The installed-package table is filled once from PackageManager, either on the
 * caller's thread or through a background AsyncTask. After that it is checked or extended one
 * package at a time. select() turns the rows of any table into Bundles keyed by column name.
 */
package com.ha.mobi.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.data.ChattingMessageData;
import com.ha.mobi.data.MobiData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalDBManager extends SQLiteOpenHelper {

	private static final String TAG = "LocalDBManager";

	public static final String TABLE_CASH = "mobi_cash";

	public static final String TABLE_CHATTING = "mobi_chatting";

	public static final String TABLE_INSTALLED_PACKAGE = "mobi_installed_package";

	private SQLiteDatabase mWritableDatabase;
	private SQLiteDatabase mReadableDatabase;
	/**
	 * Count how many callers currently hold each handle. A handle is opened when its count goes
	 * from 0 to 1 and closed when it returns to 0.
	 */
	private AtomicInteger mWritableOpenCounter = new AtomicInteger();
	private AtomicInteger mReadableOpenCounter = new AtomicInteger();

	private LocalDBManager(Context context, String DATABASE_FILE_NAME,
			SQLiteDatabase.CursorFactory factory, int DATABASE_VERSION) {
		super(context, DATABASE_FILE_NAME, factory, DATABASE_VERSION);
	}

	private static volatile LocalDBManager instance = null;

	/**
	 * Double-checked locking over the volatile field creates a single instance; the Context from
	 * the first call is the one passed to the helper.
	 */
	public static LocalDBManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LocalDBManager.class) {
				if (instance == null) {
					instance = new LocalDBManager(context);
				}
			}
		}
		return instance;
	}

	private LocalDBManager(Context context) {
		this(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		// Column order matters here, because loadChatting reads the chat columns by position 0 to
		// 4.
		db.execSQL("create table " + TABLE_CASH
				+ "(idx text, name text,url text,img text,cache text,"
				+ "right_action text,right_icon text,right_text text,"
				+ "left_action text,left_icon text,left_text text,"
				+ "package_name text,priority integer,visible_rule text,visible text)");
		db.execSQL("create table " + TABLE_INSTALLED_PACKAGE
				+ "(package text )");
		db.execSQL("create table " + TABLE_CHATTING
				+ "(userid text, usernick text, contents text, type integer, reg_date text )");
	}

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	public static final int DATABASE_VERSION = 10;

	public static final String DATABASE_FILE_NAME = "MobiDB.db";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops all three tables and recreates them empty, discarding cached rows,
		// chat history and the package list. The package list is then refilled on the next init
		// call, because an empty table counts as uninitialized.
		db.execSQL("drop table if exists " + TABLE_CASH+ "");
		db.execSQL("drop table if exists " + TABLE_INSTALLED_PACKAGE);
		db.execSQL("drop table if exists " + TABLE_CHATTING);
		onCreate(db);
	}

	/**
	 * DB 초기화 유무 확인용으로만 사용 함.
	 */
	public synchronized boolean hasInitializedInstalledPackageDB() {
			// Any row at all counts as initialized; the content is not checked.
			SQLiteDatabase db = openReadableDatabase();
			// sql 쿼리 문장
			String sql = "select * from " + TABLE_INSTALLED_PACKAGE;
			Cursor cursor = db.rawQuery(sql, null); // 커서 객체 얻기

			int cnt = cursor.getCount();
			// 커서 닫기
			cursor.close();
			closeReadableDatabase();
			return cnt > 0 ? true : false;
	}

	private synchronized void insertAllInstalledPackage(
			List<PackageInfo> installedPackageList) {
			SQLiteDatabase db = openWriteableDatabase();
			try {
				// All inserts share one transaction. If any insert throws, the catch skips
				// setTransactionSuccessful and endTransaction rolls back every row, leaving the
				// table empty and still uninitialized.
				db.beginTransaction();
				// One package name is skipped here and in insertInstalledPackage, so it never
				// counts as installed.
				for (int i = 0; i < installedPackageList.size(); i++) {
					ContentValues value = new ContentValues();
					// 이 패키지는 설치 목록에서 제외한다.
					if(!"ts.u.randomnumbermachine".equals(installedPackageList.get(i).packageName)){
						value.put("package",
								installedPackageList.get(i).packageName);
						db.insert("mobi_installed_package", null, value);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			// Pairs with the open above; without it the counter would stay above zero and the
			// handle would never close.
			closeWriteableDatabase();
	}

	/**
	 * Null or empty names and the excluded package are ignored. Duplicates are not checked, so a
	 * name can appear in more than one row.
	 */
	public synchronized void insertInstalledPackage(String packageName) {
		if(!TextUtils.isEmpty(packageName)){
			// 이 패키지는 설치 목록에서 제외한다.
			if(!"ts.u.randomnumbermachine".equals(packageName)){
				SQLiteDatabase db = openWriteableDatabase();
				ContentValues value = new ContentValues();
				value.put("package", packageName);
				db.insert("mobi_installed_package", null, value);
				closeWriteableDatabase();
			}
		}
	}

	/**
	 * Ignores context and delegates to the one-argument form.
	 */
	@Deprecated
	public synchronized boolean isInstalledPackage(Context context,
			String packageName) {
		return isInstalledPackage(packageName);
	}

	/**
	 * Returns false for a null or empty name without opening the database. Otherwise it returns
	 * true when at least one row matches the name, which is passed as a bound parameter.
	 */
	public synchronized boolean isInstalledPackage(String packageName) {
		boolean isInstalledPackage = false;

		if (!TextUtils.isEmpty(packageName)) {
				SQLiteDatabase db = openReadableDatabase();
				String sql = "select * from mobi_installed_package where "
						+ "package = ?";
				Cursor cursor = db.rawQuery(sql, new String[] { packageName }); // 커서 객체 얻기
				int cnt = cursor.getCount();
				cursor.close();
				closeReadableDatabase();
				isInstalledPackage = cnt > 0 ? true : false;

			Log.e(TAG, "packageName : " + packageName + " is installed : "
					+ isInstalledPackage);
		}

		return isInstalledPackage;
	}

	public synchronized void deleteAllChatting() {
		SQLiteDatabase db = openWriteableDatabase();
		if (db != null) {
			// An empty where clause deletes every row of the chat table.
			db.delete(TABLE_CHATTING, "", null);
		}
		closeWriteableDatabase();

	}

	public synchronized SQLiteDatabase openWriteableDatabase() {
		// Example: open, open, close leaves the counter at 1 and the database open; the second
		// close brings it to 0 and closes it. Every open must be matched by exactly one close.
		if (mWritableOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mWritableDatabase = this.getWritableDatabase();
			if (MobiData.DEBUG)
				Log.e(TAG, "new mWritableDatabase");
		} else {
			if (MobiData.DEBUG)
				Log.i(TAG, "return mWritableDatabase");
		}
		// Later callers get the handle stored by the first open.
		return mWritableDatabase;
	}

	public synchronized void closeWriteableDatabase() {
		if (mWritableOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mWritableDatabase.close();
		}
	}

	private synchronized SQLiteDatabase openReadableDatabase() {
		if (mReadableOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mReadableDatabase = this.getReadableDatabase();
			if (MobiData.DEBUG)
				Log.e(TAG, "new ReadableDatabase");
		} else {
			if (MobiData.DEBUG)
				Log.i(TAG, "return ReadableDatabase");
		}
		return mReadableDatabase;
	}

	private synchronized void closeReadableDatabase() {
		if (mReadableOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mReadableDatabase.close();
		}
	}

	/**
	 * Runs the PackageManager query and the bulk insert on the calling thread; any exception is
	 * caught and logged.
	 */
	public static void initInstalledPackageDBInForeground(Context context) {
		try {
			LocalDBManager localDB = LocalDBManager.getInstance(context);
			if (!localDB.hasInitializedInstalledPackageDB()) {
				if (MobiData.DEBUG) {
					Log.d(TAG, "insertAllInstalledPackage");
				}
				PackageManager pm = context.getPackageManager();
				List<PackageInfo> packageList = pm.getInstalledPackages(PackageManager.GET_META_DATA);
				localDB.insertAllInstalledPackage(packageList);
			} else {
				if (MobiData.DEBUG) {
					Log.d(TAG, "InstalledPackage DB hasInitialized ");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "InstalledPacakage DB Init Failfailfailfailfailfailfailfail!!!!!!!!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Does the same work as initInstalledPackageDBInForeground on a background AsyncTask through
	 * MobiUtil.parallelExecuteAsyncTask. It returns before the table is filled.
	 */
	public static void initInstalledPackageDB(final Context context) {
		try {
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					LocalDBManager.initInstalledPackageDBInForeground(context);
					return null;
				}
			};
			MobiUtil.parallelExecuteAsyncTask(asyncTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void insertChatting(ChattingMessageData data) {
			// Rows with no data or no userid are dropped without notice.
			if (data != null && !TextUtils.isEmpty(data.userid)) {
				SQLiteDatabase db = openWriteableDatabase();
				ContentValues value = new ContentValues();
				value.put("userid", data.userid);
				value.put("usernick", data.usernick);
				value.put("contents", data.contents);
				value.put("type", data.type);
				value.put("reg_date", data.regdate);
				db.insert(TABLE_CHATTING, null, value);
				closeWriteableDatabase();
			}
	}

	public synchronized ArrayList<ChattingMessageData> loadChatting() {
		SQLiteDatabase db = openReadableDatabase();
		ArrayList<ChattingMessageData> list = new ArrayList<ChattingMessageData>();
		Cursor cursor = null;
		// If the query throws, cursor stays null and an empty list is returned after the handle is
		// released.
		try {
			cursor = db.rawQuery("select * from "
					+ TABLE_CHATTING, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChattingMessageData resultObj = new ChattingMessageData();
				// Columns are read by index in the order of the create statement: userid,
				// usernick, contents, type, reg_date.
				resultObj.userid = cursor.getString(0);
				resultObj.usernick = cursor.getString(1);
				resultObj.contents = cursor.getString(2);
				resultObj.type = cursor.getInt(3);
				resultObj.regdate = cursor.getString(4);
				list.add(resultObj);
			}
			cursor.close();
			closeReadableDatabase();
			return list;
		} else {
			closeReadableDatabase();
			return list;
		}
	}

	public synchronized ArrayList<Bundle> select(String tableName) {
		return select(tableName, null);
	}

	/**
	 * query is appended verbatim after the table name. For example, select("mobi_cash", "order by
	 * priority") runs "select * from mobi_cash order by priority", and a null or empty query
	 * selects every row.
	 */
	public synchronized ArrayList<Bundle> select(String tableName, String query) {
		SQLiteDatabase db = openReadableDatabase();
		// The open above already incremented the counter, so the handle is released even on this
		// null return.
		if (db == null) {
			closeReadableDatabase();
			return null;
		}
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		query = "select * from " + tableName + " "
				+ (TextUtils.isEmpty(query) ? "" : query);
		try {
			Cursor cursor = db.rawQuery(query, null);
			Bundle data = null;
			while (cursor.moveToNext()) {
				data = new Bundle();
				// Each row becomes a Bundle keyed by column name. The value type follows each
				// cell's stored type, so one column can come back as an int in one row and a
				// string in another.
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					switch (cursor.getType(i)) {
					// NULL cells add no key at all, so callers see a missing key rather than a
					// null value.
					case Cursor.FIELD_TYPE_NULL:
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						data.putInt(cursor.getColumnName(i), cursor.getInt(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						data.putDouble(cursor.getColumnName(i),
								cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						data.putString(cursor.getColumnName(i),
								cursor.getString(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						data.putByteArray(cursor.getColumnName(i),
								cursor.getBlob(i));
						break;
					}
				}
				list.add(data);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Also reached after SQLite or cursor-state errors, in which case the rows collected
		// before the failure are returned.
		closeReadableDatabase();
		return list;
	}

}
