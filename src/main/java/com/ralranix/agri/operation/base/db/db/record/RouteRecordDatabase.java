/*
 * Keeps one process-wide Room database for route records and their logs, stored as a file under
 * external storage whose name comes from a caller-supplied prefix. init opens the database on
 * first use, and closes and reopens it when the prefix maps to a different file name. getInstance
 * returns the current instance; it is null before init and after closeDatabase. Callers must call
 * init before reaching the DAOs through getInstance.
 */
package com.ralranix.agri.operation.base.db.db.record;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ralranix.agri.operation.base.db.db.record.dao.RoutRecordDao;
import com.ralranix.agri.operation.base.db.db.record.dao.RoutRecordLogDao;
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord;
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog;
import com.ralranix.agri.operation.base.util.MD5Utils;
import com.ralranix.agri.operation.session.util.FilePathUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * 作业记录数据库
 */
@Database(entities = {RouteRecordLog.class, RouteRecord.class}, version = 1)
public abstract class RouteRecordDatabase extends RoomDatabase {


    public abstract RoutRecordLogDao routRecordLogM();

    public abstract RoutRecordDao routRecordM();


    private static RouteRecordDatabase INSTANCE;
    // Holds only the file name of the open database, not its full path. init compares it with
    // getFileName(pre) to decide whether a switch is needed.
    private String tableName = "";

    // A prefix differing only in letter case keeps the current database, because getFileName
    // lowercases it before hashing. For example, init(ctx, "ABC") after init(ctx, "abc") does
    // nothing. The method is not synchronized.
    public static void init(Context context, String pre) {
        if (INSTANCE == null) {
            Log.d("DEBUG", "创建数据库: " + pre);
            create(context, pre);
        } else if (!INSTANCE.tableName.equalsIgnoreCase(getFileName(pre))) {
            Log.d("DEBUG", "切换数据库: " + pre);
            // The old instance is closed before INSTANCE is replaced, so its connection is not
            // left open with no reference to it.
            INSTANCE.close();
            create(context, pre);
        }
    }

    private static void create(Context context, String pre) {
        // allowMainThreadQueries lets DAO calls run on the UI thread without Room rejecting them.
        INSTANCE = Room.databaseBuilder(context.getApplicationContext(), RouteRecordDatabase.class, getPath(context, pre))
                .allowMainThreadQueries()
                .build();
        INSTANCE.tableName = getFileName(pre);
        Log.d("DEBUG", "创建RouteRecordDatabase成功");
    }

    public static RouteRecordDatabase getInstance() {
        return INSTANCE;
    }

    public static void closeDatabase() {
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        // Reset to null so the next init builds a fresh instance instead of comparing against a
        // closed one.
        INSTANCE = null;
    }


    private static String getPath(Context context, String pre) {
        // The directory is created before Room opens the file inside it.
        String dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dorravia" + File.separator + context.getPackageName();
        FilePathUtils.INSTANCE.makeDirectory(dbPath);
        return dbPath + File.separator + getFileName(pre);
    }

    private static String getFileName(String pre) {
        // Lowercasing before hashing is what makes the file name case-insensitive in the prefix. A
        // null prefix throws NullPointerException here.
        pre = pre.toLowerCase();
        String name = "records-db-v2";
        try {
            name += "-" + MD5Utils.INSTANCE.getMD5(pre);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return name;
    }
}
