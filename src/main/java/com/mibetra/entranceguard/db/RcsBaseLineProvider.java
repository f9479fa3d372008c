/*
 * Serves the three tables through a content provider: each incoming URI is matched to a code, the
 * code to a table name, and the name to a TableHandler that runs the SQL on the shared writable
 * database. Inserts and updates that change rows queue their URI in a set, and notifyChange later
 * sends one change notification per queued URI and empties the set. Queries go straight to the
 * database. Both registered handler types turn delete into a no-op that reports zero rows.
 */
package com.mibetra.entranceguard.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

public class RcsBaseLineProvider extends SQLiteContentProvider {
	private static final String TAG = "RcsBaseLineProvider";
	/**
	 * Match codes returned by URIMATCHER; getTableNameByMatchCode turns each back into a table
	 * name.
	 */
	public static final int TINGCHE = 48;
	public static final int FANGKE = 16;
	public static final int ORDER = 80;
	private static final UriMatcher URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	private HashMap<String, TableHandler> mDataRowHandlers;
	/**
	 * A set, so several changes to the same URI before a flush produce one notification.
	 */
	private HashSet<Uri> mNotifyChangeUri;

	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
		int numRows = 0;
		TableHandler tableHandler = getTableHandlerByUri(uri);
		if (tableHandler != null) {
			Log.i(TAG, "delete tableName, Uri: " + uri);
			numRows = tableHandler.delete(mDb, selection, selectionArgs);
			// Only a nonzero count queues a notification; since both registered handlers return
			// zero from delete, a delete through them never notifies.
			if (numRows > 0) {
				notifyChange(uri);
			}
		}

