/*
 * Runs the real app under Robolectric against a local HTTP server to test the audio cache service
 * end to end. The tests cover a download into the cache, a refused content type, a 404, a cancel
 * partway through, an already cached file, an offline delete, and saving and reloading the cache
 * map. The server answers each path with 20000 bytes typed audio/mpeg. Paths ending .html are
 * typed text/html, paths starting /gone get a 404, and /slow paths stall after 100 bytes until the
 * test releases them. Each test checks the order of status changes in the broadcasts Robolectric
 * recorded.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Common prefix of the extra keys the app uses.
     */
    private static final String X = "torvevio.cartoon.dragon.extra.";
    private static final byte[] BODY = new byte[20000];
    /**
     * requested is counted down when the slow download has begun, and release lets the server
     * finish it.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written on the server thread and read by the test.
     */
    private volatile String accept;
    private HttpServer server;
    private AppDriver driver;
    private ActivityController<Audio26446> controller;
    private Audio26446 activity;

    @Before
    public void setUp() throws Exception {
        // Nonzero content, so the byte comparison also checks that the data was written.
        Arrays.fill(BODY, (byte) 7);
        // Port 0 picks a free port, and url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            accept = ex.getRequestHeaders().getFirst("Accept");
            // The charset suffix checks that the downloader compares only the media type.
            ex.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            if (path.startsWith("/gone")) {
                // A length of -1 sends no body.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, BODY.length);
            OutputStream out = ex.getResponseBody();
            out.write(BODY, 0, 100);
            if (path.startsWith("/slow")) {
                // Pushes the first 100 bytes to the client, so the download loop has begun reading
                // before the test goes on.
                out.flush();
                requested.countDown();
                try {
                    // The timeout keeps a failed test from blocking the server thread forever.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            out.write(BODY, 100, BODY.length - 100);
            ex.close();
        });
        server.start();
        driver = new AppDriver();
        controller = driver.launch();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private Intent intent(String action, String uri) {
        // Explicit intent for AudioCacheService with autoplay on, which the DOWNLOADED broadcast
        // is expected to echo.
        return new Intent(action, null, driver.app, AudioCacheService.class)
                .putExtra(X + "FROM_URI", uri).putExtra(X + "AUTOPLAY", true);
    }

    private void send(String action, String uri) throws Exception {
        // start runs the cache service's command, and settle then runs the downloader start it
        // queued and delivers the broadcasts.
        driver.start(intent(action, uri));
        driver.settle();
    }

    private List<Intent> sent(String event) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(driver.app).getBroadcastIntents()) {
            // Only actions under the AudioCache broadcast prefix are counted.
            if (i.getAction().equals("torvevio.cartoon.dragon.AudioCache.broadcast." + event)) {
                found.add(i);
            }
        }
        return found;
    }

    private List<String> statuses(String uri) {
        List<String> found = new ArrayList<>();
        for (Intent i : sent("STATUS_CHANGE")) {
            // Status broadcasts name their URI in the FILE extra.
            if (uri.equals(i.getStringExtra(X + "FILE"))) {
                found.add(i.getStringExtra(X + "STATUS"));
            }
        }
        return found;
    }

    @Test
    public void downloadFetchesIntoCacheAndAnnouncesEachStep() throws Exception {
        String uri = url("song.mp3");
        send(AudioCacheService.ACTION_DOWNLOAD, uri);

        AudioCacheService cache = activity.audioCacheService;
        File file = new File(cache.getFilePath(uri));
        assertEquals("audio/*", accept);
        assertEquals(new File(activity.getCacheDir(), "audio"), file.getParentFile());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // An exact sequence, so a missing, extra or reordered step fails.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(uri));
        assertEquals(file.getPath(), sent("DOWNLOADING").get(0).getStringExtra(X + "TO_PATH"));
        assertTrue(sent("DOWNLOADED").get(0).getBooleanExtra(X + "AUTOPLAY", false));
        assertTrue(cache.isCached(uri));
    }

    @Test
    public void refusedTypeAndFailedFetchEndInError() throws Exception {
        // page.html is refused by its type and gone.mp3 gets a 404; neither may leave a file
        // behind.
        for (String uri : new String[] {url("page.html"), url("gone.mp3")}) {
            send(AudioCacheService.ACTION_DOWNLOAD, uri);
            assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "ERROR"), statuses(uri));
            assertFalse(activity.audioCacheService.isCached(uri));
            assertFalse(new File(activity.audioCacheService.getFilePath(uri)).exists());
        }
        // The recorded broadcasts build up over the loop, so two errors mean one for each URI.
        assertEquals(2, sent("ERROR").size());
    }

    @Test
    public void cancelDuringDownloadEndsCancelled() throws Exception {
        String uri = url("slow.mp3");
        // Queues the download with the cache service, which starts FileDownloader.
        driver.start(intent(AudioCacheService.ACTION_DOWNLOAD, uri));
        // Starts the downloader without running its worker here, so the worker runs on its own
        // thread and blocks on the slow body.
        driver.start(shadowOf(driver.app).getNextStartedService(), false);
        // Waits until the server has sent the first bytes, so the download is in progress.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        driver.settle();

        // The cancel goes out as another start of FileDownloader, which onStartCommand handles
        // while the worker is busy.
        activity.audioCacheService.cancelDownload(uri);
        driver.start(shadowOf(driver.app).getNextStartedService(), false);
        // Lets the blocked read return, so the copy loop sees the cancel flag.
        release.countDown();
        // Waits for the worker to finish the download and the queued cancel.
        driver.runWorker(driver.service(FileDownloader.class));
        driver.settle();

        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "CANCELLED"), statuses(uri));
        assertFalse(new File(activity.audioCacheService.getFilePath(uri)).exists());
        assertFalse(activity.audioCacheService.isCached(uri));
    }

    // The device's network: a test takes it down to delete offline.
    @Implements(NetworkUtil.class)
    public static class ShadowNetworkUtil {
        /**
         * The test sets this to false to take the network down.
         */
        static boolean up = true;

        @Implementation
        protected static boolean isNetworkAvailable() {
            return up;
        }
    }

    @Test
    @Config(shadows = ShadowNetworkUtil.class)
    public void cachedFileIsAnnouncedThenDeletedOffline() throws Exception {
        String uri = url("song.mp3");
        send(AudioCacheService.ACTION_DOWNLOAD, uri);
        // A second request for a cached URI announces ALREADY_IN_CACHE instead of downloading
        // again, so only one DOWNLOADED is sent.
        send(AudioCacheService.ACTION_DOWNLOAD, uri);
        String path = activity.audioCacheService.getFilePath(uri);
        assertEquals(path, sent("ALREADY_IN_CACHE").get(0).getStringExtra(X + "TO_PATH"));
        assertEquals(1, sent("DOWNLOADED").size());

        // With the network down, the delete must still remove the file.
        ShadowNetworkUtil.up = false;
        send(AudioCacheService.ACTION_DELETE_CACHE, uri);
        assertFalse(new File(path).exists());
        assertEquals(path, sent("DELETED").get(0).getStringExtra(X + "TO_PATH"));
        assertFalse(activity.audioCacheService.isCached(uri));
        // After the delete, the status goes back to READY.
        assertEquals(CacheStatus.READY, activity.audioCacheService.getStatus(uri));
    }

    @Test
    public void mapIsSavedWhenTheServiceEndsAndLoadedOnTheNextStart() throws Exception {
        String uri = url("song.mp3");
        // Downloads through the bound service directly instead of by intent.
        activity.audioCacheService.download(uri, false, false);
        driver.settle();
        String path = activity.audioCacheService.getFilePath(uri);
        // Ends the activity and then the cache service, whose shutdown saves the map.
        controller.pause().stop().destroy();
        driver.destroy(AudioCacheService.class);
        driver.settle();

        // A new driver and activity stand for the next start of the app.
        driver = new AppDriver();
        AudioCacheService service = driver.launch().get().audioCacheService;
        // Index 1: broadcasts from both launches are recorded in the same application, and the
        // second LOADED comes from the relaunch.
        assertEquals("Audio26446_cache.dat", sent("LOADED").get(1).getStringExtra(X + "FILENAME"));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
        assertEquals(path, service.getFilePath(uri));

        // Kept to check that a load replaces the store.
        CacheStore before = service.cache;
        send(AudioCacheService.ACTION_SAVE_CACHE, uri);
        // An explicit save writes to a different file name from the one loaded at start.
        assertEquals("torvevio.cartoon.dragon_cache.dat", sent("SAVED").get(0).getStringExtra(X + "FILENAME"));
        send(AudioCacheService.ACTION_LOAD_CACHE, uri);
        // Loading swaps in a new store object, and the status survives the round trip.
        assertNotSame(before, service.cache);
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
    }
}
