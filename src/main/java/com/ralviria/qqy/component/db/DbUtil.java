/*
 * Stores and reads records of saved screenshots, recordings and voice files in a SQLite database
 * at the path MainActivity supplies. Every method shares one static handle, myDb. Most open a
 * fresh handle, replacing any held one, run one statement or query, then close it and reset the
 * field to null. On an exception they call closeDb, log or swallow the error, and return an empty
 * or default result. initDb must run first, because it sets dbName, the path every other method
 * opens, and creates the tables. alterTable uses myDb as it stands, without opening it.
 */
package com.ralviria.qqy.component.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.model.CameraFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截图、录屏数据查询和插入
 *
 */
public class DbUtil {
	/**
	 * Assigned only in initDb; every later open uses this path.
	 */
	private static String dbName;

	/**
	 * The single shared handle. After a successful call it is null again, and after a failure
	 * closeDb sets it to null.
	 */
	private static SQLiteDatabase myDb;
	private static final String TAG = DbUtil.class.getCanonicalName();
	/**
	 * Produces a date-only text stored as createdtime by insertRecord; query compares it with
	 * today's text to show 今天.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Produces an hour:minute text stored as mytime, for example 14:05.
	 */
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

	/**
	 * Opens or creates the file, reopens it read-write, drops device_file when the probe fails,
	 * creates every table, then closes again.
	 */
	public static void initDb(Activity c) {
		try {
			dbName = MainActivity.DB_PATH;
			// A handle already held is reused instead of being reopened.
			if (myDb == null) {
				// openOrCreateDatabase creates the file if it is missing. The read-write reopen
				// below needs the file to exist, because it passes no create flag.
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
				if (myDb != null) {
					myDb.close();
				}
				myDb = SQLiteDatabase.openDatabase(dbName, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
			// getDeviceFileChange probes through the open myDb. A device_file without
			// deviceName is dropped with all its rows and recreated by the next statement.
			if (!getDeviceFileChange()) {
				myDb.execSQL("DROP TABLE IF EXISTS device_file");
			}
			// The columns carry no declared types, so values keep the type they are bound with;
			// every bind in this class passes strings.
			myDb.execSQL("CREATE TABLE IF NOT EXISTS device_file(id, deviceid, "
					+ "type, filename, filepath, createdtime, deviceName, mytime, recordTime)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS voice_file(id, deviceid, "
					+ "filetime, filename, filepath, createdtime, status)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS data_flow(id, deviceid, "
					+ "dataflow, nettype, createdtime)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS MSG (id, account, msgtitle, msgcontent, url)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS printscreen(id, deviceid, type, filepath)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS printscreen_new(id, deviceid, type, filepath, createdtime, mytime)");
			// Closed and set to null so that each later method starts with no open handle.
			myDb.close();
			myDb = null;

		} catch (Exception e) {
			// The statements run one after another, so a failure here can leave only some of the
			// tables created.
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * 检查device_file表是否包含deviceName字段
	 * 
	 * @return
	 */
	private static boolean getDeviceFileChange() {
		// Returns true unless the probe throws. That happens when the column is missing and also
		// when device_file does not exist yet, so a fresh database returns false and the DROP that
		// follows does nothing.
		boolean bHave = true;
		try {
			// The handle is left open because initDb goes on using it.
			if (myDb == null) {
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			}
			StringBuffer sql = new StringBuffer(
					"select deviceName from device_file");
			// Only compiling and running the select matters; no row is read.
			Cursor cur = myDb.rawQuery(sql.toString(), new String[] {});
			cur.close();
		} catch (Exception e) {
			bHave = false;
			Log.e(TAG, e.getLocalizedMessage());
		}
		return bHave;
	}

	/**
	 * 修改数据库中表的数据(设置字段为自增长且为主键)
	 * 
	 * @param c
	 */
	public static void alterTable(Activity c) {
		// The migration runs only while the stored version is empty and records v1.0 when it
		// finishes, so it runs once.
		SharedPreferences sp = c.getSharedPreferences("alter_version",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.commit();
		if (sp.getString("version", "").equals("")) {
			// Rebuilds device_file through a temporary table to add my_id as an autoincrement
			// primary key, which SQLite's ALTER TABLE cannot add to an existing table.
			myDb.execSQL("alter table device_file rename to temptable");
			myDb.execSQL("create table device_file(id, deviceid, "
					+ "type, filename, filepath, createdtime, deviceName, mytime, recordTime,my_id integer primary key autoincrement)");
			// my_id is left out of the column list, so SQLite numbers the copied rows itself.
			myDb.execSQL("insert into device_file"
					+ "(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime)"
					+ " select id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime "
					+ "from temptable");
			myDb.execSQL("drop table temptable");
			// Nothing here catches exceptions, so a failing statement propagates to the caller
			// before the flag is written.
			editor.putString("version", "v1.0");
			editor.commit();
			Log.d("version", "ok");
		}
	}

	/**
	 * 执行一条SQL语句
	 * 
	 * @param sql
	 */
	public static void execMySQL(String sql) {
		// Reuses myDb if one is already open and closes it afterwards; any failure is
		// dropped without logging.
		try {
			if (myDb == null) {
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			}

			myDb.execSQL(sql);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
		}
	}

	/**
	 * 插入一条语音记录数据
	 * 
	 * @param filename
	 * @param filepath
	 */
	public static void insertVoice(String deviceId, String filetime,
			String filename, String filepath, int status, String createtime) {
		try {

			// Opens unconditionally and replaces any handle that was held.
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// Each row gets a random UUID as its id; the table itself enforces no uniqueness.
			String id = UUID.randomUUID().toString();
			StringBuffer sql = new StringBuffer("insert into voice_file(id, "
					+ "deviceid, filetime, filename, filepath, createdtime, status) values(?, ?, ?, ?, ?, ?, ?)");
			// status is bound as its decimal text, so 1 is stored as "1".
			Object[] bindArgs = { id, deviceId, filetime, filename, filepath,
					createtime, String.valueOf(status) };
			myDb.execSQL(sql.toString(), bindArgs);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * 查询语音记录
	 * 
	 * @param deviceId
	 * @return
	 */
	public static List<Map<String, String>> queryVoice(String deviceId) {
		// Returns this device's rows ordered by the createdtime text, oldest first. The list is
		// empty when nothing matches or an error occurs.
		List<Map<String, String>> voiceList = new ArrayList<Map<String, String>>();
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer(
					"select filetime, filename, filepath, status, createdtime "
							+ "from voice_file where deviceid=?");
			sql.append(" order by createdtime asc");
			Cursor cur = myDb.rawQuery(sql.toString(),
					new String[] { deviceId });
			if (cur.moveToFirst()) {
				do {
					// The key "createtime" carries the createdtime column; the other keys match
					// their column names.
					Map<String, String> fileinfo = new HashMap<String, String>();
					String filetime = cur.getString(0);
					String filename = cur.getString(1);
					String filepath = cur.getString(2);
					String status = cur.getString(3);
					String createtime = cur.getString(4);
					try {
						fileinfo.put("filetime", filetime);
						fileinfo.put("filename", filename);
						fileinfo.put("filepath", filepath);
						fileinfo.put("status", status);
						fileinfo.put("createtime", createtime);
						voiceList.add(fileinfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return voiceList;
	}

	/**
	 * 插入一条录屏记录数据
	 * 
	 * @param filename
	 * @param filepath
	 */
	public static void insertRecord(String deviceId, int type, String filename,
			String filepath, String devicename, String recordTime) {
		try {

			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// createdtime keeps only the date and mytime only the hour and minute, each formatted
			// from its own new Date().
			String createtime = sdf.format(new Date());
			String mytime = sdf2.format(new Date());
			String id = UUID.randomUUID().toString();
			StringBuffer sql = new StringBuffer("insert into device_file(id, "
					+ "deviceid, type, filename, filepath, createdtime, deviceName,"
					+ " mytime,recordTime) values(?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// type is bound as text, for example 2 becomes "2", so query must filter with the same
			// text.
			Object[] bindArgs = { id, deviceId, String.valueOf(type), filename,
					filepath, createtime, devicename, mytime, recordTime };
			Log.i("LISE", sql.toString());
			myDb.execSQL(sql.toString(), bindArgs);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * 新插入一条截图信息
	 * 
	 * @param deviceId
	 * @param filepath
	 */
	public static void insertPrintScreen(String deviceId, String type,
			String filepath, String createdtime) {
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String id = UUID.randomUUID().toString();
			// mytime is not written here, so it stays null in new rows.
			StringBuffer sql = new StringBuffer("insert into printscreen_new(id, "
					+ "deviceid, type, filepath, createdtime) values(?, ?, ?, ?, ?)");
			Object[] bindArgs = { id, deviceId, type, filepath, createdtime };
			myDb.execSQL(sql.toString(), bindArgs);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * 根据设备Id修改截图路径和创建时间
	 * 
	 * @param deviceId
	 * @param filepath
	 */
	public static void updatePrintScreenByDeviced(String deviceId,
			String filepath, String createdtime) {
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			ContentValues values = new ContentValues();
			values.put("filepath", filepath);
			values.put("createdtime", createdtime);
			// Changes every row with this deviceid. The affected-row count is discarded, so when
			// no row matches, nothing is created and nothing reports it.
			myDb.update("printscreen_new", values, "deviceid=?",
					new String[] { deviceId });
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * 根据设备id查询截图表中是否有该记录
	 * 
	 * @param ID
	 * @return
	 */
	public static boolean queryPrintScreenByDeviceId(String ID) {
		// Returns true when at least one matching row has a non-null filepath. Returns false when
		// no row matches, every path is null, or an error occurs.
		boolean flag = false;
		try {
			String path;
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer(
					"select filepath from printscreen_new where deviceid=?");
			String[] params = { ID };
			Cursor cursor = myDb.rawQuery(sql.toString(), params);
			if (cursor.moveToFirst()) {
				do {
					path = cursor.getString(0);
					if (path != null)
						flag = true;
				} while (cursor.moveToNext());

			}
			cursor.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return flag;

	}

	/**
	 * 根据设备id查询截图表中是否有该记录,并返回filepath
	 * 
	 * @param ID
	 * @return
	 */
	public static String queryFilePathByDeviceId(String ID) {
		String path = null;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer(
					"select filepath from printscreen_new where deviceid=?");
			String[] params = { ID };
			Cursor cursor = myDb.rawQuery(sql.toString(), params);
			if (cursor.moveToFirst()) {
				do {
					// Each row overwrites path, and the query has no order by, so with several
					// matches the last row the cursor yields wins.
					path = cursor.getString(0);
				} while (cursor.moveToNext());

			}
			cursor.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}

		return path;
	}
	
	/**
	 * 根据deviceid查询截图表中的信息，封装到map中返回
	 * @param ID
	 * @return
	 */
	public static Map queryPrintScreenFileByDeviceId(String ID) {
		// The same last-row-wins loop fills the keys deviceid, filepath and createdtime; the map
		// stays empty when nothing matches or an error occurs.
		Map result = new HashMap();
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer(
					"select deviceid, filepath, createdtime from printscreen_new where deviceid=?");
			String[] params = { ID };
			Cursor cur = myDb.rawQuery(sql.toString(), params);
			if (cur.moveToFirst()) {
				do {
					String deviceId = cur.getString(0);
					String filepath = cur.getString(1);
					String createdtime = cur.getString(2);
					result.put("deviceid", deviceId);
					result.put("filepath", filepath);
					result.put("createdtime", createdtime);
				} while (cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * 关闭数据库
	 */
	public static void closeDb() {
		// Called from every catch block; when no handle is held, it only resets the field.
		if (myDb != null) {
			myDb.close();
		}
		myDb = null;
	}

	/**
	 * 获取截图或录屏的设备对象列表
	 * 
	 * @param type
	 * @param deviceId
	 * @return
	 */
	public static List<CameraFile> query(String type, String deviceId) {
		// deviceId is a comma-separated list. For example, "a,b" adds "deviceid in (?,?)" with "a"
		// and "b" as arguments. A null deviceId or any failure yields an empty or partial list,
		// since errors are logged and not rethrown.
		List<CameraFile> dataList = new ArrayList<CameraFile>();
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer(
					"select filename, filepath, createdtime, deviceid, deviceName, mytime,recordTime,type "
							+ "from device_file where 1=1 ");
			List<String> params = new ArrayList<String>();
			// A null or empty type drops the type filter, so rows of every type are returned.
			if (type != null && !type.equals("")) {
				params.add(type);
				sql.append(" and type=?");
			}
			sql.append(" and deviceid in (");
			String ss[] = deviceId.split(",");
			for (int i = 0; i < ss.length; i++) {
				if (i != 0)
					sql.append(",");
				sql.append("?");
				params.add(ss[i]);
			}
			sql.append(")");
			sql.append(" order by createdtime asc");
			Cursor cur = myDb.rawQuery(sql.toString(),
					params.toArray(new String[params.size()]));
			Log.i("mapsizeNew", cur.getCount() + "");
			if (cur.moveToFirst()) {
				do {
					CameraFile fileinfo = new CameraFile();
					String createtime = cur.getString(2);
					// A createdtime equal to today's date text is shown as 今天; other dates pass
					// through unchanged.
					if (sdf.format(new Date()).equals(createtime))
						createtime = "今天";
					String filename = cur.getString(0);
					String filepath = cur.getString(1);
					String devid = cur.getString(3);
					String devname = cur.getString(4);
					String mytime = cur.getString(5);
					String recordTime = cur.getString(6);
					String rtype = cur.getString(7);
					try {
						fileinfo.setCreateTime(createtime);
						fileinfo.setFileName(filename);
						fileinfo.setFilePath(filepath);
						fileinfo.setDeviceId(devid);
						fileinfo.setDevName(devname);
						fileinfo.setMyTime(mytime);
						fileinfo.setRecordTime(recordTime);
						fileinfo.setType(rtype);
						fileinfo.setChecked(false);
						// Inserting at index 0 reverses the ascending cursor order, so the list
						// ends up newest day first.
						dataList.add(0, fileinfo);
					} catch (Exception e) {
					}

				} while (cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, "query device_file", e);
		}
		return dataList;
	}

	/**
	 * 查询截图或录屏并转成.js需要的数组格式
	 * 
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray query(String type) throws JSONException {
		// Each element holds the filepath twice, under photo and under preView, in ascending
		// createdtime order; the array is empty when nothing matches or an error occurs.
		JSONArray result = new JSONArray();
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer(
					"select filename, filepath, createdtime "
							+ "from device_file where type=?");
			String[] params = { type };
			sql.append(" order by createdtime asc");
			Cursor cur = myDb.rawQuery(sql.toString(), params);
			if (cur.moveToFirst()) {
				do {
					JSONObject info = new JSONObject();
					String filepath = cur.getString(1);
					info.put("photo", filepath);
					info.put("preView", filepath);
					result.put(info);
				} while (cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * 根据路径删除数据库中的截图或者录屏记录
	 * 
	 * @param filepath
	 */
	public static void delFile(String filepath, String filename) {
		try {

			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// Removes only rows whose filepath and filename both match.
			String sql = new String(
					"delete from device_file where filepath=? and filename=?");
			Object[] bindArgs = { filepath, filename };
			myDb.execSQL(sql, bindArgs);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * 根据路径删除数据库中的截图或者录屏记录
	 * 
	 * @param filepath
	 * @return
	 */
	public static boolean delFileByFilePath(String filepath) {
		// Returns false only when an exception is caught; deleting zero rows still returns true.
		boolean z = true;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String sql = "delete from device_file where filepath=?";
			Object[] args = { filepath };
			myDb.execSQL(sql, args);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			return false;
		}
		return z;

	}

	/**
	 * 删除所有的录影或截图
	 * 
	 * @return
	 */
	public static boolean delAllFiles() {
		// Empties device_file only, leaving the voice and printscreen tables as they are. Returns
		// true only after the delete and the close both finish without an exception.
		boolean z = false;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String sql = "delete from device_file";
			myDb.execSQL(sql);
			myDb.close();
			myDb = null;
			z = true;
		} catch (Exception e) {
			closeDb();

		}
		return z;
	}

}
