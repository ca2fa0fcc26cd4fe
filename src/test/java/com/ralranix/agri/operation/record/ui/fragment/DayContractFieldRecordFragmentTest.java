/*
 * Replays one submitted flight through the screens. It seeds the server with submitFlight, reuses
 * openFlights to reach the land's flight list, then opens the flight's replay in the second
 * content frame and plays it to its last sample. waitFor and the flow helpers come from
 * RecordHomeActivityTest, and tearDown resets the same shared state as that test.
 */
package com.ralranix.agri.operation.record.ui.fragment;

import static com.ralranix.agri.operation.record.ui.activity.RecordHomeActivityTest.openFlights;
import static com.ralranix.agri.operation.record.ui.activity.RecordHomeActivityTest.submitFlight;
import static com.ralranix.agri.operation.record.ui.activity.RecordHomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.app.UserFlow;
import com.ralranix.agri.base.widget.dialog.LoadingDialog;
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule;
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase;
import com.ralranix.agri.operation.record.R;
import com.ralranix.agri.operation.record.RecordTestServer;
import com.ralranix.cloud.Cloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Flight replay: a flight of a land's flight list opens on the map and its device log plays back. */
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
        RouteRecordDatabase.closeDatabase();
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
        System.clearProperty("cloud.url");
    }

    /**
     * From the launcher (login form, home's drawer, day, contract, land): the flight's row is tapped (a tap before
     * its details have come fetches them, the next selects it), then its replay button and the replay's play button.
     */
    @Test
    public void aFlightOfTheLandReplaysItsDeviceLogToTheLastSample() throws Exception {
        submitFlight("replayer");
        DayContractFieldRecordsFragment flights = openFlights("replayer");
        RecyclerView list = flights.requireView().findViewById(R.id.data_recycler);
        // The condition taps the row again whenever no LoadingDialog is showing, so a tap made
        // while details were loading is retried; it succeeds once the row's nav_tv is visible.
        waitFor(() -> {
            View row = list.getChildAt(0);
            if (row.findViewById(R.id.nav_tv).getVisibility() == View.VISIBLE) return true;
            // Taps are sent only while no LoadingDialog is in the parent manager, so at most one
            // fetch is started at a time.
            if (flights.getParentFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoadingDialog)) {
                row.performClick();
            }
            return false;
        });
        list.getChildAt(0).findViewById(R.id.nav_tv).performClick();

        waitFor(() -> flights.getParentFragmentManager().findFragmentById(R.id.fl_second_content) instanceof DayContractFieldRecordFragment);
        Fragment replay = flights.getParentFragmentManager().findFragmentById(R.id.fl_second_content);
        // the land and the flight's start (01:00 UTC)
        assertEquals("east(01:00:00)", ((TextView) replay.requireView().findViewById(R.id.toolbar_title)).getText().toString());
        SeekBar progress = replay.requireView().findViewById(R.id.progress_sb);
        // A max of 1 follows from the two submitted log samples, at indexes 0 and 1.
        waitFor(() -> progress.getMax() == 1);
        replay.requireView().findViewById(R.id.player_iv).performClick();
        // Playback has reached the last sample once progress equals the max.
        waitFor(() -> progress.getProgress() == 1);
    }
}
