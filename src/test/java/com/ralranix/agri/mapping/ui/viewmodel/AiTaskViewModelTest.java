package com.ralranix.agri.mapping.ui.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.mapping.model.AiTask;
import com.ralranix.agri.mapping.model.AiTaskLand;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.gis.XGisApi;
import com.ralranix.cloud.util.RequestResult;
import com.ralranix.cloud.util.RequestState;
import com.xa.xdk.common.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.CloudServer;

/**
 * AI land recognition (B.md A1 list and delete, A2 create, A3 the recognized lands) through the
 * screens' AiTaskViewModel against the stub GIS host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiTaskViewModelTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Res.init(app);
        server = new CloudServer(0).gisClient("gis-id", "gis-secret").start();
        System.setProperty("cloud.url", server.url());
        XGisApi.Companion.getConfig().setClientId("gis-id");
        XGisApi.Companion.getConfig().setClientSecret("gis-secret");
        Cloud.INSTANCE.init(app);
        User user = new User();
        user.setGuid("user-1");
        user.setUsername("farmer");
        user.setAccessToken("t");
        AccountManager.Companion.getInstance().login(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the request posted a final state (the view model posts LOADING first). */
    private static <T> RequestResult<T> await(LiveData<RequestResult<T>> data) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RequestResult<T> r = data.getValue();
            if (r != null && r.getState() != RequestState.LOADING) return r;
            Thread.sleep(25);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void aDrawnAreaBecomesATaskWhoseLandsAreFoundAndItCanBeDeleted() throws Exception {
        AiTaskViewModel model = new AiTaskViewModel();
        String extent = "POLYGON ((113.1 23.1, 113.2 23.1, 113.2 23.2, 113.1 23.1))";
        RequestResult<AiTask> created = await(model.createAiTask(extent, "land"));
        assertEquals(RequestState.SUCCESS, created.getState());
        String name = created.getData().getTaskName();

        RequestResult<List<AiTask>> today = await(model.getAiTasks());
        assertEquals(1, today.getData().size());
        assertEquals(name, today.getData().get(0).getTaskName());

        Thread.sleep(3100);
        RequestResult<List<AiTaskLand>> lands = await(model.getAiTaskLand(name, "land"));
        assertEquals(RequestState.SUCCESS, lands.getState());
        assertEquals(1, lands.getData().size());
        assertTrue(lands.getData().get(0).getAreaSize() > 0);

        assertEquals(RequestState.SUCCESS, await(model.deleteAiTaskLand(name)).getState());
        assertTrue(await(model.getAiTasks()).getData().isEmpty());
    }
}
