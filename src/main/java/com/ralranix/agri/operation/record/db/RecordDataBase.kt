/*
 * Room database for DayWordData rows, kept as one process-wide instance. inti must run before
 * getDB, which otherwise throws a RuntimeException.
 */
package com.ralranix.agri.operation.record.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.ralranix.agri.operation.record.db.dao.DayWordDao
import com.ralranix.agri.operation.record.db.data.DayWordData

@Database(entities = [DayWordData::class], version = 1)
abstract class RecordDataBase : RoomDatabase() {

    abstract fun getDayWordDao(): DayWordDao

    companion object {
        private var db: RecordDataBase? = null
        fun inti(context: Context, name: String = "operation_record") {
            // The outer check skips the lock once the database exists. The inner check stops two
            // racing threads from each building one. After the first build, later calls ignore
            // name.
            if (db == null)
                synchronized(RecordDataBase::class.java) {
                    if (db == null)
                        db =
                            Room.databaseBuilder(context, RecordDataBase::class.java, name).build()
                }
        }

        fun getDB(): RecordDataBase {
            if (db == null) throw RuntimeException("dataBase not init")
            return db!!
        }


    }


}
