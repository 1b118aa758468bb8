/*
 * Holds the single-table message database behind one lazily made SQLiteOpenHelper for the whole
 * process. getInstance and relase are synchronized, so the helper is created or dropped by one
 * thread at a time.
 */
package com.bravivan.dpns.utils.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of received push messages, one row a message id.
 */
public class PushSqlite extends SQLiteOpenHelper {

	static final String TABLE = "push_msg";
	static final String MSG_ID = "msg_id";
	static final String MSG_DATA = "msg_data";
	static final String RECEIVE_TIME = "receive_time";

	private static PushSqlite pushSqlite;

	private PushSqlite(Context context) {
		super(context, "dpns_push.db", null, 1);
	}

	/**
	 * The context is used only by the first call. Later calls return the existing helper, whatever
	 * context they pass.
	 */
	static synchronized PushSqlite getInstance(Context context) {
		if (pushSqlite == null) {
			pushSqlite = new PushSqlite(context);
		}
		return pushSqlite;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// msg_id is the primary key, so each message id can be stored only once.
		db.execSQL("CREATE TABLE " + TABLE + " (" + MSG_ID + " TEXT PRIMARY KEY, " + MSG_DATA + " BLOB, "
				+ RECEIVE_TIME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the database; the next use opens it again.
	 */
	public static synchronized void relase() {
		if (pushSqlite != null) {
			pushSqlite.close();
			// Nulling the field makes the next getInstance build a fresh helper.
			pushSqlite = null;
		}
	}
}
