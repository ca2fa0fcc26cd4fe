/*
 * Checks MappingDataBase against SQLite files written by hand. Two tests build a version 1 schema
 * with raw SQL, so opening it through MappingDataBase runs the upgrade, which fills lands_v5 and
 * keeps the old lands table readable. A third test uses a new file to query land tags by tag, by a
 * list of tags and by land and tag. Each test picks its file with setName before calling instance
 * and closes the database in finally. All Room calls go through io.
 */
package com.ralranix.agri.mapping.database

import android.database.sqlite.SQLiteDatabase
import com.ralranix.agri.mapping.database.entity.LandData
import com.ralranix.agri.mapping.database.entity.LandTagData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MappingDataBaseTest {
    private val context = RuntimeEnvironment.getApplication()

    // Room refuses queries on the main thread, which the test runs on.
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun upgradesAVersionOneFileAndMovesUnfinishedLandsToV5() {
        val name = "user-v1"
        // Writes the file where Room will look for it; mkdirs is needed because a new test app may
        // have no databases folder yet.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `lands` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` INTEGER NOT NULL, `land_id` INTEGER NOT NULL, `guid` TEXT, `name` TEXT, `create_at` INTEGER NOT NULL, `modify_at` INTEGER NOT NULL, `user_uid` TEXT, `type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `status` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bounds_area_size` REAL NOT NULL, `tags` TEXT, `gis_data` TEXT)")
            it.execSQL("CREATE TABLE `land_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `landUid` TEXT NOT NULL)")
            it.execSQL("CREATE INDEX `index_land_tag_landUid` ON `land_tag` (`landUid`)")
            // The two rows differ in type, status and name, and only the first one is expected in
            // lands_v5 after the upgrade.
            it.execSQL("INSERT INTO lands VALUES (1, 4, 7, 'g-1', 'Orchard', 100, 200, 'u', 2, 1, 1, 0, 12.5, '[]', '{}')")
            it.execSQL("INSERT INTO lands VALUES (2, 4, 8, 'g-2', 'Deleted', 100, 200, 'u', 1, 1, 3, 0, 3.0, '[]', '{}')")
            // Setting the user version to 1 makes the upgrade run when MappingDataBase opens this
            // file.
            it.version = 1
        }
        MappingDataBase.setName(name)
        val db = MappingDataBase.instance(context)
        try {
            val moved = io { db.landV5Dao.queryAll() }
            assertEquals(listOf("Orchard"), moved.map { it.name })
            // The old guid column ends up as fieldGuid, and type 2 is kept as it was.
            assertEquals("g-1", moved[0].fieldGuid)
            assertEquals(2, moved[0].type)
            // The old table stays and is still read by its DAO.
            assertEquals(2, io { db.landDao.queryAll() }.size)
        } finally {
            db.close()
        }
    }

    @Test
    fun upgradeMovesTheLandsAfterOneThatCannotBeMoved() {
        val name = "user-v1-unnamed"
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `lands` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` INTEGER NOT NULL, `land_id` INTEGER NOT NULL, `guid` TEXT, `name` TEXT, `create_at` INTEGER NOT NULL, `modify_at` INTEGER NOT NULL, `user_uid` TEXT, `type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `status` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bounds_area_size` REAL NOT NULL, `tags` TEXT, `gis_data` TEXT)")
            it.execSQL("CREATE TABLE `land_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `landUid` TEXT NOT NULL)")
            it.execSQL("CREATE INDEX `index_land_tag_landUid` ON `land_tag` (`landUid`)")
            // The first land has no name, which lands_v5 cannot hold.
            it.execSQL("INSERT INTO lands VALUES (1, 4, 6, 'g-0', NULL, 100, 200, 'u', 2, 1, 1, 0, 5.0, '[]', '{}')")
            it.execSQL("INSERT INTO lands VALUES (2, 4, 7, 'g-1', 'Orchard', 100, 200, 'u', 2, 1, 1, 0, 12.5, '[]', '{}')")
            it.version = 1
        }
        MappingDataBase.setName(name)
        val db = MappingDataBase.instance(context)
        try {
            // Only g-1 is expected in lands_v5: the unnamed row is skipped and the upgrade goes on
            // with the next row.
            assertEquals(listOf("g-1"), io { db.landV5Dao.queryAll() }.map { it.fieldGuid })
        } finally {
            db.close()
        }
    }

    @Test
    fun tagsAreFoundByTagAndThroughTheirLand() {
        MappingDataBase.setName("user-tags")
        val db = MappingDataBase.instance(context)
        try {
            io {
                db.landDao.insert(LandData().apply { guid = "g-1"; name = "North"; tags = "vip" })
                db.landTagDao.insert(LandTagData().apply { tag = "vip"; landUid = "g-1" })
                // This tag's land g-2 has no row in lands; the insert is still expected to succeed
                // and the tag to show up in queries.
                db.landTagDao.insert(LandTagData().apply { tag = "old"; landUid = "g-2" })
            }
            assertEquals(listOf("g-1"), io { db.landTagDao.queryByTag("vip") }.map { it.landUid })
            // The list overload returns the tags matching any of the names, here one row each.
            assertEquals(2, io { db.landTagDao.queryByTag(listOf("vip", "old")) }.size)
            assertEquals("vip", io { db.landTagDao.query("g-1", "vip") }!!.tag)
            // query matches land and tag together; g-1 has no "old" tag, so the result is null.
            assertNull(io { db.landTagDao.query("g-1", "old") })
        } finally {
            db.close()
        }
    }
}
