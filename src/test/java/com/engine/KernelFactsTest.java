/*
 * Checks what the kernel reports about the device, network time, the maker's native and icon ads,
 * the loading spinner, engine events, the install referrer and background tasks, all on the
 * launched game activity `main`. The https connections made by the code under test go through one
 * handler that `localHttps` installs for the whole JVM. That handler and the tests share the
 * static `port` and `asked` fields. While `port` is 0 every https open fails; a test that sets it
 * sends the request to a local `HttpServer` and resets it afterwards. Main-looper work only runs
 * at `idle()`, so each posted step is followed by one before its effect is asserted.
 */
package com.engine;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;

/** Device facts, network time, the maker's native and icon ads, spinner, events, referrer, background tasks. */
public class KernelFactsTest extends GameTest {
    /**
     * Port of the local server that https requests are sent to; 0 makes every https open throw.
     */
    static int port;
    /**
     * Host of the last https URL opened, recorded even when the open then fails.
     */
    static String asked;
    /**
     * Guard for the one-time install, because `URL.setURLStreamHandlerFactory` throws an Error if
     * called a second time in the same JVM.
     */
    static boolean handler;

    /** https goes to the local server while port is set, else fails as the closed network does. */
    static void localHttps() {
        if (handler)
            return;
        handler = true;
        // Returning null for every other protocol keeps the default handlers, so the plain http
        // URL built below opens normally rather than coming back here.
        URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                asked = u.getHost();
                if (port == 0)
                    throw new IOException("no network");
                return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
            }
        });
    }

    @Test
    public void deviceFacts() throws Exception {
        Locale old = Locale.getDefault();
        try {
            // Restored in `finally` so later tests see the default locale even if an assertion
            // fails.
            Locale.setDefault(new Locale("fr", "CA"));
            assertEquals("fr", main.GetCurrentLanguage());
            assertEquals("CA", main.GetCountry());
        } finally {
            Locale.setDefault(old);
        }
        long t = Long.parseLong(main.GetElapsedRealtime());
        // The reading must grow by exactly 3000 ms over `idleFor(3)`, so it follows the test's
        // controlled clock rather than wall time.
        idleFor(3);
        assertEquals(t + 3000, Long.parseLong(main.GetElapsedRealtime()));
        // The first line of meminfo holds the total in kB as its second field. Dividing by 1024
        // gives MB, so 16384000 kB gives 16000. This reads the host machine's /proc, so it needs a
        // Linux host.
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            assertEquals(Long.parseLong(in.readLine().split("\\s+")[1]) / 1024, main.GetDeviceMemory());
        }
        assertTrue(main.GetDeviceMemory() > 0);
        assertTrue(main.GetMaxCpuFreq() >= 0);
        assertEquals("com.torralin.DeathShooter", main.GetAppPackageName());
    }

    @Test
    public void networkTimeStaysEmptyOfflineAndHoldsTheDateHeader() throws Exception {
        localHttps();
        Locale old = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // Run directly on the test thread, so the lookup has finished when `run` returns. The
            // China locale makes it ask baidu, and `port` being 0 makes that open fail, leaving
            // the time empty.
            main.new NetworkTimeRunnable().run();
            assertEquals("www.baidu.com", asked);
            assertEquals("", main.GetCurrentNetworkTime());
        } finally {
            Locale.setDefault(old);
        }
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The response is 204 with no body, so only the Date header that `HttpServer` adds can
            // carry the time.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        port = server.getAddress().getPort();
        try {
            main.new NetworkTimeRunnable().run();
        } finally {
            // Reset before the next https open, so later tests are offline again.
            port = 0;
            server.stop(0);
        }
        assertEquals("www.bing.com", asked);
        String time = main.GetCurrentNetworkTime();
        // Ten digits means Unix seconds. The 10-second tolerance allows for the Date header's
        // one-second resolution.
        assertTrue(time, time.matches("\\d{10}"));
        assertTrue(time, Math.abs(Long.parseLong(time) - System.currentTimeMillis() / 1000) < 10);
    }

    @Test
    public void makerNativeAndIconAdsGivePictureUrlAndOpenIt() throws Exception {
        // These config lines give the click target of the native ad and the click target of icon
        // slot 3.
        cfg("page_url=https://ads.example/page", "icon_url_3=https://ads.example/icon");
        byte[] png = main.GetWD1Ad(true);
        // The first four bytes must be the PNG signature. ISO-8859-1 maps each byte to the char of
        // the same value.
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
        assertArrayEquals(png, main.GetWD1Ad(false));
        assertEquals("png", main.GetWD1AdFormat());
        assertEquals("https://ads.example/page", main.GetWD1AdUrl());
        main.ClickWD1Ad(main.GetWD1AdUrl());
        assertEquals("https://ads.example/page", shadowOf(main).getNextStartedActivity().getDataString());

        // Before `LoadWD1IconAd`, slot 3 has no picture and no URL, and a click on it starts no
        // activity.
        assertNull(main.GetWD1IconAd(3));
        assertEquals("", main.GetWD1IconUrl(3));
        main.ClickWD1IconAd(3, "https://ads.example/icon");
        assertNull(shadowOf(main).getNextStartedActivity());
        // The load is posted, so the picture and URL only appear after `idle()`.
        main.LoadWD1IconAd(3);
        idle();
        assertArrayEquals(png, main.GetWD1IconAd(3));
        assertEquals("https://ads.example/icon", main.GetWD1IconUrl(3));
        main.ClickWD1IconAd(3, main.GetWD1IconUrl(3));
        assertEquals("https://ads.example/icon", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadingSpinnerShowsOnTopAndHides() {
        ProgressBar bar = spinner();
        // Adding a view after the spinner checks that `ShowLoading` brings it back to the last
        // child, which is the one drawn on top.
        main.mLayout.addView(new View(main));
        assertEquals(View.GONE, bar.getVisibility());
        main.ShowLoading();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertSame(bar, main.mLayout.getChildAt(main.mLayout.getChildCount() - 1));
        main.HideLoading();
        idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void eventReachesTheEngineAsJson() {
        WDKernel.SendAndroidEventByJson("say \"hi\"");
        // The text goes under the key "result", with its quotes escaped, so `say "hi"` arrives as
        // `{"result":"say \"hi\""}`.
        assertEquals(asList("nativeOnAndroidEvent {\"result\":\"say \\\"hi\\\"\"}"), engine());
    }

    @Test
    public void installReferrerIsLoggedAndPassedOn() {
        main.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x"));
        // This broadcast carries no referrer extra. The receiver still logs `onReceive`, but only
        // `CampaignTracking` logs it, as "referrer: null".
        main.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle();
        assertEquals(asList("onReceive", "referrer:utm_source=x", "onReceive"), log("WDTrackReceiver"));
        assertEquals(asList("referrer: utm_source=x", "referrer: null"), log("CampaignTracking"));
    }

    @Test
    public void backgroundTaskRunsOffTheMainThreadAndCancelStopsIt() throws Exception {
        // Synchronized because both the executor thread and the main thread add to it.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        Thread ui = Looper.getMainLooper().getThread();
        CountDownLatch started = new CountDownLatch(1);
        AsyncTaskExecutorService<String, Void, String> task = new AsyncTaskExecutorService<String, Void, String>() {
            @Override
            protected String doInBackground(String p) {
                // The appended boolean is true off the main looper's thread, so the first run
                // records "bg atrue".
                seen.add("bg " + p + (Thread.currentThread() != ui));
                if (p.equals("long")) {
                    started.countDown();
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        seen.add("interrupted");
                    }
                }
                return p + "!";
            }

            @Override
            protected void onPostExecute(String r) {
                seen.add("post " + r + (Thread.currentThread() == ui));
            }

            @Override
            protected void onCancelled() {
                seen.add("cancelled");
            }
        };
        task.execute("a");
        idle();
        // Waits for an empty job submitted after "a" before idling again, so that `onPostExecute`,
        // posted to the main looper, can then run there.
        task.getExecutor().submit(() -> {}).get(5, SECONDS);
        idle();
        assertEquals(asList("bg atrue", "post a!true"), seen);

        seen.clear();
        task.execute("long");
        task.execute("queued");
        idle();
        // The latch makes sure "long" is inside its sleep before `cancel`, so the cancel has to
        // interrupt a running task.
        assertTrue(started.await(5, SECONDS));
        task.cancel();
        // The executor must shut down within 5 seconds, far shorter than the 20-second sleep.
        // Together with the next asserts, this shows the running task was interrupted and "queued"
        // never ran.
        assertTrue(task.getExecutor().awaitTermination(5, SECONDS));
        idle();
        assertTrue(seen.toString(), seen.containsAll(asList("bg longtrue", "interrupted")));
        assertFalse(seen.toString(), seen.toString().contains("queued"));
        // An `execute` after `cancel` is accepted without throwing. By the end, `onCancelled` must
        // have been called.
        task.execute("after");
        idle();
        assertTrue(seen.contains("cancelled"));
    }
}
