/*
 * Drives the work records screens end to end under Robolectric, against a local test server that
 * the cloud client is pointed at through the cloud.url property. Each test first seeds the server
 * with a flight through submitFlight or signs in directly, then opens screens and polls with
 * waitFor until lists fill or views change. openFlights and the private shownList walk the day,
 * contract and land lists, each later screen appearing in the second content frame. submitFlight,
 * openFlights and waitFor are public static so the replay test can reuse them. tearDown closes the
 * user flow and the route record database and logs out, so each test starts signed out.
 */
package com.ralranix.agri.operation.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.app.UserFlow;
import com.ralranix.agri.auth.ui.ReLoginDialogFragment;
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule;
import com.ralranix.agri.operation.app.home.drawer.record.RouteRecordFragment;
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase;
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord;
import com.ralranix.agri.operation.record.ui.fragment.DayContractFieldFragment;
import com.ralranix.agri.operation.record.ui.fragment.DayContractFieldRecordsFragment;
import com.ralranix.agri.operation.record.ui.fragment.DayContractFragment;
import com.ralranix.agri.operation.record.ui.fragment.DayFragment;
import com.ralranix.agri.operation.record.R;
import com.ralranix.agri.webapp.WebActivity;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.AgriAPI;
import com.ralranix.cloud.agri.model.ContractsBean;
import com.ralranix.cloud.agri.model.LandBean;
import com.ralranix.cloud.agri.model.LoginBean;
import com.ralranix.cloud.agri.model.NewContractBody;
import com.ralranix.cloud.util.XARequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import com.ralranix.agri.operation.record.RecordTestServer;

import stubs.server.CloudServer;

