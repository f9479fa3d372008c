/*
 * Creates and opens the SQLite database behind the content provider. When the database file is
 * first created, onCreate builds three tables, for door-opening records, visitor records and
 * orders, each with an autoincrement _id and otherwise TEXT columns. The nested interfaces hold
 * the table and column names used both by the SQL builders and by callers. getInstance shares one
 * helper per process, and two static helpers deal with exceptions and closing cursors.
 */
package com.mibetra.entranceguard.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String TAG = "DatabaseHelper";

	private static final String DATABASE_NAME = "parking.db";
	private static final int DATABASE_VERSION = 1;
        /**
         * Controls printException: while true, exceptions are rethrown instead of printed.
         */
        public static final boolean IS_PRINT_EXCEPTION = true;

	private static DatabaseHelper sSingleton = null;

	/**
	 * Synchronized so concurrent first calls create only one helper; later calls ignore their
	 * context argument and return the first instance.
	 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
		if (sSingleton == null)
			sSingleton = new DatabaseHelper(context);
		return sSingleton;
	}

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.i(TAG, "init DatabaseHelper()");
	}

	/**
	 * Runs only when the database file does not yet exist, so changes to the table builders below
	 * reach new installs only while DATABASE_VERSION stays at 1.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d(TAG, "DatabaseHelper on Create()");
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * All three builders share one try block: if one statement fails, the builders after it are
	 * skipped and the error is only logged, so onCreate still completes.
	 */
	private void createTable(SQLiteDatabase db)
	{
		try
		{
			createTableTingChe(db);
			createFangKe(db);
			createTableOrder(db);
		} catch (Exception e)
		{
			Log.e(TAG, "createTable() exception:", e);
		}

	}

	/**
	 * Builds e.g. " CREATE TABLE OpenDoor ( _id INTEGER PRIMARY KEY AUTOINCREMENT, doorID TEXT,
	 * ... bae TEXT );"; every column but the last carries a trailing comma, so a new column must
	 * be appended before the final one.
	 */
	private void createTableTingChe(SQLiteDatabase db)
	{
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE ").append(Tables.OPENDOOR);
		sql.append(" ( ");
		sql.append(OpenDoorColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT" + ", ");
		sql.append(OpenDoorColumns.DOORID).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.ISVISITOR).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.DOORNAME).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.USERTEL).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.OPEN_TIME).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.TYPE).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.ABC).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.ABD).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.ABE).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.ABF).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.BAB).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.BAC).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.BAD).append(" TEXT" + ", ");
		sql.append(OpenDoorColumns.BAE).append(" TEXT");
		sql.append(" );");

		db.execSQL(sql.toString());
		Log.d(TAG, "create OpenDoor success!");
	}

	/**
	 * Same pattern for the YuYue table; OrderColumns.ID is declared last in its interface but is
	 * appended first here, so it leads the column list.
	 */
	private void createTableOrder(SQLiteDatabase db)
	{
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE ").append(Tables.ORDER);
		sql.append(" ( ");
		sql.append(OrderColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT" + ", ");
		sql.append(OrderColumns.ARRIVALTIME).append(" TEXT" + ", ");
		sql.append(OrderColumns.CHEPAI).append(" TEXT" + ", ");
		sql.append(OrderColumns.USERNAME).append(" TEXT" + ", ");
		sql.append(OrderColumns.ISAGREE).append(" TEXT" + ", ");
		sql.append(OrderColumns.JINE).append(" TEXT" + ", ");
		sql.append(OrderColumns.ORDERCOUNTDOWN).append(" TEXT" + ", ");
		sql.append(OrderColumns.ORDERID).append(" TEXT" + ", ");
		sql.append(OrderColumns.ORDERSTATE).append(" TEXT" + ", ");
		sql.append(OrderColumns.ORDERTIME).append(" TEXT" + ", ");
		sql.append(OrderColumns.TYPE).append(" TEXT" + ", ");
		sql.append(OrderColumns.NAME).append(" TEXT" + ", ");
		sql.append(OrderColumns.USERTEL).append(" TEXT" + ", ");
		sql.append(OrderColumns.ABC).append(" TEXT" + ", ");
		sql.append(OrderColumns.ABD).append(" TEXT" + ", ");
		sql.append(OrderColumns.ABE).append(" TEXT" + ", ");
		sql.append(OrderColumns.ABF).append(" TEXT" + ", ");
		sql.append(OrderColumns.BAB).append(" TEXT" + ", ");
		sql.append(OrderColumns.BAC).append(" TEXT" + ", ");
		sql.append(OrderColumns.BAD).append(" TEXT" + ", ");
		sql.append(OrderColumns.BAE).append(" TEXT");
		sql.append(" );");

		db.execSQL(sql.toString());
		Log.d(TAG, "create YuYue success!");
	}

	/**
	 * Ten columns for the FangKe table; the extra space after the last type does not change the
	 * SQL.
	 */
	private void createFangKe(SQLiteDatabase db)
	{
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE ").append(Tables.FANGKE);
		sql.append(" ( ");
		sql.append(FangKeColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT" + ", ");
		sql.append(FangKeColumns.USERNAME).append(" TEXT" + ", ");
		sql.append(FangKeColumns.USERTEL).append(" TEXT" + ", ");
		sql.append(FangKeColumns.CONTENT).append(" TEXT" + ", ");
		sql.append(FangKeColumns.TIME).append(" TEXT" + ", ");
		sql.append(FangKeColumns.TYPE).append(" TEXT" + ", ");
		sql.append(FangKeColumns.ABC).append(" TEXT" + ", ");
		sql.append(FangKeColumns.ABD).append(" TEXT" + ", ");
		sql.append(FangKeColumns.ABE).append(" TEXT" + ", ");
		sql.append(FangKeColumns.ABF).append(" TEXT ");
		sql.append(" );");

		db.execSQL(sql.toString());
		Log.d(TAG, "create FangKe success!");
	}
    /**
     * The provider maps its match codes back to these names, so they must equal the paths
     * registered in its UriMatcher.
     */
    public interface Tables
    {
        String OPENDOOR = "OpenDoor";
        String FANGKE = "FangKe";
        String ORDER = "YuYue";
    }

    public interface OpenDoorColumns
    {
        /**
         * Named _id, the row-key column that Android's CursorAdapter expects.
         */
        String ID = "_id";
        String DOORID = "doorID";
        String ISVISITOR = "isvisitor";
        String DOORNAME = "doorname";
        String USERTEL = "tel";
        String OPEN_TIME = "opentime";
        String TYPE = "type";
	String ABC ="abc";
	String ABD ="abd";
	String ABE ="abe";
	String ABF ="abf";
	String BAB ="bab";
	String BAC ="bac";
	String BAD ="bad";
	String BAE ="bae";
    }

    public interface FangKeColumns
    {
        String ID = "_id";
        String USERNAME = "username";
        String USERTEL = "usertel";
        String CONTENT = "content";
        String TIME = "time";
        String TYPE = "type";
	String ABC ="abc";
	String ABD ="abd";
	String ABE ="abe";
	String ABF ="abf";
    }

    
    public interface OrderColumns
    {
        String ARRIVALTIME = "arrivaltime";
        String CHEPAI = "chepai";
        String USERNAME = "username";
        String ISAGREE = "isagree";
        String JINE = "jine";
        String ORDERCOUNTDOWN = "ordercountdown";
        String ORDERID = "orderID";
        String ORDERSTATE = "orderstate";
        String ORDERTIME = "ordertime";
        String TYPE = "type";
        String NAME = "name";
        String USERTEL = "usertel";
        String ABC = "abc";
	String ABD ="abd";
	String ABE ="abe";
	String ABF ="abf";
	String BAB ="bab";
	String BAC ="bac";
	String BAD ="bad";
	String BAE ="bae";
	String ID = "_id";
    }

    /**
     * With IS_PRINT_EXCEPTION true the exception is wrapped and rethrown as a RuntimeException;
     * printStackTrace is reached only when the flag is false.
     */
    public static void printException(Exception e)
    {
        if (IS_PRINT_EXCEPTION)
            throw new RuntimeException(e);
        e.printStackTrace();
    }

    /**
     * Null-safe, so it can be called whether or not a cursor was obtained.
     */
    public static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
            cursor.close();
    }
}
