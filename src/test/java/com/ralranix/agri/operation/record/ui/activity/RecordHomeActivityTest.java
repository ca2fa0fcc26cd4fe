package com.ralranix.agri.operation.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.operation.app.home.drawer.record.RouteRecordFragment;
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase;
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord;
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
 * Work records (D.md 37, 39): the drawer's "work records" screen lists the days with flights, a day its contracts;
 * the web statistics (D.md 40).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordHomeActivityTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = RecordTestServer.start();
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RouteRecordDatabase.closeDatabase();
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
        System.clearProperty("cloud.url");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static LoginBean signIn(String name) throws Exception {
        LoginBean login = new XARequest<>(Cloud.INSTANCE.getAUTH().login(name, "secret")).execute();
        User user = new User();
        user.setGuid(login.getGuid());
        user.setUsername(name);
        user.setAccessToken(login.getAccess_token());
        AccountManager.getInstance().login(user);
        return login;
    }

    @Test
    public void aDayWithAFlightOpensToItsContract() throws Exception {
        LoginBean login = signIn("grower");
        String token = login.getAccess_token();
        AgriAPI agri = Cloud.INSTANCE.getAGRI();
        NewContractBody body = new NewContractBody();
        body.setName("rice 2025");
        ContractsBean.Data contract = new XARequest<>(agri.saveContract(token, body)).execute();
        LandBean land = new LandBean();
        land.setName("east");
        String landGuid = new XARequest<>(agri.saveContractLand(token, contract.getGuid(), land)).execute().getContainer_field_guid();
        new XARequest<>(agri.submitRecord("{\"guid\":\"g1\",\"version\":4,\"user_guid\":\"" + login.getGuid() + "\",\"contract_guid\":\""
                + contract.getGuid() + "\",\"land_guid\":\"" + landGuid + "\",\"create_at\":1700010000,\"summary\":{\"area_size\":400.0}}")).execute();

        RecordHomeActivity activity = Robolectric.buildActivity(RecordHomeActivity.class).setup().get();
        RecyclerView days = activity.findViewById(R.id.data_recycler);
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 1 && days.getChildCount() == 1);
        assertEquals("2023-11-15", ((TextView) days.getChildAt(0).findViewById(R.id.tv_day)).getText().toString());

        days.getChildAt(0).performClick();
        waitFor(() -> {
            View second = activity.findViewById(R.id.fl_second_content);
            RecyclerView contracts = second.findViewById(R.id.data_recycler);
            return contracts != null && contracts.getChildCount() == 1;
        });
        RecyclerView contracts = activity.findViewById(R.id.fl_second_content).findViewById(R.id.data_recycler);
        assertEquals("rice 2025", ((TextView) contracts.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theDeviceFlightsNotYetSubmittedOpenFromTheDayScreen() throws Exception {
        LoginBean login = signIn("pilot");
        // a flight of this device that the upload has not sent yet, in the user's database that home opens
        RouteRecordDatabase.init(RuntimeEnvironment.getApplication(), login.getGuid());
        RouteRecord record = new RouteRecord();
        record.routeGuid = "route-9";
        RouteRecordDatabase.getInstance().routRecordM().insert(record);

        RecordHomeActivity activity = Robolectric.buildActivity(RecordHomeActivity.class).setup().get();
        TextView link = activity.findViewById(R.id.tv_no_submit_record);
        waitFor(() -> link.getVisibility() == View.VISIBLE);
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DayFragment day = (DayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
        assertTrue(day.getParentFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RouteRecordFragment));
    }

    @Test
    public void theWebStatisticsOpenWithTheUsersTokenAndLanguage() throws Exception {
        String token = signIn("viewer").getAccess_token();
        // the user accepted the terms of service (the web page's location bridge needs it)
        AMapLocationClient.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        AMapLocationClient.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        String host = WebActivity.Companion.getHOST();
        WebActivity.Companion.setHOST(server.url().substring(0, server.url().length() - 1));
        try {
            StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
            // the web app checks the token in with its host first, then loads the statistics page, from the cloud setting's host
            String page = server.url() + "pm/v4/#/statistics?src=%2Fwechat%2Fv4%2Fstatistics&token=" + token
                    + "&lang=" + Locale.getDefault().getLanguage();
            WebView web = activity.findViewById(com.ralranix.agri.webapp.R.id.webapp_wv_web);
            waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        } finally {
            WebActivity.Companion.setHOST(host);
        }
    }
}