/**
 * Work records: the drawer's "work records" screen lists the days with flights, a day its contracts,
 * a contract its lands, a land its flights;
 * the web statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordHomeActivityTest {
    @Rule
    public final RecordUploadServiceRule recordUpload = new RecordUploadServiceRule();

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = RecordTestServer.start();
        // Points the cloud client at the local server; the property is set before the init call
        // that follows.
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resets the state the tests share: the user flow, the per-user route record database, the
        // signed-in account and the url property.
        UserFlow.INSTANCE.close();
        RouteRecordDatabase.closeDatabase();
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
        System.clearProperty("cloud.url");
    }

    /**
     * Polls every 20 ms for up to ten seconds and idles the main looper each round so that posted
     * UI work and callbacks run; the final assert fails the test if the deadline came first, and
     * the condition is checked once more after the loop.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Signs in without any screen: logs in against the server synchronously, then stores a User
     * holding the returned guid and token in AccountManager; the returned bean gives callers the
     * guid and the token.
     */
    private static LoginBean signIn(String name) throws Exception {
        LoginBean login = new XARequest<>(Cloud.INSTANCE.getAUTH().login(name, "secret")).execute();
        User user = new User();
        user.setGuid(login.getGuid());
        user.setUsername(name);
        user.setAccessToken(login.getAccess_token());
        AccountManager.getInstance().login(user);
        return login;
    }

    /**
     * A flight of user's on a contract's land, submitted as the app's upload does: a route flown on 2023-11-15 and
     * its two device-log samples (the flight's guid is the user's own, as the stand-in keeps records and logs by guid).
     */
    public static void submitFlight(String user) throws Exception {
        // Each call logs in afresh and creates its own contract and land, so the record's contract
        // and land guids are the ones the server returns.
        LoginBean login = new XARequest<>(Cloud.INSTANCE.getAUTH().login(user, "secret")).execute();
        String token = login.getAccess_token();
        AgriAPI agri = Cloud.INSTANCE.getAGRI();
        NewContractBody body = new NewContractBody();
        body.setName("rice 2025");
        ContractsBean.Data contract = new XARequest<>(agri.saveContract(token, body)).execute();
        LandBean land = new LandBean();
        land.setName("east");
        // The land is saved under the new contract, and its container field guid becomes both the
        // record's land_guid and its route's land_uid.
        String landGuid = new XARequest<>(agri.saveContractLand(token, contract.getGuid(), land)).execute().getContainer_field_guid();
        // create_at is in seconds, and the day list shows the flight under the day it falls on;
        // the uav serial UAV-1 is what the flight list later shows.
        new XARequest<>(agri.submitRecord("{\"guid\":\"f-" + user + "\",\"version\":1,\"user_guid\":\"" + login.getGuid() + "\",\"user_uid\":\""
                + login.getGuid() + "\",\"contract_guid\":\"" + contract.getGuid() + "\",\"land_guid\":\"" + landGuid + "\",\"create_at\":1700010000,"
                + "\"summary\":{\"area_size\":400.0},\"task_uid\":\"t1\",\"gs\":{\"os\":\"android\",\"station\":\"2.1.0\",\"sn\":\"RC-9\","
                + "\"address\":\"10.0.0.2\"},\"uav\":{\"sn\":\"UAV-1\",\"modules\":[]},\"route\":{\"land_uid\":\"" + landGuid + "\",\"type\":2,\"area_size\":400.0,"
                + "\"options\":{\"speed\":5.5,\"height\":2.5,\"flow_mu\":1.2,\"width\":4.0,\"atomizer\":3},\"waypoints\":[{\"lat\":23.0,\"lng\":113.0,\"head\":90,\"spray\":1}]}}"))
                .execute();
        // The logs carry the record's guid, and there are two samples, which is why the replay
        // test expects a progress range of one step.
        new XARequest<>(agri.submitLogs("{\"guid\":\"f-" + user + "\",\"logs\":[{\"timestamp\":1000,\"lat\":23.0005,\"lng\":113.0002,\"alt\":3.5,\"heading\":90},"
                + "{\"timestamp\":1200,\"lat\":23.0006,\"lng\":113.0002,\"alt\":3.5,\"heading\":90}]}")).execute();
    }

    /**
     * From the launcher: user signs in through the login form, opens Work records from home's drawer and taps the
     * day, its contract, the contract's land and that land's details; returns the land's flight list.
     */
    public static DayContractFieldRecordsFragment openFlights(String user) throws Exception {
        Activity home = UserFlow.INSTANCE.signInToHome(user).get();
        RecordHomeActivity records = (RecordHomeActivity) UserFlow.INSTANCE.drawer(home, "Work records").get();
        RecyclerView days = records.findViewById(R.id.data_recycler);
        // The days list fills asynchronously from the server, so the test waits for its single row
        // before reading it.
        waitFor(() -> days.getChildCount() == 1);
        assertEquals("2023-11-15", ((TextView) days.getChildAt(0).findViewById(R.id.tv_day)).getText().toString());
        days.getChildAt(0).performClick();

        // Each tap replaces the screen in the second content frame; shownList waits for the
        // expected type before the next row is read.
        RecyclerView contracts = shownList(records, DayContractFragment.class);
        assertEquals("rice 2025", ((TextView) contracts.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        contracts.getChildAt(0).performClick();

        RecyclerView lands = shownList(records, DayContractFieldFragment.class);
        assertEquals("east", ((TextView) lands.getChildAt(0).findViewById(R.id.tv_land_name)).getText().toString());
        // The row tap is processed on the main looper before the details button inside the same
        // row is clicked.
        lands.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lands.getChildAt(0).findViewById(R.id.btn_details).performClick();

        shownList(records, DayContractFieldRecordsFragment.class);
        // shownList has already seen one row here, so callers get the fragment with its list
        // filled.
        return (DayContractFieldRecordsFragment) records.getSupportFragmentManager().findFragmentById(R.id.fl_second_content);
    }

    /** The list of the screen of type on top of the day screen, once it shows one row. */
    private static RecyclerView shownList(RecordHomeActivity records, Class<?> type) throws InterruptedException {
        // Waits first for a fragment of the given type in the second frame, then for its list to
        // hold exactly one row; a list that settles at any other count fails after the ten-second
        // wait.
        waitFor(() -> type.isInstance(records.getSupportFragmentManager().findFragmentById(R.id.fl_second_content)));
        RecyclerView list = records.getSupportFragmentManager().findFragmentById(R.id.fl_second_content)
                .requireView().findViewById(R.id.data_recycler);
        waitFor(() -> list.getChildCount() == 1);
        return list;
    }

    @Test
    public void aDayOpensToItsContractItsLandAndTheLandsFlights() throws Exception {
        submitFlight("grower");
        // The first flight row shows the uav serial from the submitted record.
        RecyclerView flights = openFlights("grower").requireView().findViewById(R.id.data_recycler);
        assertEquals("UAV-1", ((TextView) flights.getChildAt(0).findViewById(R.id.uav_type_tv)).getText().toString());
    }

    @Test
    public void aSessionThatLapsedBeforeAContractsLandsAsksToSignInAgain() throws Exception {
        submitFlight("lapsed");
        Activity home = UserFlow.INSTANCE.signInToHome("lapsed").get();
        RecordHomeActivity records = (RecordHomeActivity) UserFlow.INSTANCE.drawer(home, "Work records").get();
        RecyclerView days = records.findViewById(R.id.data_recycler);
        waitFor(() -> days.getChildCount() == 1);
        days.getChildAt(0).performClick();
        // The walk stops at the contract list so that the token can be changed before the request
        // for the lands goes out.
        RecyclerView contracts = shownList(records, DayContractFragment.class);
        // the server no longer takes the kept token when the contract's lands are fetched
        AccountManager.getInstance().getUser().setAccessToken("lapsed");
        contracts.getChildAt(0).performClick();
        // The test passes once a ReLoginDialogFragment is among the activity's fragments within
        // the wait.
        waitFor(() -> records.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReLoginDialogFragment));
    }

    @Test
    public void theDeviceFlightsNotYetSubmittedOpenFromTheDayScreen() throws Exception {
        // Signing in without the UI lets the activity be built directly, and the login guid
        // selects the user's database.
        LoginBean login = signIn("pilot");
        // a flight of this device that the upload has not sent yet, in the user's database that home opens
        RouteRecordDatabase.init(RuntimeEnvironment.getApplication(), login.getGuid());
        RouteRecord record = new RouteRecord();
        record.routeGuid = "route-9";
        // Only routeGuid is set, which is enough to add one unsent record to the user's database.
        RouteRecordDatabase.getInstance().routRecordM().insert(record);

        // setup() takes the activity through create, start and resume.
        RecordHomeActivity activity = Robolectric.buildActivity(RecordHomeActivity.class).setup().get();
        TextView link = activity.findViewById(R.id.tv_no_submit_record);
        // The link's visibility changes after loading, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> link.getVisibility() == View.VISIBLE);
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // DayFragment sits in the main frame, while the unsent-records screen is added to its
        // parent manager, so that manager is the one searched.
        DayFragment day = (DayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
        assertTrue(day.getParentFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RouteRecordFragment));
    }

    @Test
    public void theWebStatisticsOpenWithTheUsersTokenAndLanguage() throws Exception {
        String token = signIn("viewer").getAccess_token();
        // the user accepted the terms of service (the web page's location bridge needs it)
        AMapLocationClient.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        AMapLocationClient.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        // The web host is a companion-level value, so it is saved here and restored in finally.
        String host = WebActivity.Companion.getHOST();
        // Drops the server url's trailing slash so that the host plus the page path forms a single
        // slash.
        WebActivity.Companion.setHOST(server.url().substring(0, server.url().length() - 1));
        try {
            StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
            // the web app checks the token in with its host first, then loads the statistics page, from the cloud setting's host
            String page = server.url() + "pm/v4/#/statistics?src=%2Fwechat%2Fv4%2Fstatistics&token=" + token
                    + "&lang=" + Locale.getDefault().getLanguage();
            WebView web = activity.findViewById(com.ralranix.agri.webapp.R.id.webapp_wv_web);
            // Polls the last loaded url on the WebView shadow, so the wait ends once the
            // statistics page load follows the check-in.
            waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        } finally {
            WebActivity.Companion.setHOST(host);
        }
    }
}
