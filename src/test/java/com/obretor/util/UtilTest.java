/*
 * Tests CrashHandler, SocketLock and NetHelper under Robolectric, reading their effects from the
 * log, the "obretor_push" shared preferences, a local HTTP server and IpInfoServer. NetHelper
 * depends on AppStore's context, and requestLocation fails once that context is nulled, so setUp
 * initializes AppStore again before each test. JVM-wide state that a test changes is put back in
 * finally blocks.
 */
package com.obretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.obretor.push.AppStore;
import com.obretor.testing.IpInfoServer;
import com.obretor.testing.ShadowLocalServerSocket;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStore.init(app);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("obretor_push", Context.MODE_PRIVATE);
    }

    @Test
    public void crashIsLoggedWhenLoggingIsOnThenHandedOn() {
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recorder must be installed before register, so that CrashHandler takes it as the
        // handler to hand on to; assertSame then shows the crash reached it unchanged.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().register();
            Throwable crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            // While the obretor tag is not loggable, the crash is handed on but nothing is logged.
            assertTrue(ShadowLog.getLogsForTag("obretor").isEmpty());

            ShadowLog.setLoggable("obretor", Log.DEBUG);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            ShadowLog.LogItem logged = ShadowLog.getLogsForTag("obretor").get(0);
            assertEquals(Log.ERROR, logged.type);
            assertTrue(logged.msg.contains("IllegalStateException: boom"));
        } finally {
            // Restores the JVM-wide default handler, so later tests run without CrashHandler or
            // the recorder.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    @Config(shadows = ShadowLocalServerSocket.class)
    public void socketLockIsHeldByOneUntilReleased() {
        SocketLock first = new SocketLock();
        SocketLock second = new SocketLock();
        assertTrue(first.tryAcquire());
        assertFalse(second.tryAcquire());
        first.release();
        assertTrue(second.tryAcquire());
        second.release();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void requestLocationSavesTheLastAndEachNewLocation() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(location(30.5, 114.25));
        // The simulated fix is already the provider's last location, so requestLocation saves it
        // before any looper runs: longitude as "114.25", and gpsLocation as latitude then
        // longitude, "30.5,114.25".
        assertTrue(NetHelper.requestLocation());
        assertEquals("114.25", prefs().getString("longitude", null));
        assertEquals("30.5,114.25", prefs().getString("gpsLocation", null));

        shadowOf(lm).simulateLocation(location(31.0, 121.5));
        // Later fixes reach the listener only when the main looper runs; idling it delivers the
        // second fix, which overwrites latitude with "31.0".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.0", prefs().getString("latitude", null));

        java.lang.reflect.Field context = AppStore.class.getDeclaredField("context");
        context.setAccessible(true);
        // The field is static, so the instance argument is null; with AppStore's context gone,
        // requestLocation is expected to return false.
        context.set(null, null);
        assertFalse(NetHelper.requestLocation());
    }

    @Test
    public void postFormSendsTheFormAndReturnsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/form", exchange -> {
            // Echoes the raw request body after "got ", so each assertion shows exactly what
            // postForm sent.
            byte[] body = ("got " + NetHelper.readStream(exchange.getRequestBody())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("a", "1");
            params.put("b", "two");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
            assertEquals("got a=1&b=two", NetHelper.postForm(url, params));
            params.put("b", "1&c=2 \u00fc");
            // Values are form-encoded as UTF-8: & becomes %26, = becomes %3D, the space becomes +,
            // and ü becomes its two bytes %C3%BC, so the value can't split into extra fields.
            assertEquals("got a=1&b=1%26c%3D2+%C3%BC", NetHelper.postForm(url, params));
            assertEquals("", NetHelper.postForm("", params));
            assertEquals("", NetHelper.postForm(url, new LinkedHashMap<String, String>()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void staleRegionIsLookedUpAndSaved() throws Exception {
        IpInfoServer service = new IpInfoServer();
        service.start();
        // AsyncTask background work then runs on the calling thread, and idling the main looper
        // runs the result step, so each lookup finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            NetHelper.refreshRegionIfStale("1.1.1.7");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Australia,Queensland,Brisbane", prefs().getString("location", null));
            assertEquals("Brisbane", prefs().getString("city", null));
            assertTrue(AppStore.getRegionUpdateTime() > 0);

            NetHelper.refreshRegionIfStale("1.0.1.1");
            // The update time just saved counts as fresh, so no second request reaches the server.
            assertEquals(1, service.requests);

            AppStore.setRegionUpdateTime(0);
            NetHelper.refreshRegionIfStale("203.0.113.9");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, service.requests);
            assertEquals(0, AppStore.getRegionUpdateTime());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            service.stop();
        }
    }
}
