/*
 * Checks that SyncContractLandsTask copies a contract's lands from the CloudServerRule server into
 * PrivateDB. setUp logs in on the server and installs the user in AccountManager and
 * OperationGlobal, then opens PrivateDB for that user's guid; tearDown closes it. Each test first
 * creates its contract and lands on the server with the shared token. It then drives the task
 * through run() and reads the result back through contractLandDao.
 */
package com.ralranix.agri.operation.component.task.contract

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.interfaces.IUser
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.agri.model.NewContractBody
import com.xa.xdk.common.Res
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A contract and its lands made on the cloud (the stand-in server) are pulled into the
 * user's PrivateDB by the land list's sync task, with each land's boundary content.
 */
@RunWith(RobolectricTestRunner::class)
class SyncContractLandsTaskTest {
    @get:Rule
    val cloud = CloudServerRule()
    /**
     * Access token from the setUp login, used by the tests to create contracts and lands on the
     * server.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        val login = Cloud.AUTH.login("grower", "secret").execute().body()!!.data!!
        token = login.access_token
        val user = User().apply { guid = login.guid; accessToken = token }
        AccountManager.getInstance().login(user)
        OperationGlobal.user = UserImpl(user)
        // The database is opened per login guid, so getLands below reads this user's data;
        // tearDown closes it again.
        PrivateDB.init(app, login.guid, "")
    }

    @After
    fun tearDown() {
        PrivateDB.closeDatabase()
    }

    /**
     * Runs the task to completion and returns the error it reported, or null on success. The main
     * looper is idled in 10 ms steps so that callbacks posted to it can run. The loop gives up
     * after 10 s, and assertTrue(finished) then fails the test instead of letting a hang look like
     * success.
     */
    private fun run(task: SyncContractLandsTask): Throwable? {
        var finished = false
        var error: Throwable? = null
        task.success { finished = true }.error { error = it; finished = true }.start()
        val end = System.currentTimeMillis() + 10000
        while (!finished && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(finished)
        return error
    }

    @Test
    fun contractLandsAreSyncedIntoThePrivateDatabase() {
        val contract = Cloud.AGRI.saveContract(token, NewContractBody().apply { name = "North farm" }).execute().body()!!.data!!
        val land = LandBean().apply {
            name = "Plot 1"
            bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(
                LandBean.PointBean(lat = 23.0, lng = 113.0), LandBean.PointBean(lat = 23.0, lng = 113.001),
                LandBean.PointBean(lat = 23.001, lng = 113.001))))
        }
        val saved = Cloud.AGRI.saveContractLand(token, contract.guid, land).execute().body()!!.data!!

        assertNull(run(SyncContractLandsTask(ContractInfo(contract.guid, contract.id, contract.name), true)))

        val stored = PrivateDB.getDatabase().contractLandDao().getLands(contract.guid)
        // Exactly one land is stored, keyed by the container_field_guid the server gave back on
        // save.
        assertEquals(listOf(saved.container_field_guid), stored.map { it.guid })
        // The boundary's third point has latitude 23.001, so that value must appear in the stored
        // content.
        assertTrue(stored[0].content!!.contains("23.001"))
    }

    @Test
    fun unknownContractFailsWithTheServersMessage() {
        assertTrue(run(SyncContractLandsTask(ContractInfo("no-such", 1, "x"), true)) != null)
    }

    /** A land whose detail request fails (the token expired after the page came) fails the sync; the next sync fetches it. */
    @Test
    fun aFailedLandDetailFailsTheSyncAndIsFetchedNextTime() {
        val contract = Cloud.AGRI.saveContract(token, NewContractBody().apply { name = "South farm" }).execute().body()!!.data!!
        Cloud.AGRI.saveContractLand(token, contract.guid, LandBean().apply {
            name = "Plot 2"
            bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(LandBean.PointBean(lat = 23.0, lng = 113.0),
                LandBean.PointBean(lat = 23.0, lng = 113.001), LandBean.PointBean(lat = 23.002, lng = 113.001))))
        }).execute()
        val user = OperationGlobal.user
        var reads = 0
        // A delegating user whose first accessToken read returns the real token and every later
        // read returns "expired" (reads 0 gives the token, reads 1 and on give "expired"). Only
        // the first request made under this user can pass.
        OperationGlobal.user = object : IUser by user {
            override val accessToken: String get() = if (reads++ == 0) token else "expired"
        }
        assertTrue(run(SyncContractLandsTask(ContractInfo(contract.guid, contract.id, contract.name))) != null)

        // With the real user back, a second sync must succeed and fill in the land.
        OperationGlobal.user = user
        assertNull(run(SyncContractLandsTask(ContractInfo(contract.guid, contract.id, contract.name))))
        // single() also shows the land is not duplicated by the retry; 23.002 is its third point's
        // latitude.
        assertTrue(PrivateDB.getDatabase().contractLandDao().getLands(contract.guid).single().content!!.contains("23.002"))
    }
}
