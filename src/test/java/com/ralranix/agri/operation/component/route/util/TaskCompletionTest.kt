/*
 * Checks that a drone's report of a finished or abandoned route becomes stored land progress and a
 * submitted flight record. Each test stores a land, builds a route over it with the matching
 * builder, and stores that route. It then sets the route's guid, status and current waypoint on a
 * `Uav` and runs `checkTask`. Before asserting, the test clears the land cache and
 * `ILand.progress` and reloads the land, so only what was persisted counts. All tests share global
 * state: the signed-in user, `PrivateDB`, `RouteRecordDatabase`, `UavManager`, the contract land
 * cache and the progress map. `setUp` opens and `tearDown` resets that state around every test.
 */
package com.ralranix.agri.operation.component.route.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.ralranix.agri.operation.component.route.builder.SpiralRouteBuilder
import com.ralranix.agri.operation.component.route.builder.StandardCombineRouteBuilder
import com.ralranix.agri.operation.component.route.builder.StandardRouteBuilder
import com.ralranix.agri.operation.component.route.builder.VectorRouteBuilder
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.xa.xdk.common.Res
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.CloudServer

/**
 * The drone reports a completed route (its task status 5 at a waypoint); the task
 * watcher saves the land's work progress, which the land list reads back as a percentage, and
 * logs the flight record, which goes up to the cloud with its logs.
 */
