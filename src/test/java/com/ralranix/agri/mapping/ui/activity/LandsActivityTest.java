/*
 * Runs LandsActivity under Robolectric against a CloudServer that MappingCloudFixture starts in
 * setUp along with a signed-in token. Each test seeds lands through the cloud API with that token
 * or directly into the local Room database, then opens the activity and waits for its asynchronous
 * loads. await() is the shared way to let that work finish, draining the main looper and sleeping
 * in turn. Results are checked on screen, in the local database through stored(), or back on the
 * server through contractLands() and cloudLands().
 */
package com.ralranix.agri.mapping.ui.activity;

import static com.ralranix.agri.mapping.MappingCloudFixture.land;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.mapping.MappingCloudFixture;
import com.ralranix.agri.mapping.R;
import com.ralranix.agri.mapping.database.entity.LandV5Data;
import com.ralranix.agri.mapping.mapping.enums.LandEnum;
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum;
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum;
import com.ralranix.agri.mapping.server.ServerRegistry;
import com.ralranix.agri.mapping.ui.adapter.LandAdapter;
import com.ralranix.agri.mapping.ui.adapter.SearchAdapter;
import com.ralranix.agri.mapping.ui.dialog.AssignToContractDialogFragment;
import com.ralranix.agri.mapping.utils.LandFactory;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.model.ContractsBean;
import com.ralranix.cloud.agri.model.LandBean;
import com.ralranix.cloud.agri.model.LoginBean;
import com.ralranix.cloud.agri.model.NewContractBody;
import com.ralranix.cloud.util.XARequest;
import com.xa.xdk.common.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import android.Manifest;
import android.content.pm.PackageInfo;
import com.dorravia.support.design.dialog.ConfirmDialogFragment;
import java.net.URL;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.view.View;
import android.view.ViewGroup;
import com.ralranix.agri.mapping.map.osm.overlay.MultiLandOverlay;
import com.ralranix.agri.mapping.map.osm.cluster.ClusterItemMarker;
import com.ralranix.agri.mapping.ui.dialog.LandDetailsSheetDialogFragment;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.util.MapTileIndex;
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource;
import com.ralranix.agri.map.osmdroid.tilesource.TileServers;
import java.time.Duration;
import com.xa.xdk.common.WXHelper;
import java.util.Scanner;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.server.CloudServer;

