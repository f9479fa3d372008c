/*
 * Base provider that runs every insert, update and delete inside one SQLite transaction and calls
 * notifyChange only after that transaction has ended. Subclasses supply the open helper from
 * onCreate and do the real writes in the three *InTransaction hooks, through the shared mDb field.
 * Each write method sets mDb to the writable database just before it begins the transaction. If a
 * hook throws, setTransactionSuccessful is skipped, so endTransaction rolls the work back, the
 * exception propagates and no change is notified.
 */
package com.mibetra.entranceguard.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 数据库 ContentProvider 基类：insert/update/delete 在事务中执行，提交后统一通知变化
 */
public abstract class SQLiteContentProvider extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Reassigned on every insert, update and delete; subclasses should rely on it only inside the
	 * *InTransaction hooks.
	 */
	protected SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mOpenHelper = getDatabaseHelper(getContext());
		return true;
	}

	protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

	protected SQLiteOpenHelper getDatabaseHelper() {
		return mOpenHelper;
	}

	protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

	protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

	protected abstract void notifyChange();

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			result = insertInTransaction(uri, values);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		// Runs after endTransaction, so observers that re-query see the committed rows.
		notifyChange();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			count = updateInTransaction(uri, values, selection, selectionArgs);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			count = deleteInTransaction(uri, selection, selectionArgs);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		notifyChange();
		return count;
	}
}
