/*
 * Wraps SQLiteOpenHelper so that each database name maps to one cached helper, built from a Config
 * that lists tables and their column definitions. onCreate turns that Config into create-table
 * statements, and onUpgrade drops every listed table and then recreates it. Each data operation
 * holds the helper's monitor and opens the database through a reference counter. It runs its
 * statements, with batched writes inside one transaction, and then releases the database, so the
 * connection closes only when the last holder lets go. Query rows come back as Bundles keyed by
 * column name.
 */
package com.ha.sqlite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.HungryAppSdk;
import com.ha.util.HaLog;
import com.ha.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

public class SQLiteHelper extends SQLiteOpenHelper
{
	
	/**
	 * The version is handed to SQLiteOpenHelper, so raising it above the stored version makes the
	 * framework call onUpgrade.
	 */
	public static class Config
	{
		
		String dbName;
		
		int dbVersion;
		
		Table[] tables;
		
		public Config(String dbName, int dbVersion, Table... tables)
		{
			this.dbName = dbName;
			this.dbVersion = dbVersion;
			this.tables = tables;
		}
		
		public Config(String dbName, int dbVersion, ArrayList<Table> tables)
		{
			this(dbName, dbVersion, tables.toArray(new Table[1]));
		}
		
		public static class Table
		{
			
			String name;
			Field[] fields;
			
			public Table(String name, Field... fields)
			{
				this.name = name;
				this.fields = fields;
			}
			
			public Table(String name, ArrayList<Field> fields)
			{
				this(name, fields.toArray(new Field[1]));
			}
			
			public static class Field
			{
				/**
				 * Unlike the other constants this is a full column constraint, and onCreate
				 * appends it verbatim after the field name.
				 */
				public static final String TYPE_AUTO_INCREMENT = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
				public static final String TYPE_TEXT = "TEXT";
				public static final String TYPE_INTEGER = "INTEGER";
				public static final String TYPE_REAL = "REAL";
				/**
				 * Same SQLite storage class as TYPE_REAL, so float and real columns are stored and
				 * read back identically.
				 */
				public static final String TYPE_FLOAT = "REAL";
				public static final String TYPE_BLOB = "BLOB";
				
				String name;
				String type;
				
				public Field(String name, String type)
				{
					this.name = name;
					this.type = type;
				}
			}
		}
	}
	
	/**
	 * The where text is passed as the whereClause of SQLiteDatabase.update, which adds the WHERE
	 * keyword itself, so it holds a bare condition and no bind arguments are given.
	 */
	public static class UpdateData
	{
		public UpdateData(ContentValues values, String whereQuery)
		{
			this.values = values;
			this.whereQuery = whereQuery;
		}
		
		public ContentValues values;
		public String whereQuery;
	}
	
	/**
	 * Set when the writable counter goes from zero to one and reused by every caller until the
	 * counter drops back to zero.
	 */
	private SQLiteDatabase mWritableDatabase;
	
	private SQLiteDatabase mReadableDatabase;
	
	/**
	 * Counts callers currently between openWriteableDb and closeWriteableDb, and the readable
	 * counter does the same for its pair.
	 */
	private AtomicInteger mWritableOpenCounter = new AtomicInteger();
	
	private AtomicInteger mReadableOpenCounter = new AtomicInteger();
	
	/**
	 * Keyed by Config.dbName and created lazily on first use.
	 */
	private static HashMap<String, SQLiteHelper> instanceMap;
	Config mConfig;
	

	@Deprecated
	static SQLiteHelper getInstance(Context context, Config config)
	{
		return with(context, config);
	}
	
	public static SQLiteHelper getInstance(Context context)
	{
		// getInstance needs the SDK configuration to supply a helper config, and without one it
		// throws instead of returning null.
		if (HungryAppSdk.config == null || HungryAppSdk.config.getSQLiteHelperConfig() == null)
		{
			throw new IllegalArgumentException("HungryAppSdk.getSqliteHelperConfig() 구현 후 사용해주세요.");
		}
		
		return with(context, HungryAppSdk.config.getSQLiteHelperConfig());
	}
	