@RunWith(RobolectricTestRunner::class)
class TaskCompletionTest {
    /**
     * Lands and routes are laid out in local x/y offsets around this origin; `p` and the builders'
     * take-off points convert them to coordinates.
     */
    private val pj = SimpleProjection(LatLng(23.0, 113.0))
    /**
     * The guid matches the name the two databases are opened under in `setUp`, so stored lands and
     * records belong to this user.
     */
    private val user = User().apply { guid = "user-1"; accessToken = "t" }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // `Res` is initialised first, then the user is set before the per-user databases open,
        // then `UavManager` is cleared so no drone from an earlier test is still registered.
        Res.init(app)
        OperationGlobal.user = UserImpl(user)
        PrivateDB.init(app, "user-1", "")
        RouteRecordDatabase.init(app, "user-1")
        UavManager.clear()
    }

    @After
    fun tearDown() {
        // Clearing the land cache and progress map keeps the next test from seeing lands or
        // progress left over from this one.
        ContractManager.landCache.clear()
        ILand.progress.clear()
        OperationGlobal.user = UserImpl(User())
        PrivateDB.closeDatabase()
        RouteRecordDatabase.closeDatabase()
    }

    private fun p(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }

    /**
     * A 60 m square land of contract c-1, stored as the land list keeps it: a standard one with four
     * north-south lines 10 m apart, or a spiral one with three trees.
     */
    private fun storeLand(type: Int = ILand.LAND_STANDARD, guid: String = "land-7", east: Double = 0.0): ILand {
        // Shadows the outer `p` to shift every bound point `east`; with an offset of 100 the
        // second land of the combined test lies clear of the first, which is 60 wide.
        fun p(x: Double, y: Double) = this@TaskCompletionTest.p(east + x, y)
        fun r(x: Double, y: Double) = pj.Point2GeoPoint(east + x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(60.0, 0.0), p(60.0, 60.0), p(0.0, 60.0))))
        // Every land type gets the four reference lines at x = 10, 20, 30 and 40, running from y =
        // 5 to y = 55.
        for (i in 0 until 4) {
            bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(r(10.0 + i * 10, 5.0), r(10.0 + i * 10, 55.0))))
        }
        // A vector land adds two records at x = 15 and x = 45, each with points at altitude 2.
        if (type == ILand.LAND_VECTOR) for (i in 0 until 2) {
            bean.records.add(LandBean.RecordBean(id = i + 1L, name = "S$i", type = 1, points = mutableListOf(p(15.0 + i * 30, 5.0), p(15.0 + i * 30, 55.0)).onEach { it.alt = 2.0 }))
        }
        // A spiral land adds three trees centred at x = 10, 30 and 50 on y = 30, each with radius
        // 1.5.
        if (type == ILand.LAND_SPIRAL) for (i in 0 until 3) {
            val c = p(10.0 + i * 20, 30.0)
            bean.records.add(LandBean.RecordBean(id = i + 1L, name = "T$i", type = 1, points = mutableListOf(c), extends = LandBean.RecordExtends().apply {
                radius = 1.5; center = LandBean.Center().apply { lat = c.lat; lng = c.lng; alt = 2.0 }
            }))
        }
        // The `contract_uid` ties the land to contract c-1, and `getCacheLand` below finds it
        // again by guid.
        val entity = LandEntity(id = 7, guid = guid, type = type, contract_uid = "c-1").apply { content = Gson().toJson(bean) }
        PrivateDB.getDatabase().contractLandDao().insert(entity)
        // The land is returned as `ContractManager` reads it from the database rather than from
        // the bean, so the route is built from the same form the land list uses.
        return ContractManager.getCacheLand(guid)!!
    }

    /** As RoutePlanningContentStandard/Spiral.onBuildRoute and SuperUploadRouteTask set up the route. */
    private fun route(land: ILand): Route<*> {
        // Take-off and home are at (-20, -20), outside the square's south-west corner.
        val takeOff = pj.Point2GeoPoint(-20.0, -20.0)
        val home = LatLng(takeOff.latitude, takeOff.longitude)
        val built = if (land.type == ILand.LAND_VECTOR) VectorRouteBuilder().apply {
            setLand(land)
            // Both vector records, indexes 0 and 1, are selected.
            setOption(VectorRoute.Option().apply { selectedIndexes = mutableListOf(0, 1); speed = 5.0; height = 3.0; goHome.homePoint = home })
            setTakeOffPoint(takeOff.latitude, takeOff.longitude, 0.0)
        }.build() else if (land.type == ILand.LAND_SPIRAL) SpiralRouteBuilder().apply {
            setLand(land)
            // Only the first two of the three trees are flown, so the third stays undone and the
            // spiral test expects 2/3.
            setOption(SpiralRoute.Option().apply { spiralPointIndexes = mutableListOf(0, 1); spiralSpeed = 1.0; spiralRounds = 2; speed = 5.0; height = 3.0; goHome.homePoint = home })
            setTakeOffPoint(takeOff.latitude, takeOff.longitude, 0.0)
        }.build() else StandardRouteBuilder().apply {
            setLand(land)
            // Indexes 0 through 3 select all four reference lines.
            setOption(StandardRoute.Option().apply { startIndex = 0; endIndex = 3; speed = 5.0; height = 3.0 })
            setTakeOffPoint(takeOff.latitude, takeOff.longitude, 0.0)
            // Here home is set on the builder's own option after `setOption`, rather than inside
            // the option block as the other two builders do.
            option!!.goHome.homePoint = home
        }.build()
        return built.apply {
            // The land guid, land type and contract are put on the route, so a completion reported
            // for the route can be traced back to its land.
            landUid = land.guid; landType = land.type; contractUid = land.contractUid
            createAt = UnixTime.utcNow()
        }
    }

    /**
     * The route is stored as the upload stores it; the drone reports it (by its guid) completed
     * (status 5) at [point], and its data looper runs the task check.
     */
    private fun complete(route: Route<*>, point: Int, status: Int = 5): Uav {
        // The route must be stored before the report, because the task check looks the route up by
        // the guid it reads from `taskData`.
        PrivateDB.getDatabase().routeDao().insert(RouteEntity.create(route))
        val uav = Uav().apply { sn = "UAV-3"; name = "UAV 3" }
        uav.taskData.routeGuid = route.guid
        uav.taskData.status = status
        uav.taskData.currentPoint = point
        // Runs the task check with the current time, as the drone's data looper would.
        uav.checkTask(System.currentTimeMillis())
        return uav
    }

    @Test
    fun completedLinesBecomeTheLandsProgress() {
        val land = storeLand()
        val route = route(land)
        // the route ends on line 1: lines 0 and 1 are done, 2 and 3 are not
        val last = route.wayPoints.indexOfLast { it.isRefType(WayPoint.REF_TYPE_FLAG_WORK) && it.ref_index == 1 }
        complete(route, last)

        // Clearing both caches forces `loadProgress` to read progress back from storage, so the
        // assertions test what was saved.
        ILand.progress.clear()
        ContractManager.landCache.clear()
        val stored = ContractManager.getCacheLand("land-7")!!
        LandUtil.loadProgress(stored)
        val progress = ILand.progress[stored.guid]
        assertEquals(listOf(1, 1, 0, 0), progress.targets.map { it.items[0] })
        assertEquals(0.5, progress.percent, 0.01)
    }

    @Test
    fun flownTreesBecomeTheSpiralLandsProgress() {
        val land = storeLand(ILand.LAND_SPIRAL)
        val route = route(land)
        // trees 0 and 1 are flown; the drone reports the waypoint after the second one
        complete(route, route.wayPoints.indexOfLast { it.type == WayPoint.TYPE_SPIRAL } + 1)

        ILand.progress.clear()
        ContractManager.landCache.clear()
        val stored = ContractManager.getCacheLand("land-7")!!
        LandUtil.loadProgress(stored)
        val progress = ILand.progress[stored.guid]
        assertEquals(listOf(1, 1, 0), progress.targets.map { it.items[0] })
        assertEquals(2 / 3.0, progress.percent, 0.01)
    }

    @Test
    fun sectionsFlownBeforeGoingHomeBecomeTheVectorLandsProgress() {
        val land = storeLand(ILand.LAND_VECTOR)
        val route = route(land)
        // the drone goes home (status 7) at the end of section 0
        complete(route, route.wayPoints.indexOfLast { it.isRefType(WayPoint.REF_TYPE_FLAG_WORK) && it.ref_index == 0 }, 7)

        ILand.progress.clear()
        ContractManager.landCache.clear()
        val stored = ContractManager.getCacheLand("land-7")!!
        LandUtil.loadProgress(stored)
        val progress = ILand.progress[stored.guid]
        assertEquals(listOf(1, 0), progress.targets.map { it.items[0] })
        assertEquals(0.5, progress.percent, 0.01)
    }

    /** Two lands in one combined route (RoutePlanningContentCombine): the drone goes home after the first. */
    @Test
    fun aCombinedRouteGivesEachLandItsOwnProgress() {
        val first = storeLand(guid = "land-a")
        val second = storeLand(guid = "land-b", east = 100.0)
        val takeOff = pj.Point2GeoPoint(-20.0, -20.0)
        val project = RouteProject().apply {
            // The project's drone position is the take-off point, the same spot the single-land
            // routes use.
            uav = Uav().apply { fcData.latitude = takeOff.latitude; fcData.longitude = takeOff.longitude }
            lands.addAll(listOf(first, second))
            option = StandardRoute.Option().apply { speed = 5.0; height = 3.0; goHome.homePoint = LatLng(takeOff.latitude, takeOff.longitude) }
            // Each land has its own option, keyed by guid, that selects all four of its lines.
            for (land in lands) fieldOptions[land.guid] = StandardRoute.Option().apply { startIndex = 0; endIndex = 3 }
        }
        val route = StandardCombineRouteBuilder().apply { setRouteProject(project) }.build().apply {
            // The route carries only the first land's identity; each land's progress is expected
            // to come from the route's sections instead.
            landUid = first.guid; landType = first.type; contractUid = first.contractUid
            createAt = UnixTime.utcNow()
        }
        val section = route.sections.single { it.landGuid == "land-a" }
        // The last waypoint of land-a's section is its first index plus its count minus one.
        complete(route, section.indexOfWayPoint + section.wayPointCount - 1, 7)

        ILand.progress.clear()
        ContractManager.landCache.clear()
        // land-a expects all four lines done; land-b, never reached, expects no targets at all.
        for ((guid, done) in listOf("land-a" to List(4) { 1 }, "land-b" to emptyList())) {
            LandUtil.loadProgress(ContractManager.getCacheLand(guid)!!)
            assertEquals(guid, done, ILand.progress[guid].targets.map { it.items[0] })
        }
    }

    @Test
    fun flightRecordAndItsLogsAreSubmitted() {
        val server = CloudServer(0).start()
        // The stub's URL is set as a system property before `Cloud.init`; the `finally` block
        // stops the stub and clears the property.
        System.setProperty("cloud.url", server.url())
        try {
            val app = RuntimeEnvironment.getApplication()
            Cloud.init(app)
            LocationService.init(app)
            val land = storeLand()
            val route = route(land)
            val uav = Uav().apply { sn = "UAV-3" }
            // The flight record is created while the route is still unfinished, before completion
            // is reported at its last waypoint.
            assertTrue(RouteRecordHelper.createRecordV2(OperationGlobal.user, uav, route))
            complete(route, route.wayPoints.size - 1)

            RouteRecordHelper.submit()

            // The stub's admin endpoint returns what was posted to it, keyed by route guid under
            // `records` and `logs`.
            val read = Gson().fromJson(server.post("admin/agri/records", "{}"), JsonObject::class.java).getAsJsonObject("data")
            val record = read.getAsJsonObject("records").getAsJsonObject(route.guid)
            assertEquals("land-7", record.get("land_guid").asString)
            assertEquals(route.wayPoints.size, record.getAsJsonArray("waypoints").size())
            // the completion and the go-home at the last waypoint are both logged, and both go up
            val logs = RouteRecordDatabase.getInstance().routRecordM().findWithLogsByRouteGuid(route.guid).logs
            // The two logs are the completion and the go-home at the last waypoint, and the next
            // line expects the same count on the server.
            assertEquals(2, logs.size)
            assertEquals(logs.size, read.getAsJsonObject("logs").getAsJsonArray(route.guid).size())
            val stored = RouteRecordDatabase.getInstance().routRecordM().findByRouteGuid(route.guid)
            // After `submit`, the stored record has both its record and its logs flagged as sent.
            assertTrue(stored.submitRecord && stored.submitLogs)
        } finally {
            server.stop()
            System.clearProperty("cloud.url")
        }
    }
}
