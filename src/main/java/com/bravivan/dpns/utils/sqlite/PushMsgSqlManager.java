/*
 * Stores received push messages and looks them up by id. Each call reaches the shared PushSqlite
 * helper through the library's context.
 */
package com.bravivan.dpns.utils.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravivan.dpns.DpnsMqttManager;

/**
 * Reads and writes the received push messages.
 */
public class PushMsgSqlManager {

	public boolean isExistst(String msgId) {
		try (Cursor cursor = PushSqlite.getInstance(DpnsMqttManager.getInstance().getContext()).getReadableDatabase()
				.rawQuery("SELECT 1 FROM " + PushSqlite.TABLE + " WHERE " + PushSqlite.MSG_ID + " = ?",
						new String[]{msgId})) {
			// Returns true when the query finds a row, meaning the id is already stored.
			// Try-with-resources closes the cursor.
			return cursor.moveToFirst();
		}
	}

	public void insertPushMsg(PushMsg pushMsg) {
		ContentValues values = new ContentValues();
		values.put(PushSqlite.MSG_ID, pushMsg.getMsgId());
		values.put(PushSqlite.MSG_DATA, pushMsg.getMsgData());
		values.put(PushSqlite.RECEIVE_TIME, pushMsg.getReceiveTime());
		// Because msg_id is the primary key, insert returns -1 instead of throwing when the id
		// already exists. Callers can ask isExistst first.
		PushSqlite.getInstance(DpnsMqttManager.getInstance().getContext()).getWritableDatabase()
				.insert(PushSqlite.TABLE, null, values);
	}
}