		return numRows;
	}

	@Override
	protected SQLiteOpenHelper getDatabaseHelper(Context context) {
		return DatabaseHelper.getInstance(context);
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		Uri result = null;
		TableHandler tableHandler = getTableHandlerByUri(uri);
		if (tableHandler == null || values == null) {
			Log.w(TAG, "insertInTransaction()  fail, uri: " + uri + ", uri or tableName is null...");
		} else {
			long rowId = tableHandler.insert(mDb, null, values);
			if (rowId > 0) {
				result = ContentUris.withAppendedId(uri, rowId);
				notifyChange(uri);
			}
		}

		return result;
	}

	/**
	 * Returns null for an unmatched URI; a matched name with no registered handler falls back to a
	 * plain TableHandler, whose delete does remove rows.
	 */
	private TableHandler getTableHandlerByUri(Uri uri) {
		TableHandler tableHandler = null;
		String tableName = getTableNameByUri(uri);
		if (tableName != null) {
			tableHandler = mDataRowHandlers.get(tableName);
			if (tableHandler == null)
				tableHandler = new TableHandler(tableName);
		}

		return tableHandler;
	}

	private String getTableNameByUri(Uri uri) {
		String tableName = null;
		if (uri != null) {
			int matchCode = URIMATCHER.match(uri);
			tableName = getTableNameByMatchCode(matchCode);
		}

		return tableName;
	}

	private String getTableNameByMatchCode(int matchCode) {
		String tableName = null;
		switch (matchCode) {
		case TINGCHE:
			tableName = DatabaseHelper.Tables.OPENDOOR;
			break;
		case FANGKE:
			tableName = DatabaseHelper.Tables.FANGKE;
			break;
		case ORDER:
			tableName = DatabaseHelper.Tables.ORDER;
			break;
		default:
			break;
		}

		return tableName;
	}

	@Override
	protected void notifyChange() {
		ContentResolver resolver = getContext().getContentResolver();
		for (Uri notifyChangeUri: mNotifyChangeUri) {
			Log.d(TAG, "监听到数据变化" + notifyChangeUri);
			resolver.notifyChange(notifyChangeUri, null);
		}
		mNotifyChangeUri.clear();
	}

	private void notifyChange(Uri uri) {
		mNotifyChangeUri.add(uri);
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int numRows = 0;
		TableHandler tableHandler = getTableHandlerByUri(uri);
		// Order and visitor tables use the base update; the door table's override only delegates
		// to it.
		if (tableHandler != null && values != null) {
			numRows = tableHandler.update(mDb, values, selection, selectionArgs);
		}
		if (numRows > 0) {
			notifyChange(uri);
		}

		return numRows;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	/**
	 * 每次查询100条
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String tableName = getTableNameByUri(uri);
		// Without a sort order, the LIMIT clause is placed inside the default orderBy string, since
		// this query overload has no separate limit argument.
		Cursor cursor = mDb.query(tableName, projection, selection, selectionArgs, null, null,
				sortOrder != null ? sortOrder : "_ID desc limit 100");
		return cursor;
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG, "RcsBaseLineProvider--->onCreate()");
		// A RuntimeException while opening the database is logged and makes onCreate return false
		// instead of propagating.
		super.onCreate();
		boolean result = false;
		try {
			result = initialize();
		} catch (RuntimeException e) {
			Log.e(TAG, "RcsBaseLineProvider--->onCreate() exception:", e);
		}
		return result;
	}

	/**
	 * All three steps must finish before the first insert, update or delete, because
	 * getTableHandlerByUri reads mDataRowHandlers and notifyChange(Uri) writes to
	 * mNotifyChangeUri.
	 */
	private boolean initialize() {
		mDb = getDatabaseHelper().getWritableDatabase();
		initNotifyChangeUri();
		registerDataRowHandlers();

		return mDb != null;
	}

	private void initNotifyChangeUri() {
		mNotifyChangeUri = new HashSet<Uri>();
	}

	/**
	 * Keys must equal the names from getTableNameByMatchCode; the door table gets
	 * ParkingTableHandler while the visitor and order tables share AccountTableHandler.
	 */
	private void registerDataRowHandlers() {
		mDataRowHandlers = new HashMap<String, RcsBaseLineProvider.TableHandler>();
		mDataRowHandlers.put(DatabaseHelper.Tables.OPENDOOR, new ParkingTableHandler(DatabaseHelper.Tables.OPENDOOR));
		mDataRowHandlers.put(DatabaseHelper.Tables.FANGKE, new AccountTableHandler(DatabaseHelper.Tables.FANGKE));
		mDataRowHandlers.put(DatabaseHelper.Tables.ORDER, new AccountTableHandler(DatabaseHelper.Tables.ORDER));
	}

	private class TableHandler {
		protected String mTableName;

		public TableHandler(String tableName) {
			mTableName = tableName;
		}

		public long insert(SQLiteDatabase sqlDB, String nullColumnHack, ContentValues values) {
			return sqlDB.insert(mTableName, nullColumnHack, values);
		}

		public int delete(SQLiteDatabase sqlDB, String where, String[] whereArgs) {
			return sqlDB.delete(mTableName, where, whereArgs);
		}

		public int update(SQLiteDatabase sqlDB, ContentValues values, String where, String[] whereArgs) {
			return sqlDB.update(mTableName, values, where, whereArgs);
		}
	}

	private class ParkingTableHandler extends TableHandler {

		public ParkingTableHandler(String tableName) {
			super(tableName);
		}

		@Override
		public long insert(SQLiteDatabase sqlDB, String nullColumnHack, ContentValues values) {
			long rowId = super.insert(sqlDB, nullColumnHack, values);

			return rowId;
		}

		/**
		 * Ignores its arguments and reports zero rows, leaving the table untouched.
		 */
		@Override
		public int delete(SQLiteDatabase sqlDB, String where, String[] whereArgs) {
			int numRows = 0;
			return numRows;
		}

		@Override
		public int update(SQLiteDatabase sqlDB, ContentValues values, String where, String[] whereArgs) {
			int count = super.update(sqlDB, values, where, whereArgs);

			return count;
		}
	}

	private class AccountTableHandler extends TableHandler {
		public AccountTableHandler(String tableName) {
			super(tableName);
		}

		/**
		 * Same zero-row delete as the door handler; insert and update fall through to
		 * TableHandler.
		 */
		@Override
		public int delete(SQLiteDatabase sqlDB, String where, String[] whereArgs) {
			int numRows = 0;
			return numRows;
		}
	}
	//构建Uri模式
	static {
		// Only the bare table paths are registered, so a URI with an extra segment after the table
		// name gets NO_MATCH and resolves to no table.
		URIMATCHER.addURI(URIField.AUTHORITY, DatabaseHelper.Tables.OPENDOOR, TINGCHE);
		URIMATCHER.addURI(URIField.AUTHORITY, DatabaseHelper.Tables.FANGKE, FANGKE);
		URIMATCHER.addURI(URIField.AUTHORITY, DatabaseHelper.Tables.ORDER, ORDER);

	}
    public interface Tables
    {
        String OPENDOOR = "OpenDoor";
        String FANGKE = "FangKe";
        String ORDER = "YuYue";
    }
}
