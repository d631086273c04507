/*
 * Exercises the shell's content provider and receiver side channels: service data synced from the
 * host, calls passed to the stat plug-in, and the behaviour when that plug-in cannot be loaded.
 * SERVICE_DATA is a format string whose %s is filled with this app's package, so the synced list
 * holds the host and this app.
 */
package com.obretor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.provider.ProviderProxy;
import com.obretor.shell.ShellProvider;
import com.obretor.stat.api.StatReceiver;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProviderTest extends ReceiverTesting {

    private static final String SERVICE_DATA = "{\"host\":\"com.host\",\"channelId\":\"c9\",\"userId\":\"u9\","
            + "\"token\":\"t9\",\"clientKey\":\"k9\",\"apps\":[{\"packageName\":\"com.host\",\"appKey\":\"kh\","
            + "\"priority\":4},{\"packageName\":\"%s\",\"appKey\":\"ks\",\"priority\":2}]}";

    private String authority;

    @Before
    public void registerShellProvider() {
        authority = PushCallbackImpl.getAuthority(app);
        // Registered before every test so that content URIs with this authority resolve to
        // ShellProvider.
        Robolectric.setupContentProvider(ShellProvider.class, authority);
    }

    @Test
    public void syncServiceDataReplacesTheDataAndKeepsThisAppSuspended() {
        AppStore.saveApp(appInfo(self, 2));
        // Suspension is set before the sync to prove that the replaced data keeps it.
        AppStore.suspendPush(self);
        receive("sync_service_data", "com.host", String.format(SERVICE_DATA, self), null);

        assertEquals("com.host", AppStore.getHostPackage());
        // App keys follow the order of the apps array: the host first, then this app.
        assertEquals(Arrays.asList("kh", "ks"), AppStore.getAppKeys());
        assertEquals(2, AppStore.getApps().size());
        assertEquals(Arrays.asList("c9", "u9", "t9", "k9"), Arrays.asList(AppStore.getChannelId(),
                AppStore.getUserId(), AppStore.getToken(), AppStore.getClientKey()));
        assertTrue(AppStore.isPushSuspended(self));
    }

    @Test
    public void badServiceDataChangesNothing() {
        AppStore.setHostPackage("com.host");
        // Malformed JSON must be rejected without touching the stored host.
        receive("sync_service_data", "com.host", "{not json", null);
        // A direct update of the json path with the selection "[]" likewise reports 0 rows.
        assertEquals(0, app.getContentResolver().update(Uri.parse("content://" + authority + "/json"),
                null, "[]", null));
        assertEquals("com.host", AppStore.getHostPackage());
    }

    @Test
    public void otherCallsReachTheStatPlugin() {
        ContentResolver resolver = app.getContentResolver();
        Uri events = Uri.parse("content://" + authority + "/events");
        ContentValues values = new ContentValues();
        values.put("name", "open");
        // The first insert comes back with row id 1 appended to the path, and later calls see that
        // row.
        assertEquals(Uri.parse("content://" + authority + "/events/1"), resolver.insert(events, values));
        values.put("name", "click");
        assertEquals(1, resolver.update(events, values, null, null));
        try (Cursor cursor = resolver.query(events, new String[] {"name"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("click", cursor.getString(0));
        }
        assertEquals("vnd.android.cursor.dir/vnd.obretor.stat.events", resolver.getType(events));
        assertEquals(1, resolver.delete(events, null, null));
    }

    @Test
    public void withoutTheStatPluginCallsGiveNothing() {
        ProviderProxy proxy = new ProviderProxy();
        // A class loader with a null parent sees only bootstrap classes, so the stat plug-in class
        // cannot be found.
        proxy.init(new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return new ClassLoader(null) { };
            }
        });
        Uri events = Uri.parse("content://" + authority + "/events");
        // Without the plug-in, every call degrades to false, null or 0 instead of throwing.
        assertFalse(proxy.onCreate());
        assertNull(proxy.insert(events, new ContentValues()));
        assertNull(proxy.query(events, null, null, null, null));
        assertEquals(0, proxy.update(events, new ContentValues(), null, null));
    }

    @Test
    public void everyReceivedIntentReachesTheStatReceiver() {
        // RECEIVED is static and outlives a single test, so it is cleared first.
        StatReceiver.RECEIVED.clear();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        receive(boot);
        // Intent does not override equals, so this passes only if the same Intent object arrived.
        assertEquals(Arrays.asList(boot), StatReceiver.RECEIVED);
    }
}
