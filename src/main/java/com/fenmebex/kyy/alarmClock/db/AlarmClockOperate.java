package com.fenmebex.kyy.alarmClock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.util.MyUtil;
import com.fenmebex.kyy.context.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟数据库操作
 * Keeps the alarms in their own SQLite file; every value goes in as a parameter. Each change also
 * brings the system schedule in line: an alarm that is on is (re)armed, one that is off or
 * deleted is cancelled together with its nap.
 */
public class AlarmClockOperate {
    private static final String DB_NAME = "alarm_clock.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "alarm_clock";

    private static AlarmClockOperate sInstance;

    private final Context mContext;
    private final AlarmClockDbHelper mHelper;

    private AlarmClockOperate(Context context) {
        mContext = context.getApplicationContext();
        mHelper = new AlarmClockDbHelper(mContext);
    }

    /**
     * Needs MyApplication.onCreate to have run, since the store opens on the application context;
     * a new application (as a test host makes one per test) gets a store of its own.
     */
    public static synchronized AlarmClockOperate getInstance() {
        if (sInstance == null || sInstance.mContext != MyApplication.mcontext) {
            sInstance = new AlarmClockOperate(MyApplication.mcontext);
        }
        return sInstance;
    }

    // 保存闹钟 (新增); the new row id is written back into the alarm
    public synchronized void saveAlarmClock(AlarmClock alarmClock) {
        long rowId = mHelper.getWritableDatabase().insert(TABLE, null, toValues(alarmClock));
        alarmClock.setId((int) rowId);
        schedule(alarmClock);
    }

    // 更新闹钟
    public synchronized void updateAlarmClock(AlarmClock alarmClock) {
        mHelper.getWritableDatabase().update(TABLE, toValues(alarmClock), "id = ?",
                new String[]{String.valueOf(alarmClock.getId())});
        schedule(alarmClock);
    }

    // 删除闹钟
    public synchronized void deleteAlarmClock(AlarmClock alarmClock) {
        mHelper.getWritableDatabase().delete(TABLE, "id = ?",
                new String[]{String.valueOf(alarmClock.getId())});
        MyUtil.cancelAlarmClock(mContext, alarmClock.getId());
        MyUtil.cancelAlarmClock(mContext, -alarmClock.getId());
    }

    // 查询全部闹钟, earliest time of day first
    public synchronized List<AlarmClock> loadAlarmClocks() {
        List<AlarmClock> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null,
                "hour, minute, id");
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // 按 ID 查询闹钟, null when it is not stored
    public synchronized AlarmClock getAlarmClock(int id) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    // An edit or a switch replaces any pending nap of the alarm.
    private void schedule(AlarmClock alarmClock) {
        MyUtil.cancelAlarmClock(mContext, -alarmClock.getId());
        if (alarmClock.isOnOff()) {
            MyUtil.startAlarmClock(mContext, alarmClock);
        } else {
            MyUtil.cancelAlarmClock(mContext, alarmClock.getId());
        }
    }

    private static ContentValues toValues(AlarmClock alarmClock) {
        ContentValues values = new ContentValues();
        values.put("hour", alarmClock.getHour());
        values.put("minute", alarmClock.getMinute());
        values.put("repeat_text", alarmClock.getRepeat());
        values.put("weeks", alarmClock.getWeeks());
        values.put("tag", alarmClock.getTag());
        values.put("ring_name", alarmClock.getRingName());
        values.put("ring_url", alarmClock.getRingUrl());
        values.put("ring_pager", alarmClock.getRingPager());
        values.put("volume", alarmClock.getVolume());
        values.put("on_off", alarmClock.isOnOff() ? 1 : 0);
        return values;
    }

    private static AlarmClock fromCursor(Cursor cursor) {
        AlarmClock alarmClock = new AlarmClock();
        alarmClock.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        alarmClock.setHour(cursor.getInt(cursor.getColumnIndexOrThrow("hour")));
        alarmClock.setMinute(cursor.getInt(cursor.getColumnIndexOrThrow("minute")));
        alarmClock.setRepeat(cursor.getString(cursor.getColumnIndexOrThrow("repeat_text")));
        alarmClock.setWeeks(cursor.getString(cursor.getColumnIndexOrThrow("weeks")));
        alarmClock.setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
        alarmClock.setRingName(cursor.getString(cursor.getColumnIndexOrThrow("ring_name")));
        alarmClock.setRingUrl(cursor.getString(cursor.getColumnIndexOrThrow("ring_url")));
        alarmClock.setRingPager(cursor.getInt(cursor.getColumnIndexOrThrow("ring_pager")));
        alarmClock.setVolume(cursor.getInt(cursor.getColumnIndexOrThrow("volume")));
        alarmClock.setOnOff(cursor.getInt(cursor.getColumnIndexOrThrow("on_off")) != 0);
        return alarmClock;
    }

    private static class AlarmClockDbHelper extends SQLiteOpenHelper {

        AlarmClockDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "hour INTEGER NOT NULL, "
                    + "minute INTEGER NOT NULL, "
                    + "repeat_text TEXT, "
                    + "weeks TEXT, "
                    + "tag TEXT, "
                    + "ring_name TEXT, "
                    + "ring_url TEXT, "
                    + "ring_pager INTEGER NOT NULL DEFAULT 0, "
                    + "volume INTEGER NOT NULL DEFAULT 100, "
                    + "on_off INTEGER NOT NULL DEFAULT 1)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists so far.
        }
    }
}
