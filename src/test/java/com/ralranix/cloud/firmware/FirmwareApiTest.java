/*
 * Seeds one firmware file into the test server through its admin endpoint and asks the firmware
 * center client about two modules. It then downloads the answer's file link through the separate
 * FCFIRMWARE client. The content goes in Base64-encoded and must come back byte for byte.
 */
package com.ralranix.cloud.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.CloudServerRule;
import com.ralranix.cloud.firmware.model.FirmwareQuery;
import com.ralranix.cloud.firmware.model.FirmwareResultBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The upgrade pages: the firmware center answers the newest firmware of each
 * module asked for, and its file downloads through the firmware client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareApiTest {

    @Rule
    public final CloudServerRule cloud = new CloudServerRule();

    @Test
    public void queriedFirmwareDownloadsByItsLink() throws Exception {
        byte[] file = "firmware image".getBytes(StandardCharsets.UTF_8);
        cloud.getServer().post("admin/firmware", "{\"mtkey\":5,\"hardware\":\"H1\",\"versionCode\":\"2.1.0\",\"content\":\""
                + Base64.getEncoder().encodeToString(file) + "\"}");
        // Only the first query matches the seeded mtkey and hardware, so two queries yield one
        // result. The unmatched module is left out rather than answered empty.
        List<FirmwareQuery> queries = Arrays.asList(new FirmwareQuery(5, "H1"), new FirmwareQuery(6, "H1"));
        List<FirmwareResultBean.DataBean> found = Cloud.INSTANCE.getFIRMWARE_CENTER()
                .queryFirmware("user", "token", "en", queries).execute().body().getData();
        assertEquals(1, found.size());
        assertEquals("2.1.0", found.get(0).getFirmwareInfo().getVersionCode());
        // body().bytes() reads the whole download, which is compared exactly with the seeded
        // bytes.
        byte[] downloaded = Cloud.INSTANCE.getFCFIRMWARE()
                .downloadFirmware(found.get(0).getFirmwareInfo().getFileLink()).execute().body().bytes();
        assertArrayEquals(file, downloaded);
    }
}