	/**
	 * Returns null when the config or its name is null. Otherwise it returns the helper cached
	 * under that name, so a later Config with the same name but other tables or version is
	 * ignored.
	 */
	static SQLiteHelper with(Context context, Config config)
	{
		if (config == null || config.dbName == null)
		{
			return null;
		}
		if (instanceMap == null)
		{
			instanceMap = new HashMap<String, SQLiteHelper>();
		}
		
		if (instanceMap.get(config.dbName) == null)
		{
			SQLiteHelper instance = new SQLiteHelper(context, config);
			instanceMap.put(config.dbName, instance);
			return instance;
		}
		else
		{
			return instanceMap.get(config.dbName);
		}
	}
	
	private SQLiteHelper(Context context, Config config)
	{
		
		// The cached helper outlives the caller, so it keeps the application context rather than
		// the context passed in.
		super(context.getApplicationContext(), config.dbName, null, config.dbVersion);
		mConfig = config;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		synchronized (this) {
			// Example: Table("memo", Field("id", TYPE_AUTO_INCREMENT), Field("text", TYPE_TEXT))
			// yields "create table memo (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text
			// TEXT);".
			for (Config.Table table : mConfig.tables)
			{
				StringBuilder builder = new StringBuilder();
				boolean isFirstFiled = true;
				
				builder.append("create table " + table.name + " (");
				for (Config.Table.Field field : table.fields)
				{
					// A separator goes before every field but the first, so no trailing comma is
					// left before the closing parenthesis.
					if (!isFirstFiled)
					{
						builder.append(", ");
					}
					
					builder.append(field.name + " " + field.type);
					if (isFirstFiled)
					{
						isFirstFiled = false;
					}
				}
				builder.append(");");
				db.execSQL(builder.toString());
			}
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every configured table is dropped whatever the old and new versions are, so all existing
		// rows are lost on any version change, while tables missing from the Config stay
		// untouched.
		for (Config.Table table : mConfig.tables)
		{
			db.execSQL("drop table if exists " + table.name + ";");
		}
		
		onCreate(db);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) 
	{
		super.onConfigure(db);
		// On API 28 and above write-ahead logging is switched off each time a connection is
		// configured.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
		    db.disableWriteAheadLogging();
		}
	}

