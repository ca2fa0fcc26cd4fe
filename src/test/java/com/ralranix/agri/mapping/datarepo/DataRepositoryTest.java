/*
 * Runs DataRepository, taken from ServerRegistry, against a local CloudServer. Each test starts a
 * fresh server and login through MappingCloudFixture and stops the server afterwards. Lands reach
 * the cloud either directly through Cloud's AGRI API or through uploadLand, and tests read them
 * back through sync or a page of my lands. Local rows are checked through their status and their
 * Gson-encoded gis JSON. Every repository call is wrapped in io because Room queries block.
 */
package com.ralranix.agri.mapping.datarepo;

import static com.ralranix.agri.mapping.MappingCloudFixture.land;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.mapping.MappingCloudFixture;
import com.ralranix.agri.mapping.database.entity.LandV5Data;
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum;
import com.ralranix.agri.mapping.model.CallState;
import com.ralranix.agri.mapping.provider.LandProvider;
import com.ralranix.agri.mapping.server.ServerRegistry;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.model.LandBean;
import com.ralranix.cloud.agri.model.LoginBean;
import com.ralranix.cloud.agri.model.SaveLandBean;
import com.ralranix.cloud.agri.model.SyncLandsBean;
import com.ralranix.cloud.util.XARequest;
import com.xa.xdk.common.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubs.server.CloudServer;

/**
 * The lands home's cloud jobs (sync, upload, delete, rename, update, getLand) through
 * the module's own start (AppModuleHandler) and DataRepository, against the stub cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRepositoryTest {
    private CloudServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private String token;

    // Room refuses queries on the main thread, which the test runs on.
    private static <T> T io(Callable<T> block) throws Exception {
        // A new executor per call, and get() waits, so each step ends before the next one starts.
        return Executors.newSingleThreadExecutor().submit(block).get();
    }

    @Before
    public void setUp() throws Exception {
        // The fixture signs the farmer in and starts the module, which is what lets ServerRegistry
        // hand out a repository.
        MappingCloudFixture cloud = new MappingCloudFixture(app);
        server = cloud.server;
        token = cloud.token;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncBringsCloudLandsHomeAndTheProviderServesThem() throws Exception {
        // The land is saved straight to the cloud, not through the repository, so only the sync
        // can bring it home. The cloud's container guid is the key for the later lookups.
        SaveLandBean saved = new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0))).execute();
        String guid = saved.getContainer_field_guid();
        DataRepository repo = ServerRegistry.Companion.getInstance().getDataRepo();
        CallState state = new CallState();
        io(() -> { repo.syncLands(state, null); return null; });
        assertTrue(state.isFinish());

        LandV5Data local = io(() -> repo.queryLandV5ByContainerFieldGuid(guid));
        assertEquals("north", local.getName());
        // A row that came from the cloud is stored with the SYNC status.
        assertEquals(LandStatusEnum.SYNC.getType(), local.getStatus());
        LandProvider provider = new LandProvider();
        provider.init(app);
        // LandProvider needs init before getLand, and it looks the land up by the cloud guid. The
        // three points are the fixture's triangle.
        LandBean served = io(() -> provider.getLand(guid));
        assertEquals("north", served.getName());
        assertEquals(3, served.getBounds().get(0).getPoints().size());

        // Updating the land's details from the cloud drops a local edit.
        io(() -> { repo.renameLand(local.getFieldGuid(), "draft"); return null; });
        // The rename leaves the row in EDIT status, as the next test shows. updateLandDetails then
        // brings back SYNC and the cloud name inside gis.
        io(() -> { repo.updateLandDetails(local.getFieldGuid()); return null; });
        LandV5Data refreshed = io(() -> repo.queryLandV5(local.getFieldGuid()));
        assertEquals(LandStatusEnum.SYNC.getType(), refreshed.getStatus());
        assertEquals("north", new Gson().fromJson(refreshed.getGis(), LandBean.class).getName());

        // A land deleted in the cloud is dropped by the next sync.
        io(() -> { repo.deleteLandFromCloud(local.getFieldGuid()); return null; });
        // The deleted land no longer comes back from the cloud, so this sync removes its local
        // row.
        io(() -> { repo.syncLands(new CallState(), null); return null; });
        assertNull(io(() -> repo.queryLandV5ByContainerFieldGuid(guid)));
    }

    @Test
    public void aRenamedLandIsUploadedUnderItsNewName() throws Exception {
        DataRepository repo = ServerRegistry.Companion.getInstance().getDataRepo();
        // This row exists only on the device, although it is marked SYNC, so the rename itself
        // must switch it to EDIT.
        LandV5Data row = new LandV5Data();
        row.setFieldGuid("local-1");
        row.setName("draft");
        row.setStatus(LandStatusEnum.SYNC.getType());
        row.setGis(new Gson().toJson(land("draft", 22.0, 113.0)));
        io(() -> { repo.insertLandV5(row); return null; });
        io(() -> { repo.renameLand("local-1", "orchard"); return null; });
        assertEquals(LandStatusEnum.EDIT.getType(), io(() -> repo.queryLandV5("local-1")).getStatus());

        SaveLandBean result = io(() -> repo.uploadLand("local-1"));
        // Reads page 0 with 30 lands per page directly from the cloud. The single item is the
        // upload, under its new name and the guid uploadLand returned.
        SyncLandsBean page = new XARequest<>(Cloud.INSTANCE.getAGRI().getMyLands(token, 0, 30)).execute();
        assertEquals(1, page.getItems().size());
        assertEquals("orchard", page.getItems().get(0).getName());
        assertEquals(result.getContainer_field_guid(), page.getItems().get(0).getContainer_field_guid());
    }

    @Test
    public void renamingALandStampsItsGisWithTheModifyTime() throws Exception {
        DataRepository repo = ServerRegistry.Companion.getInstance().getDataRepo();
        // This row has no name and no status, and only its gis JSON is read back.
        LandV5Data row = new LandV5Data();
        row.setFieldGuid("local-2");
        row.setGis(new Gson().toJson(land("draft", 22.0, 113.0)));
        io(() -> { repo.insertLandV5(row); return null; });
        // The time is taken before the rename, so any modify_at written during it is at least this
        // value.
        long before = System.currentTimeMillis();
        io(() -> { repo.renameLand("local-2", "orchard"); return null; });
        LandBean gis = new Gson().fromJson(io(() -> repo.queryLandV5("local-2")).getGis(), LandBean.class);
        assertTrue(gis.getExtends().getModify_at() >= before);
    }
}
