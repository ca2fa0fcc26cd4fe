/*
 * Tests Uploader.go against a local CloudServer. Injection's base and upload urls are pointed at
 * the server, and a small log file is zipped by ZipFile.build under the id AB12CD. The success
 * callback must give a link under the server's files/ path together with the FC id. The bytes
 * served at that link must equal the zip on disk.
 */
package com.ralranix.argi.log_postman.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralranix.argi.log_postman.common.Injection;
import com.ralranix.argi.log_postman.common.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import stubs.server.CloudServer;

/** The cloud side of the log upload: the FC log, zipped, goes to the log repository under the FC's resource and its link to the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploaderTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        // Both urls are set before provideApi is called in the test.
        Injection.INSTANCE.setBASE_URL(server.url());
        Injection.INSTANCE.setUPLOAD_URL(server.url() + "upload");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void zippedLogIsUploadedAndItsLinkSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getFilesDir(), "X.LOG");
        Files.write(log.toPath(), "flight log".getBytes(StandardCharsets.UTF_8));
        // build gets the id "AB12CD" and returns the path of the zip it wrote.
        String zip = ZipFile.INSTANCE.build(app, "AB12CD", log.getPath());

        // Slots 0, 1 and 2 hold the link, the fcid and any error. An array is used because Java
        // lambdas can capture only effectively final locals, though they may write into an array.
        Object[] out = new Object[3];
        // The id is passed as "ab-12-cd", while the success callback is expected to report
        // "AB12CD".
        Uploader.INSTANCE.go(Injection.INSTANCE.provideApi(app), "ab-12-cd", zip,
                p -> Unit.INSTANCE,
                (link, fcid) -> { out[0] = link; out[1] = fcid; return Unit.INSTANCE; },
                e -> { out[2] = e; return Unit.INSTANCE; });
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for either the success or the error callback, idling the main looper so
        // that callbacks posted there run.
        while (out[0] == null && out[2] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNull(out[2]);
        assertEquals("AB12CD", out[1]);
        String link = (String) out[0];
        assertTrue(link, link.startsWith(server.url() + "files/") && link.endsWith(".zip") && link.contains("AB12CD-"));
        try (InputStream in = new URL(link).openStream()) {
            // InputStream.read may return fewer bytes than asked for, so the loop keeps reading
            // until the buffer, sized to the zip file, is full.
            byte[] uploaded = new byte[(int) new File(zip).length()];
            int n = 0;
            while (n < uploaded.length) n += in.read(uploaded, n, uploaded.length - n);
            assertArrayEquals(Files.readAllBytes(new File(zip).toPath()), uploaded);
        }
    }
}
