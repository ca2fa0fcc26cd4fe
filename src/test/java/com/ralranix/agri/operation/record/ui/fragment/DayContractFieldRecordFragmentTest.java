package com.ralranix.agri.operation.record.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.operation.record.R;
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean;
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV1;
import com.ralranix.agri.operation.record.ui.activity.RecordHomeActivity;
import com.ralranix.agri.operation.record.util.TaskRecordConverter;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.model.LoginBean;
import com.ralranix.cloud.util.XARequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import com.ralranix.agri.operation.record.RecordTestServer;

import stubs.server.CloudServer;

/** Record replay (D.md 38): a flight's device log is fetched and played back along the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class DayContractFieldRecordFragmentTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = RecordTestServer.start();
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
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

    @Test
    public void theDeviceLogPlaysToItsLastSample() throws Exception {
        LoginBean login = new XARequest<>(Cloud.INSTANCE.getAUTH().login("picker", "secret")).execute();
        User user = new User();
        user.setGuid(login.getGuid());
        user.setAccessToken(login.getAccess_token());
        AccountManager.getInstance().login(user);
        new XARequest<>(Cloud.INSTANCE.getAGRI().submitRecord("{\"guid\":\"p1\",\"version\":1,\"user_guid\":\"" + login.getGuid()
                + "\",\"create_at\":1700010000}")).execute();
        new XARequest<>(Cloud.INSTANCE.getAGRI().submitLogs("{\"guid\":\"p1\",\"logs\":[{\"timestamp\":1000,\"lat\":23.0005,\"lng\":113.0002,\"alt\":3.5,\"heading\":90},"
                + "{\"timestamp\":1200,\"lat\":23.0006,\"lng\":113.0002,\"alt\":3.5,\"heading\":90}]}")).execute();

        RecordHomeActivity activity = Robolectric.buildActivity(RecordHomeActivity.class).setup().get();
        DayContractFieldRecordFragment fragment = new DayContractFieldRecordFragment();
        fragment.setTaskRecord(TaskRecordConverter.INSTANCE.convert(new Gson().fromJson(
                "{\"guid\":\"p1\",\"version\":1,\"user_uid\":\"" + login.getGuid() + "\",\"workspace\":\"team A\",\"task_uid\":\"t1\",\"create_at\":1700010000,"
                        + "\"gs\":{\"os\":\"android\",\"station\":\"2.1.0\",\"sn\":\"RC-9\",\"address\":\"10.0.0.2\"},\"uav\":{\"sn\":\"UAV-1\",\"modules\":[]},\"route\":{\"land_uid\":\"l1\",\"type\":2,\"area_size\":1234.5,"
                        + "\"options\":{\"speed\":5.5,\"height\":2.5,\"flow_mu\":1.2,\"width\":4.0,\"atomizer\":3},\"waypoints\":[{\"lat\":23.0,\"lng\":113.0,\"head\":90,\"spray\":1}]}}",
                DayWorkContractFieldRecordDetailsBeanV1.class)));
        fragment.setField(new DayWorkContractFieldBean.Land());
        fragment.setTitle("east");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_second_content, fragment).commitNow();

        SeekBar progress = fragment.requireView().findViewById(R.id.progress_sb);
        waitFor(() -> progress.getMax() == 1);
        fragment.requireView().findViewById(R.id.player_iv).performClick();
        waitFor(() -> progress.getProgress() == 1);
        assertEquals("east", ((TextView) fragment.requireView().findViewById(R.id.toolbar_title)).getText().toString());
    }
}