/**
 * The lands home syncs the user's lands from the (stub) cloud when it opens,
 * lists them and counts them by kind; a land's menu renames it, shares it to WeChat and assigns one to a contract;
 * a land tapped on the map opens its details, its marker zooms to it; its map's measure tool gives a length; it deletes the lands picked in the multi-select mode, searches them and the map's places, starts a new land
 * and toasts a scanned QR code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandsActivityTest {
    /**
     * Started by the fixture for each test and stopped in tearDown; tests also post to it and read
     * its url.
     */
    private CloudServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fixture's sign-in token, used for every direct cloud call in the tests.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        MappingCloudFixture cloud = new MappingCloudFixture(app);
        server = cloud.server;
        token = cloud.token;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 300 times, draining the main looper and then sleeping 20 ms, about 6 s in all.
     * It returns without failing if done never becomes true, so callers assert afterwards. The
     * final idle runs any work posted after the last check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingTheLandsHomeSyncsListsAndCountsTheCloudLands() throws Exception {
        // Both lands exist only on the cloud before the activity opens, so the counts can reach 2
        // only through the sync on open.
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0))).execute();
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("south", 22.9, 113.0))).execute();

        LandsActivity activity = Robolectric.buildActivity(LandsActivity.class,
                new Intent(app, LandsActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        TextView count = activity.findViewById(R.id.mapping_tv_lands_land_count);
        // Waits on both the list and the count label, since they are updated separately.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && "2".contentEquals(count.getText()));

        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", count.getText().toString());
    }

    /**
     * Opens the activity and waits until the synced list holds n lands. With n of 0, the wait
     * passes as soon as an adapter with no items is set.
     */
    private LandsActivity openWithLands(int n) throws Exception {
        LandsActivity activity = Robolectric.buildActivity(LandsActivity.class,
                new Intent(app, LandsActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return activity;
    }

    // Room refuses queries on the main thread, which the test runs on.
    private static LandV5Data stored(String guid) {
        // Failures on the worker are rethrown unchecked so the BooleanSupplier lambdas given to
        // await can call this.
        try {
            return Executors.newSingleThreadExecutor()
                    .submit(() -> ServerRegistry.Companion.getInstance().getDataRepo().queryLandV5(guid)).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aKeywordFindsTheMatchingLandsAndPlaces() throws Exception {
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north field", 23.0, 113.0))).execute();
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("south", 22.9, 113.0))).execute();
        // A place named "north gate" is added to the server. The keyword north then matches the
        // land "north field" and this place but not "south", which gives the two results awaited
        // below.
        server.post("admin/poi", "{\"id\":\"p1\",\"name\":\"north gate\",\"type\":\"gate\",\"location\":\"113.0,23.0\"}");
        LandsActivity activity = openWithLands(2);

        activity.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText keyword = activity.findViewById(R.id.et_search_bar_keyword);
        keyword.setText("north");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        // Results are shown through a SearchAdapter, so the wait checks for that adapter and not
        // only for the count.
        await(() -> list.getAdapter() instanceof SearchAdapter && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theNewLandMenuStoresTheLandAndOpensItsSurvey() throws Exception {
        LandsActivity activity = openWithLands(0);
        activity.findViewById(R.id.btn_new_land).performClick();
        // Taps the view with id 1 in the latest dialog, the entry that leads to
        // NewLandDialogFragment.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NewLandDialogFragment");
        ((EditText) dialog.requireView().findViewById(R.id.mapping_et_new_land_name)).setText("orchard");
        ((RadioButton) dialog.requireView().findViewById(R.id.mapping_rb_new_land_source_hmap)).setChecked(true);
        dialog.requireView().findViewById(R.id.mapping_btn_new_land_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming starts MappingActivity with the new land's guid in land_guid, which leads to
        // the stored row.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MappingActivity.class.getName(), started.getComponent().getClassName());
        String guid = started.getStringExtra("land_guid");
        LandV5Data[] stored = new LandV5Data[1];
        // The one-element array lets the lambda keep the row it found, since Java lambdas capture
        // only effectively final locals.
        await(() -> (stored[0] = stored(guid)) != null);
        LandV5Data land = stored[0];
        assertEquals("orchard", land.getName());
        // The new land is stored with status INIT and the source chosen by the radio button.
        assertEquals(LandStatusEnum.INIT.getType(), land.getStatus());
        assertEquals(LandSourceEnum.HMAP.getType(), land.getSource());
    }

    @Test
    public void aLandIsAssignedToTheContractTappedInTheDialog() throws Exception {
        NewContractBody body = new NewContractBody();
        body.setName("spring spraying");
        // The contract is created on the cloud first so the dialog has one to list at position 0.
        ContractsBean.Data contract = new XARequest<>(Cloud.INSTANCE.getAGRI().saveContract(token, body)).execute();
        String land = new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0)))
                .execute().getContainer_field_guid();
        LandsActivity activity = openWithLands(1);
        // As the land menu's "assign" opens it.
        AssignToContractDialogFragment dialog = new AssignToContractDialogFragment();
        // The dialog is given the land's container guid, as the save returned it.
        dialog.getLandGuids().add(land);
        dialog.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView contracts = dialog.requireView().findViewById(R.id.mapping_rv_assign_to_contract);
        await(() -> contracts.findViewHolderForAdapterPosition(0) != null);
        contracts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The assignment happens asynchronously after the click, so the contract's land list on
        // the server is polled.
        await(() -> contractLands(contract.getGuid()) == 1);
        assertEquals(1, contractLands(contract.getGuid()));
    }

    private int contractLands(String contract) {
        try {
            // Reads the first page of at most 30 of the contract's lands.
            return new XARequest<>(Cloud.INSTANCE.getAGRI().getContractLands(token, contract, 0, 30)).execute().getItems().size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theLandsMenuRenamesIt() throws Exception {
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0))).execute();
        LandsActivity activity = openWithLands(1);
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The guid is taken from the adapter so the rename can be checked in the database
        // afterwards.
        String guid = ((LandAdapter) list.getAdapter()).getItemAt(0).getFieldGuid();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mapping_ib_item_land_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("custom land");
        RecyclerView items = menu.requireView().findViewById(R.id.mapping_rv_menu);
        // Scrolling first makes the RecyclerView lay out position 5, so it has a view holder to
        // click.
        items.scrollToPosition(5);
        await(() -> items.findViewHolderForAdapterPosition(5) != null);
        // The sixth item: rename.
        items.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment name = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditTextDialog");
        ((EditText) name.requireView().findViewById(com.xa.xdk.R.id.et_text)).setText("orchard");
        name.requireView().findViewById(com.xa.xdk.R.id.btn_yes).performClick();
        await(() -> "orchard".equals(stored(guid).getName()));
        assertEquals("orchard", stored(guid).getName());
        // Renaming also sets the stored land's status to EDIT.
        assertEquals(LandStatusEnum.EDIT.getType(), stored(guid).getStatus());
    }

    /** Opens the land menu of the list's first land and taps its item n. */
    private static void landMenuItem(LandsActivity activity, int n) throws Exception {
        // Same steps as the rename test above, with the menu item's index as the parameter.
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mapping_ib_item_land_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("custom land");
        RecyclerView items = menu.requireView().findViewById(R.id.mapping_rv_menu);
        items.scrollToPosition(n);
        await(() -> items.findViewHolderForAdapterPosition(n) != null);
        items.findViewHolderForAdapterPosition(n).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUploadedLandIsSharedToWeChatAsTheCloudsShareLink() throws Exception {
        String land = new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0)))
                .execute().getContainer_field_guid();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package with WeChat's name is installed in the shadow package manager so the share has
        // an app to target.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // As AgriApp does when it starts.
        WXHelper.register(app);
        LandsActivity activity = openWithLands(1);
        // The fifth item: share.
        landMenuItem(activity, 4);
        Intent[] shared = new Intent[1];
        // The share is started from the application context, so it is read from the app's shadow
        // rather than the activity's.
        await(() -> (shared[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", shared[0].getPackage());
        String[] text = shared[0].getStringExtra(Intent.EXTRA_TEXT).split("\n");
        // The last line of the shared text is a link. The whole response from that link, read in
        // one piece by the \A delimiter, must contain the land's container guid.
        String share = new Scanner(new URL(text[text.length - 1]).openStream()).useDelimiter("\\A").next();
        assertTrue(share.contains(land));
    }

    @Test
    public void theLandsPickedInTheMultiSelectModeAreDeleted() throws Exception {
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0))).execute();
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("south", 22.9, 113.0))).execute();
        LandsActivity activity = openWithLands(2);
        activity.findViewById(R.id.mapping_ib_lands_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lands");
        RecyclerView items = menu.requireView().findViewById(R.id.mapping_rv_menu);
        await(() -> items.findViewHolderForAdapterPosition(0) != null);
        // The first item: multi edit; then both lands are tapped.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        for (int i = 0; i < 2; i++) {
            // n copies i because the lambda given to await can only capture an effectively final
            // variable.
            int n = i;
            list.scrollToPosition(n);
            // The list is laid out again on the next frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            await(() -> list.findViewHolderForAdapterPosition(n) != null);
            list.findViewHolderForAdapterPosition(n).itemView.performClick();
        }
        // Half a second of main-looper time passes before the delete button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.mapping_btn_land_multi_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ConfirmDialogFragment");
        // The confirm callback's onYes is called directly instead of clicking the dialog's button.
        confirm.getCallback().onYes(confirm);
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        // The delete also reaches the cloud: its first page of lands is empty.
        assertEquals(0, new XARequest<>(Cloud.INSTANCE.getAGRI().getMyLands(token, 0, 30)).execute().getItems().size());
    }

    @Test
    public void aTriangularLandPickedInTheMultiSelectModeIsUploaded() throws Exception {
        // A standard land drawn here but not uploaded yet: a three-point bound and a reference line.
        LandBean land = land("north", 23.0, 113.0);
        // A fixed guid gives the land an identity before it exists on the cloud.
        land.setGuid("field-north");
        land.setType(LandEnum.STANDER.getType());
        LandBean.RefLineBean line = new LandBean.RefLineBean();
        for (double[] p : new double[][]{{23.0, 113.0}, {23.001, 113.0}}) {
            LandBean.RefPointBean point = new LandBean.RefPointBean();
            point.setLat(p[0]);
            point.setLng(p[1]);
            line.getPoints().add(point);
        }
        land.getExtends().getReference_lines().add(line);
        // The land is inserted only into the local database, on a worker thread because of Room's
        // main-thread rule, so the cloud holds none until the upload.
        Executors.newSingleThreadExecutor().submit(() ->
                ServerRegistry.Companion.getInstance().getDataRepo().insertLandV5(LandFactory.Companion.createLandV5Data(land))).get();
        LandsActivity activity = openWithLands(1);
        activity.findViewById(R.id.mapping_ib_lands_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lands");
        RecyclerView items = menu.requireView().findViewById(R.id.mapping_rv_menu);
        await(() -> items.findViewHolderForAdapterPosition(0) != null);
        // The first item: multi edit; then the land is tapped and uploaded.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.mapping_btn_land_multi_upload).performClick();
        // The upload is checked on the server, where exactly one land must arrive.
        await(() -> cloudLands() == 1);
        assertEquals(1, cloudLands());
    }

    private int cloudLands() {
        try {
            return new XARequest<>(Cloud.INSTANCE.getAGRI().getMyLands(token, 0, 30)).execute().getItems().size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aScannedQrCodeIsToasted() throws Exception {
        LandsActivity activity = openWithLands(0);
        // Camera permission is granted before the scan button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.mapping_btn_land_search_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission is checked on a worker thread before the scan starts.
        ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
        await(() -> (scan[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The scanner's result comes back with result code 0 and a qrCode extra, which the
        // activity turns into the toast checked below.
        shadowOf(activity).receiveResult(scan[0].intent, 0, new Intent().putExtra("qrCode", "XA-123"));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is a fixed prefix followed by the scanned code.
        assertEquals("扫描:XA-123", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLandTappedOnTheMapOpensItsDetails() throws Exception {
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0))).execute();
        LandsActivity activity = openWithLands(1);
        FrameLayout container = activity.findViewById(R.id.mapping_vg_lands_map_container);
        // The map view is the first child of the map container.
        MapView map = (MapView) container.getChildAt(0);
        // The overlay that holds the lands loaded for the view is picked out of the map's
        // overlays.
        MultiLandOverlay lands = (MultiLandOverlay) map.getOverlays().stream()
                .filter(it -> it instanceof MultiLandOverlay).findFirst().get();
        // Close in on the land, inside it and away from its cluster marker.
        map.getController().setZoom(18.0);
        map.getController().setCenter(new GeoPoint(23.0002, 113.0002));
        // The lands in view are loaded 300 ms after the map stops moving.
        for (int i = 0; i < 100 && (lands.getData() == null || lands.getData().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, lands.getData().size());
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the map's centre make a tap on the land
        // under the centre.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        LandDetailsSheetDialogFragment details = (LandDetailsSheetDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LandDetailsSheetDialogFragment");
        // The details sheet is found by its tag and must hold the tapped land.
        assertEquals("north", details.getLand().getName());
    }

    /** The lands map shows the tile host's satellite imagery. */
    @Test
    public void theLandsMapLoadsItsSatelliteTiles() throws Exception {
        // The tile base URL is global, so it is saved here and restored in finally for the tests
        // that follow.
        String tiles = TileServers.getBaseUrl();
        TileServers.setBaseUrl(server.url() + "tiles/");
        try {
            LandsActivity activity = openWithLands(0);
            MapView map = (MapView) ((FrameLayout) activity.findViewById(R.id.mapping_vg_lands_map_container)).getChildAt(0);
            assertTrue(map.getTileProvider().getTileSource() instanceof SatelliteTileSource);
            // getMapTile gives null until the tile has been fetched from the server and cached, so
            // await polls it.
            long tile = MapTileIndex.getTileIndex(18, 215000, 114000);
            await(() -> map.getTileProvider().getMapTile(tile) != null);
            assertNotNull(map.getTileProvider().getMapTile(tile));
        } finally {
            TileServers.setBaseUrl(tiles);
        }
    }

    @Test
    public void theMeasureToolOnTheLandsMapGivesTheLengthThroughTheMarkedPoints() throws Exception {
        LandsActivity activity = openWithLands(0);
        ViewGroup widgets = activity.findViewById(R.id.map_widgets);
        // Layer, measure, locate under the compass.
        widgets.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.getSupportFragmentManager().findFragmentByTag("MeasureToolFragment").requireView();
        MapView map = (MapView) ((FrameLayout) activity.findViewById(R.id.mapping_vg_lands_map_container)).getChildAt(0);
        // The map is centred on each point in turn and the mark button marks the centre, giving
        // two points 0.001 degrees of latitude apart.
        for (double lat : new double[]{23.0, 23.001}) {
            map.getController().setCenter(new GeoPoint(lat, 113.0));
            panel.findViewById(com.ralranix.agri.app.R.id.btn_mark).performClick();
        }
        String distance = ((TextView) panel.findViewById(com.ralranix.agri.app.R.id.tv_distance)).getText().toString();
        // 0.001 degree of latitude is 111.2 m; the map keeps its centre to a pixel of the zoom it has
        assertEquals(distance, 111.2, Double.parseDouble(distance.replaceAll("[^0-9.]", "")), 1.5);
    }

    @Test
    public void aLandsMarkerTappedOnTheMapZoomsToTheLand() throws Exception {
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0))).execute();
        LandsActivity activity = openWithLands(1);
        MapView map = (MapView) ((FrameLayout) activity.findViewById(R.id.mapping_vg_lands_map_container)).getChildAt(0);
        // Far out, the land is a marker at the middle of its bounds.
        map.getController().setZoom(13.0);
        map.getController().setCenter(new GeoPoint(23.0005, 113.0005));
        // The markers are placed 500 ms after the map stops moving.
        for (int i = 0; i < 100 && map.getOverlays().stream().noneMatch(it -> it instanceof ClusterItemMarker); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The zoom is polled until it passes 15, starting from the 13 set above.
        await(() -> map.getZoomLevelDouble() > 15);
        assertTrue(String.valueOf(map.getZoomLevelDouble()), map.getZoomLevelDouble() > 15);
    }
}