	synchronized SQLiteDatabase openWriteableDb()
	{
		try
		{
			// Only the first holder fetches the database, and later callers get the same reference
			// back.
			if( mWritableOpenCounter.incrementAndGet() == 1)
			{
				// Cleared first so that if the fetch throws, the method returns null rather than
				// an earlier, already closed reference.
				mWritableDatabase = null;
				mWritableDatabase = getWritableDatabase();
			}
		}
		catch (SQLiteDatabaseLockedException e)
		{
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		
		// Returns null when the first open failed, yet the counter was still incremented, so
		// callers must call closeWriteableDb even then, as every write method here does.
		return mWritableDatabase;
	}
	
	synchronized void closeWriteableDb()
	{
		// Closes only when the last holder releases, so nested or overlapping users keep one
		// shared connection.
		if(mWritableOpenCounter.decrementAndGet() == 0 && mWritableDatabase != null)
		{
			mWritableDatabase.close();
		}
	}
	
	synchronized SQLiteDatabase openReadableDatabase()
	{
		try
		{
			if (mReadableOpenCounter.incrementAndGet() == 1)
			{
				mReadableDatabase = null;
				mReadableDatabase = getReadableDatabase();
			}
		}
		catch (SQLiteDatabaseLockedException e)
		{
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		
		return mReadableDatabase;
	}
	
	synchronized void closeReadableDatabase()
	{
		if (mReadableOpenCounter.decrementAndGet() == 0 && mReadableDatabase != null)
		{
			mReadableDatabase.close();
		}
	}


	private static final int FIELD_TYPE_NULL = 0;
    private static final int FIELD_TYPE_INTEGER = 1;
    private static final int FIELD_TYPE_FLOAT = 2;
    private static final int FIELD_TYPE_STRING = 3;
    private static final int FIELD_TYPE_BLOB = 4;
	
	/**
	 * Returns the column's storage type, using Cursor.getType on API 11 and above. Older devices
	 * probe the CursorWindow in the order null, long, float, string, blob, and the constants above
	 * match Cursor's FIELD_TYPE values. If the cursor is not an SQLiteCursor or the probe throws,
	 * -1 comes back.
	 */
	@SuppressLint("NewApi")
	private int getType(Cursor cursor, int columnIndex)
	{
        if (Build.VERSION.SDK_INT >= 11)
        {
            return cursor.getType(columnIndex);
        }
        else
        {
        	int result = -1;
        	try
			{
        		CursorWindow window =((SQLiteCursor)cursor).getWindow();
        		int pos = cursor.getPosition();
                if (window.isNull(pos, columnIndex))
                {
                	result = FIELD_TYPE_NULL;
                }
                else if (window.isLong(pos, columnIndex))
                {
                	result = FIELD_TYPE_INTEGER;
                }
                else if (window.isFloat(pos, columnIndex))
                {
                	result = FIELD_TYPE_FLOAT;
                }
                else if (window.isString(pos, columnIndex))
                {
                	result = FIELD_TYPE_STRING;
                }
                else if (window.isBlob(pos, columnIndex))
                {
                	result = FIELD_TYPE_BLOB;
                }
			}
        	catch (Exception e) 
        	{
        		e.printStackTrace();
			}
            
            return result;
        }
    }
	

	public synchronized ArrayList<Bundle> select(String tableName)
	{
		return select(tableName, null);
	}
	
	public ArrayList<Bundle> select(String tableName, String whereQuery)
	{
		synchronized (this) {
			SQLiteDatabase db = openReadableDatabase();
			if(db != null)
			{
				ArrayList<Bundle> list = new ArrayList<Bundle>();
				
				// Appended verbatim, so unlike delete and update the caller must write the WHERE
				// keyword, e.g. "where id = 3" gives "select * from memo where id = 3", and
				// ordering or limits can follow it.
				String where = TextUtils.isEmpty(whereQuery) ? "" : whereQuery;
				String query = "select * from " + tableName + " " + where;
				Bundle bundle;
				try
				{
					Cursor cursor = db.rawQuery(query, null);
					while (cursor.moveToNext()) {
						bundle = new Bundle();
						for (int i = 0; i < cursor.getColumnCount(); i += 1)
						{
							int type = getType(cursor, i);
							switch (type) {
								case FIELD_TYPE_INTEGER:
									long longValue = cursor.getLong(i);
									// Values that fit in an int are stored as int, e.g. 42.
									// Otherwise a long is stored: 3000000000 casts to -1294967296,
									// which differs, so it is kept as a long, and readers must
									// expect either type depending on the value.
									if (longValue == (int) longValue)
									{
										bundle.putInt(cursor.getColumnName(i), (int) longValue);
									}
									else
									{
										bundle.putLong(cursor.getColumnName(i), longValue);
									}
									break;
								
								case FIELD_TYPE_FLOAT:
									bundle.putDouble(cursor.getColumnName(i), cursor.getDouble(i));
									break;
									
								case FIELD_TYPE_STRING:
									bundle.putString(cursor.getColumnName(i), cursor.getString(i));
									break;
									
								case FIELD_TYPE_BLOB:
									bundle.putByteArray(cursor.getColumnName(i), cursor.getBlob(i));
									break;
									
								// NULL columns and the -1 fallback of getType add no key, so an
								// absent key means NULL or unreadable.
								default:
									break;
							}
						}
						
						list.add(bundle);
					}
					
					cursor.close();
				}
				catch (SQLiteException e)
				{
					e.printStackTrace();
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				
				// The list may be partial or empty if an exception stopped the loop, while null is
				// returned only when the database could not be opened.
				closeReadableDatabase();
				return list;
			}
			else
			{
				closeReadableDatabase();
				return null;
			}
		}
	}
	
	public synchronized void insert(String tableName, ContentValues values)
	{
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		list.add(values);
		insert(tableName, list);
	}

	public synchronized void insert(String tableName, ArrayList<ContentValues> values)
	{
		if (values == null || values.size() == 0)
		{
			return;
		}

		SQLiteDatabase db = openWriteableDb();
		if(db == null)
		{
			closeWriteableDb();
			return;
		}
		
		try
		{
			// All rows share one transaction. SQLiteDatabase.insert reports a failing row by
			// returning -1 rather than throwing, so such rows are skipped and the rest still
			// commit, but a thrown exception skips setTransactionSuccessful and rolls every row
			// back.
			db.beginTransaction();
			for (ContentValues v : values)
			{
				db.insert(tableName, null, v);
			}
			db.setTransactionSuccessful();
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Ending the transaction in finally guarantees it is closed before the open count is
			// released.
			db.endTransaction();
		}
		closeWriteableDb();
	}
	
	public synchronized void doQuery(String query)
	{
		doQuery(new String[]{query});
	}
	
	public synchronized void doQuery(String... queryList)
	{
		if(queryList == null || queryList.length == 0)
			return;

		SQLiteDatabase db = openWriteableDb();
		if(db == null)
		{
			closeWriteableDb();
			return;
		}
		
		// Each statement's failure is caught on its own and the transaction is always marked
		// successful, so failed statements are skipped and the rest commit together.
		db.beginTransaction();
		for (String query : queryList)
		{
			try
			{
				db.execSQL(query);
			}
			catch (SQLiteException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}

		}
		db.setTransactionSuccessful();
		db.endTransaction();
		closeWriteableDb();
	}

	public synchronized void delete(String tableName)
	{
		delete(tableName, null);
	}
	
	public synchronized void delete(String tableName, String whereQuery)
	{
		SQLiteDatabase db = openWriteableDb();
		if(db == null)
		{
			closeWriteableDb();
			return;
		}
		
		// A null or empty condition deletes every row. "id = 3" becomes " where id = 3", while
		// text already starting with where, in any case and even across line breaks, passes
		// unchanged.
		if (TextUtils.isEmpty(whereQuery))
		{
			whereQuery = "";
		}
		else if (!whereQuery.trim().matches("(?is)where\\b.*"))
		{
			whereQuery = " where " + whereQuery;
		}
		try
		{
			db.execSQL("DELETE FROM " + tableName + " " + whereQuery + ";");
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		closeWriteableDb();
	}

	
	/**
	 * Builds a literal update statement in which every value is written as a single-quoted text
	 * literal, so numeric columns receive text.
	 */
	public void update(String tableName, Hashtable<String, String> values, String whereQuery)
	{
		synchronized (this) {
			if (values != null)
			{
				if (TextUtils.isEmpty(whereQuery))
				{
					whereQuery = "";
				}
				else if (!whereQuery.trim().matches("(?is)where\\b.*"))
				{
					whereQuery = " where " + whereQuery;
				}
				ArrayList<String> keyValues = new ArrayList<String>();
				for (String key : values.keySet())
				{
					String value = values.get(key);
					// quotes inside the value are doubled so the literal stays intact
					keyValues.add(key + " = '" + value.replace("'", "''") + "'");
				}
				
				// Example: {name=O'Neil} with "id = 1" gives "update memo set name = 'O''Neil'
				// where id = 1".
				String query = "update " + tableName + " set " + TextUtil.join(", ", keyValues.toArray(new String[0])) + " " + whereQuery;
				// doQuery is synchronized on the same helper, and Java monitors are reentrant, so
				// calling it while holding the lock does not block.
				doQuery(query);
				HaLog.i("update " + tableName + " end");
			}
		}	
	}
	
	public synchronized void update(String tableName, UpdateData data)
	{
		ArrayList<UpdateData> list = new ArrayList<UpdateData>();
		list.add(data);
		update(tableName, list);
	}
	
	/**
	 * As in doQuery, each row's failure is caught and the others still commit in the shared
	 * transaction, and a null where clause updates every row.
	 */
	public void update(String tableName, ArrayList<UpdateData> dataList)
	{
		synchronized (this) {
			SQLiteDatabase db = openWriteableDb();
			if(db == null)
			{
				closeWriteableDb();
				return;
			}
			
			db.beginTransaction();
			for (UpdateData data : dataList)
			{
				try
				{
					db.update(tableName, data.values, data.whereQuery, null);
				}
				catch (SQLiteException e)
				{
					e.printStackTrace();
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
			
			closeWriteableDb();
		}
	}
}
