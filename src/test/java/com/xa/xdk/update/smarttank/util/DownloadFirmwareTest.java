/*
 * Drives DownloadFirmware.Companion.download against a local CloudServer. Each test posts a
 * firmware entry and takes the fileLink from the server's reply. It then downloads that link under
 * a name and compares the bytes with the file under xag/firmware in external storage. The first
 * test also collects each progress status once and the last percent. The second checks that a
 * repeat download under the same name leaves exactly one copy of the content.
 */
package com.xa.xdk.update.smarttank.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import kotlin.Unit;
import stubs.server.CloudServer;

/** A smart-tank firmware file downloads from the firmware center's link into xag/firmware, with progress. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFirmwareTest {
    private CloudServer server;
    /** DownloadFirmware takes its folder once, from the first test's storage, so every test here gets the same one. */
    private static Path storage;

    @Before
    public void setUp() throws Exception {
        // Created only for the first test, then set again before every test, so Environment always
        // points at the folder DownloadFirmware has kept.
        if (storage == null) storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        server = new CloudServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firmwareFileDownloadsWithProgress() throws Exception {
        byte[] image = new byte[10000];
        // Bytes cycle through 0 to 250, so a shifted, truncated or reordered copy fails the
        // comparison.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i % 251);
        JSONObject entry = new JSONObject(server.post("admin/firmware", "{\"mtkey\":40,\"hardware\":\"tank\",\"versionCode\":\"1.2.0\",\"content\":\""
                + Base64.getEncoder().encodeToString(image) + "\"}"));
        String link = entry.getJSONObject("data").getJSONObject("firmwareInfo").getString("fileLink");

        // Each status is stored once, in the order it first appears.
        List<Progress.Status> statuses = new ArrayList<>();
        // A one-element array because the lambda cannot assign a local; it ends holding the last
        // percent reported.
        int[] last = {0};
        assertTrue(DownloadFirmware.Companion.download("tank.bin", link, p -> {
            if (!statuses.contains(p.getStatus())) statuses.add(p.getStatus());
            last[0] = p.getPercent();
            // The callback is a Kotlin function returning Unit, so Java must return Unit.INSTANCE.
            return Unit.INSTANCE;
        }));
        assertEquals(100, last[0]);
        // Exactly two distinct statuses, the second being DOING; the first is not checked.
        assertEquals(2, statuses.size());
        assertEquals(Progress.Status.DOING, statuses.get(1));
        assertArrayEquals(image, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "xag/firmware/tank.bin").toPath()));
    }

    @Test
    public void downloadingAgainReplacesTheEarlierFile() throws Exception {
        byte[] image = new byte[5000];
        JSONObject entry = new JSONObject(server.post("admin/firmware", "{\"mtkey\":40,\"hardware\":\"tank\",\"versionCode\":\"1.3.0\",\"content\":\""
                + Base64.getEncoder().encodeToString(image) + "\"}"));
        String link = entry.getJSONObject("data").getJSONObject("firmwareInfo").getString("fileLink");

        // A null callback is accepted. The array comparison also checks length, so a second
        // download appended to the first 5000 bytes would fail.
        assertTrue(DownloadFirmware.Companion.download("again.bin", link, null));
        assertTrue(DownloadFirmware.Companion.download("again.bin", link, null));
        assertArrayEquals(image, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "xag/firmware/again.bin").toPath()));
    }
}
