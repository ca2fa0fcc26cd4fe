/*
 * Drives `HomeActivity` under Robolectric against a stub cloud from `CloudServerRule`, with the
 * record upload rule in place. `setUp` logs in through the stub, signs the user in to
 * `AccountManager` and points `OperationGlobal.user` at that user. Each test first puts contracts
 * or lands on the cloud through `Cloud.AGRI`, then opens the contracts dialog and clicks through
 * rows, menu sheets and dialogs. Cloud calls finish off the main thread, so results are polled
 * with `await`, which runs the main looper between checks. `tearDown` destroys any activity that
 * was started, closes the database, logs out and resets the user.
 */
package com.ralranix.agri.operation.component.task.contract

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.app.UserFlow
import com.ralranix.agri.mapping.MappingCloudFixture
import com.ralranix.agri.mapping.ui.activity.LandPickerActivity
import com.ralranix.agri.mapping.ui.adapter.LandAdapter
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.component.task.land.LandListFragmentV2
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.agri.model.ContractRequestBody
import com.ralranix.cloud.agri.model.NewContractBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * On the home screen, the contract bar's contracts button lists the contracts the cloud keeps;
 * the one tapped becomes the current contract and opens its land list, filled with the lands the cloud
 * keeps for it; a contract deleted from its row menu leaves the cloud and the list.
 */
@RunWith(RobolectricTestRunner::class)
class ContractDialogTest {
    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    @get:Rule
    val cloud = CloudServerRule()
    private lateinit var token: String
    /**
     * The controller is nullable so that `tearDown` can skip it when a test never started an
     * activity.
     */
    private var controller: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        // The returned token is used for every seeding call, and the guid becomes the signed-in
        // user's guid.
        val login = Cloud.AUTH.login("grower", "secret").execute().body()!!.data!!
        token = login.access_token
        AccountManager.getInstance().login(User().apply { guid = login.guid; username = "grower"; accessToken = token })
        // The operation module reads the user it was first used with; this test's user is signed in now.
        OperationGlobal.user = UserImpl(AccountManager.getInstance().user)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        PrivateDB.closeDatabase()
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
        OperationGlobal.user = UserImpl(User())
    }

    /**
     * Polls `check` for up to 15 s. Each round idles the main looper so posted callbacks run, then
     * sleeps 20 ms to let background work progress. The final assert fails the test if time runs
     * out.
     */
    private fun await(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(check())
    }

    /** Home with its contracts dialog open and synced: one row, laid out. */
    private fun openContracts(home: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()): Pair<HomeActivity, RecyclerView> {
        // The controller is kept here so `tearDown` can destroy the activity.
        controller = home
        val activity = home.get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btn_contracts)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // `single()` fails unless exactly one `ContractDialog` is showing.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ContractDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // The wait covers both the row count and a bound view holder, since a row has to be laid
        // out before it can be clicked.
        await { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        return activity to list
    }

    /** The item of the menu sheet just shown that reads text: its click listener sits on the item's own view, around its text. */
    private fun menuItem(text: String): View {
        shadowOf(Looper.getMainLooper()).idle()
        val found = ArrayList<View>()
        // Searches the latest dialog's window for views showing `text`, and `single()` requires
        // exactly one match.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        var item: View = found.single()
        // Climbs parents from the text view until one has a click listener; that view is the one
        // clicked.
        while (!item.hasOnClickListeners()) item = item.parent as ViewGroup
        return item
    }

    @Test
    fun aContractSyncedFromTheCloudOpensItsLandList() {
        val contract = Cloud.AGRI.saveContract(token, NewContractBody().apply { name = "North farm" }).execute().body()!!.data!!
        val land = Cloud.AGRI.saveContractLand(token, contract.guid, MappingCloudFixture.land("Plot 1", 23.0, 113.0))
            .execute().body()!!.data!!
        val (activity, list) = openContracts()
        // the row's date is the day the cloud last changed the contract: today
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Only the start of the date text is compared, against today formatted in the device's
        // default zone.
        assertTrue(row.findViewById<TextView>(R.id.tv_date)!!.text.startsWith(SimpleDateFormat("yyyy-MM-dd").format(Date())))

        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the row makes that contract current.
        assertEquals(contract.guid, ContractManager.contract?.guid)
        val lands = activity.supportFragmentManager
            .findFragmentByTag(LandListFragmentV2::class.java.simpleName) as LandListFragmentV2
        await { lands.getAdapter().data.size == 1 }
        // The land list is expected to show the land under the guid the cloud returned as
        // `container_field_guid`.
        assertEquals(land.container_field_guid, lands.getAdapter().data[0].guid)
        // one row high: as high as what the row shows, not as the list
        val landList = lands.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        await { landList.findViewHolderForAdapterPosition(0) != null }
        val landRow = landList.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup
        // The row's height equals its first child's, which means the row wraps its content rather
        // than filling the list.
        assertEquals(landRow.getChildAt(0).height, landRow.height)
    }

    /** "Add lands" in the contract's land list opens the land picker; the user's land picked there joins the contract. */
    @Test
    fun theLandsPickedForTheContractJoinIt() {
        Cloud.AGRI.saveContract(token, NewContractBody().apply { name = "North farm" }).execute()
        // This land is saved as the user's own land, not on the contract, so it only joins the
        // contract through the picker.
        Cloud.AGRI.saveMyLand(token, MappingCloudFixture.land("Plot 7", 23.0, 113.0)).execute()
        // from the launcher: the signed-in user goes home
        @Suppress("UNCHECKED_CAST")
        controller = UserFlow.start() as ActivityController<HomeActivity>
        val (activity, list) = openContracts(controller!!)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val lands = activity.supportFragmentManager
            .findFragmentByTag(LandListFragmentV2::class.java.simpleName) as LandListFragmentV2

        lands.requireView().findViewById<View>(R.id.iv_add)!!.performClick()
        menuItem(activity.getString(R.string.operation_landlist_btn_add)).performClick()
        // This takes the picker intent the home activity started for a result, and the next line
        // builds the picker from it.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(LandPickerActivity::class.java, pick.intent).setup().get()
        val choices = picker.findViewById<RecyclerView>(com.ralranix.agri.mapping.R.id.rv_lands)!!
        await { choices.adapter!!.itemCount == 1 }
        (choices.adapter as LandAdapter).selector.setSelected(0, true)
        picker.findViewById<View>(com.ralranix.agri.mapping.R.id.mapping_btn_land_next)!!.performClick()
        // The picker's result code and intent are handed back to the home activity by hand, as
        // Robolectric does not pass results between the two activities.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        await { lands.getAdapter().data.size == 1 }
        assertEquals("Plot 7", lands.getAdapter().data[0].name)
    }

    @Test
    fun aContractDeletedFromItsMenuLeavesTheCloud() {
        Cloud.AGRI.saveContract(token, NewContractBody().apply { name = "North farm" }).execute()
        val (activity, list) = openContracts()

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_more)!!.performClick()
        menuItem(activity.getString(R.string.delete_task)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirm dialog is looked up by its tag, and its `onYes` callback is called directly
        // instead of clicking its button.
        val confirm = activity.supportFragmentManager.findFragmentByTag("ConfirmDialogFragment") as ConfirmDialogFragment
        confirm.callback!!.onYes(confirm)

        await { list.adapter!!.itemCount == 0 }
        // The contract must be gone from the cloud as well as from the dialog's list.
        assertTrue(Cloud.AGRI.getContracts(token, ContractRequestBody(0)).execute().body()!!.data!!.data.isEmpty())
    }
}
