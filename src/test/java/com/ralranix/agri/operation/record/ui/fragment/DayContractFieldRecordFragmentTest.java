package com.ralranix.agri.operation.record.ui.fragment;

import static com.ralranix.agri.operation.record.ui.activity.RecordHomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.app.UserFlow;
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule;
import com.ralranix.agri.operation.record.R;
import com.ralranix.agri.operation.record.RecordTestServer;
import com.ralranix.agri.operation.record.ui.activity.RecordHomeActivityTest;
import com.ralranix.cloud.Cloud;
import com.xa.xdk.emu.core.EmulatorTestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Record replay (D.md 38): a flight picked in a land's flight list plays its device log back along the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class DayContractFieldRecordFragmentTest {
    @Rule
    public final RecordUploadServiceRule recordUpload = new RecordUploadServiceRule();

    @Before
    public void setUp() throws Exception {
        RecordTestServer.start();
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UserFlow.INSTANCE.close();
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
        System.clearProperty("cloud.url");
    }

    private static boolean navShown(RecyclerView list) {
        return list.getChildAt(0).findViewById(R.id.nav_tv).getVisibility() == View.VISIBLE;
    }

    @Test
    public void thePickedFlightPlaysToItsLastSample() throws Exception {
        RecordHomeActivityTest.submitFlight("picker");
        DayContractFieldRecordsFragment flights = RecordHomeActivityTest.openFlights("picker");
        // the first tap fetches the flight's details when the list has not loaded them yet; a tap on a loaded one picks it
        RecyclerView list = flights.requireView().findViewById(R.id.data_recycler);
        for (int i = 0; i < 3 && !navShown(list); i++) {
            list.getChildAt(0).performClick();
            EmulatorTestSession.Companion.waitFor(3000, () -> navShown(list));
        }
        View nav = list.getChildAt(0).findViewById(R.id.nav_tv);
        nav.performClick();
        waitFor(() -> flights.getParentFragmentManager().findFragmentById(R.id.fl_second_content) instanceof DayContractFieldRecordFragment);
        DayContractFieldRecordFragment replay = (DayContractFieldRecordFragment) flights.getParentFragmentManager().findFragmentById(R.id.fl_second_content);

        SeekBar progress = replay.requireView().findViewById(R.id.progress_sb);
        waitFor(() -> progress.getMax() == 1);
        replay.requireView().findViewById(R.id.player_iv).performClick();
        waitFor(() -> progress.getProgress() == 1);
        assertEquals("east(" + ((TextView) list.getChildAt(0).findViewById(R.id.create_time_tv)).getText() + ")",
                ((TextView) replay.requireView().findViewById(R.id.toolbar_title)).getText().toString());
    }
}
