/*
 * Exercises PrivateDB, which init opens per user and team id and getDatabase hands out until
 * closeDatabase. Each test calls init first and then goes through the DAOs, inserting, updating
 * and querying rows. The tests cover the DAO round trips, the route sequence numbering per land,
 * the choice of the newest progress row, and how the ids select the database file.
 */
package com.ralranix.agri.operation.base.db.db.personal

import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgressData
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity
import com.ralranix.agri.operation.component.route.model.StandardRoute
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrivateDBTest {

    @After
    fun close() = PrivateDB.closeDatabase()

    @Test
    fun freshDatabaseTakesRowsOfEveryTableAndGivesThemBack() {
        val context = RuntimeEnvironment.getApplication()
        // As the home screen opens it: one file per user and team
        PrivateDB.init(context, "U1", "T1")
        val db = PrivateDB.getDatabase()

        // ProfileUtil stores plain strings by section and user. put reports true, and get returns
        // the stored value instead of the null default.
        assertEquals(true, ProfileUtil.putString("Home", "U1", "land_progress_option", "7"))
        assertEquals("7", ProfileUtil.getString("Home", "U1", "land_progress_option", null))

        // Devices are keyed by the byte array address. The one-argument getPairedDevice finds one
        // device by that key, the no-argument form lists the paired devices, and updateName
        // changes the row with that key.
        db.deviceDao().add(DeviceEntity(byteArrayOf(1, 2), 16, "station", "SN1", byteArrayOf(9), byteArrayOf(), "", 5L))
        assertEquals("station", db.deviceDao().getPairedDevice(byteArrayOf(1, 2))!!.name)
        db.deviceDao().updateName(byteArrayOf(1, 2), "base")
        assertEquals("base", db.deviceDao().getPairedDevice()[0].name)

        db.uavDao().insertAll(listOf(UavEntity().apply { sn = "UAV1"; name = "P40" }))
        // reName finds the UAV by its sn and replaces its name.
        db.uavDao().reName("UAV1", "P100")
        assertEquals("P100", db.uavDao().getAll().single().name)

        db.contractDao().insert(ContractEntity(3, "c-guid", "farm", "rice", 10.0, 1.0, 0, 0, 23.0, 113.0, "addr", null, "", "u", 0.0, 0.0, 1))
        assertEquals("farm", db.contractDao().queryByGuid("c-guid")!!.name)

        // The land points to its contract through contract_uid, and countByContractUid counts
        // lands by that value.
        db.contractLandDao().insert(LandEntity(id = 4, guid = "l-guid", name = "north", contract_uid = "c-guid", center_lat = 23.1, center_lng = 113.1))
        assertEquals("north", db.contractLandDao().getLand("l-guid")!!.name)
        assertEquals(1, db.contractLandDao().countByContractUid("c-guid"))

        // A planned route as the planning contents save it: id from the clock, sequence per land
        val route = StandardRoute()
        route.id = 1700000000
        route.contractUid = "c-guid"
        route.landUid = "l-guid"
        // On a land with no routes getMaxId gives 0, so the first route gets sequence 1.
        // Afterwards getMaxId returns 1, as the asserts below show.
        route.sequence = db.routeDao().getMaxId("c-guid", "l-guid") + 1
        db.routeDao().insert(RouteEntity.create(route))
        val stored = db.routeDao().query(route.guid)!!
        assertEquals(1, stored.seq)
        // getLastRouteOfLand looks the route up by land uid, and its recordUid is the route's
        // guid.
        assertEquals(route.guid, db.routeDao().getLastRouteOfLand("l-guid")!!.recordUid)
        assertEquals(1, db.routeDao().getMaxId("c-guid", "l-guid"))
    }

    @Test
    fun progressQueryReadsTheLatestRowOfTheRoute() {
        PrivateDB.init(RuntimeEnvironment.getApplication(), "U2", "T2")
        val dao = PrivateDB.getDatabase().contractLandRouteProgressDao()
        // Each progress update of a route inserts a new row (id 0 = autoincrement)
        dao.insert(ContractLandRouteProgressData(0, "c", "l", 1, 1, "r", "u", "d", 100, 200, "old"))
        dao.insert(ContractLandRouteProgressData(0, "c", "l", 1, 1, "r", "u", "d", 100, 300, "new"))
        // The row "mid" is inserted last with 250, yet the query returns "new" with 300. The row
        // chosen has the largest tenth value, not the latest insert.
        dao.insert(ContractLandRouteProgressData(0, "c", "l", 1, 1, "r", "u", "d", 100, 250, "mid"))
        // query takes land, contract, route in that order, which swaps the first two constructor
        // values. An unknown route gives null.
        assertEquals("new", dao.query("l", "c", "r")!!.progress)
        assertNull(dao.query("l", "c", "other"))
    }

    @Test
    fun anotherUserOrTeamOpensAnotherFile() {
        val context = RuntimeEnvironment.getApplication()
        PrivateDB.init(context, "U3", "T3")
        PrivateDB.getDatabase().uavDao().insertAll(listOf(UavEntity().apply { sn = "A" }))
        // The same ids in other case map to the same file and keep the instance
        val first = PrivateDB.getDatabase()
        // The lower-case ids give back the same instance as the upper-case ones.
        PrivateDB.init(context, "u3", "t3")
        assertEquals(first, PrivateDB.getDatabase())
        // A different team opens a different file, and that file starts with no UAVs.
        PrivateDB.init(context, "U3", "T4")
        assertEquals(0, PrivateDB.getDatabase().uavDao().getAll().size)
        // Switching back to T3 reopens the first file, and its single row A is still there.
        PrivateDB.init(context, "U3", "T3")
        assertNotNull(PrivateDB.getDatabase().uavDao().getAll().singleOrNull { it.sn == "A" })
        assertArrayEquals(arrayOf("A"), PrivateDB.getDatabase().uavDao().getAll().map { it.sn }.toTypedArray())
    }
}
