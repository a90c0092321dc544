/*
 * Stores ReportData in the report_data table of ubap.db, schema version 1, through an
 * SQLiteOpenHelper that creates the table when the database is first opened. save inserts a row
 * and writes the generated id back into the object, updateEndTime later changes that row by id,
 * and getAll reads rows back in id order, which with AUTOINCREMENT is insertion order.
 */
package com.zendetro.ubap.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为记录的存取（SQLite）
 */
public class ReportDataDao {

	private SQLiteOpenHelper helper;

	public ReportDataDao(Context context) {
		// The helper opens or creates the database lazily, on the first getWritableDatabase or
		// getReadableDatabase call.
		helper = new SQLiteOpenHelper(context, "ubap.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table report_data (id integer primary key autoincrement,"
						+ " type text, code text, start_time integer, end_time integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 保存一条记录，记下它的id */
	public void save(ReportData data) {
		ContentValues values = new ContentValues();
		values.put("type", data.getType());
		values.put("code", data.getCode());
		values.put("start_time", data.getStartTime());
		values.put("end_time", data.getEndTime());
		// The id is written back so that updateEndTime can find this row later; insert returns -1
		// on failure.
		data.setId(helper.getWritableDatabase().insert("report_data", null, values));
	}

	/** 更新结束时间 */
	public void updateEndTime(ReportData data) {
		ContentValues values = new ContentValues();
		values.put("end_time", data.getEndTime());
		// Only end_time changes; an id of 0 or -1, from a record never saved or a failed insert,
		// matches no row.
		helper.getWritableDatabase().update("report_data", values, "id = ?",
				new String[] { String.valueOf(data.getId()) });
	}

	/** 按记录顺序取出，最多count条，-1取全部 */
	public List<ReportData> getAll(int count) {
		List<ReportData> list = new ArrayList<ReportData>();
		Cursor cursor = helper.getReadableDatabase().query("report_data", null, null, null, null, null,
				"id", count == -1 ? null : String.valueOf(count));
		while (cursor.moveToNext()) {
			ReportData data = new ReportData(cursor.getString(cursor.getColumnIndex("type")),
					cursor.getString(cursor.getColumnIndex("code")),
					cursor.getLong(cursor.getColumnIndex("start_time")),
					cursor.getLong(cursor.getColumnIndex("end_time")));
			data.setId(cursor.getLong(cursor.getColumnIndex("id")));
			list.add(data);
		}
		cursor.close();
		return list;
	}
}
