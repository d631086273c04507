/*
 * Checks how the receiver turns system and internal broadcasts into push service commands: alarms,
 * pickup and boot, connectivity changes, configure messages, package removal and relocation. Most
 * commands go to the host's service, so each test sets the host first; with another package as
 * host, this app usually starts nothing.
 */
package com.obretor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.obretor.testing.ConfigureKey;

import org.junit.Test;

public class SystemEventsTest extends ReceiverTesting {

    @Test
    public void alarmsStartTheirServiceCommands() {
        AppStore.setHostPackage("com.host");
        // The statistics alarm goes to this app's own service even though another package is host.
        receive(new Intent("com.obretor.action.STAT_ALARM"));
        assertEquals("log_statistics", nextServiceCommand(self).command);
        String[][] hostAlarms = {{"WAKEUP_ALARM", "wake_up_alarm"}, {"RETRY_CONNECT_ALARM", "retry_connect"},
                {"KILL_ALARM", "restart_service"}};
        for (String[] alarm : hostAlarms) {
            receive(new Intent("com.obretor.action." + alarm[0]));
            // The other alarms all go to the host's service.
            assertEquals(alarm[1], nextServiceCommand("com.host").command);
        }
    }

    @Test
    public void pickupStartsTheHostOnlyAndBootStartsAny() {
        AppStore.setHostPackage("com.host");
        // Pickup is ignored unless this app is host, while boot starts this app's service
        // regardless.
        receive(new Intent("com.obretor.action.PICKUP"));
        assertNoServiceCommand();
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("start", nextServiceCommand(self).command);

        AppStore.setHostPackage(self);
        receive(new Intent("com.obretor.action.PICKUP"));
        assertEquals("start", nextServiceCommand(self).command);
    }

    @Test
    public void connectivityChangeSuspendsOrResumesTheHostsWorker() {
        // No host is set, so connectivity changes are ignored.
        receive(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNoServiceCommand();

        AppStore.setHostPackage(self);
        receive(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The default shadow network counts as connected.
        assertEquals("resume_worker", nextServiceCommand(self).command);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        receive(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("suspend_worker", nextServiceCommand(self).command);
    }

    private void configure(String command) {
        // The configure extra carries the message JSON; only an encrypted command is accepted.
        ConfigMessage msg = new ConfigMessage();
        msg.command = command;
        receive(new Intent("com.obretor.action.CONFIGURE").putExtra("configure", msg.toJson()));
    }

    @Test
    public void configureSendStatStartsStatisticsInTheHost() throws Exception {
        AppStore.setHostPackage(self);
        configure(ConfigureKey.encrypt("send_stat"));
        assertEquals("log_statistics", nextServiceCommand(self).command);

        configure("c2VuZF9zdGF0");  // plain "send_stat", not encrypted
        // Not produced by ConfigureKey.encrypt, so it is ignored.
        assertNoServiceCommand();
        AppStore.setHostPackage("com.host");
        configure(ConfigureKey.encrypt("send_stat"));
        // Even a valid command is ignored when another package is host.
        assertNoServiceCommand();
    }

    private Intent removed(String packageName, boolean replacing) {
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    @Test
    public void removedHostIsReplacedByTheInstalledAppOfHighestPriority() {
        // Priorities: com.gone (9) is not installed, so it is dropped from the store, and com.mid
        // (5) beats com.low (3).
        install("com.low");
        install("com.mid");
        AppStore.saveApp(appInfo("com.low", 3));
        AppStore.saveApp(appInfo("com.gone", 9));
        AppStore.saveApp(appInfo("com.mid", 5));
        AppStore.setHostPackage("com.old");

        receive(removed("com.old", false));
        assertEquals("com.mid", AppStore.getHostPackage());
        assertNull(AppStore.getApp("com.gone"));
        // The new host is told by broadcast which old host to take over from.
        Intent relocate = broadcasts().get(0);
        assertEquals("com.mid", relocate.getPackage());
        PushCommand cmd = new PushCommand();
        cmd.parse(relocate.getStringExtra("com.obretor.PAYLOAD"));
        assertEquals("relocate_service", cmd.command);
        assertEquals("com.old", cmd.param);

        // The removed package is passed over even though it stays installed, so com.low wins; the
        // relocate param is null this time.
        receive(removed("com.mid", true));
        cmd.parse(broadcasts().get(1).getStringExtra("com.obretor.PAYLOAD"));
        assertEquals("com.low", AppStore.getHostPackage());
        assertNull(cmd.param);
    }

    @Test
    public void removedAppIsUnregisteredByTheHost() {
        AppStore.saveApp(appInfo("com.app", 1));
        AppStore.setHostPackage(self);
        // A replacing removal is an update, so nothing is unregistered.
        receive(removed("com.app", true));
        assertNoServiceCommand();

        receive(removed("com.app", false));
        PushCommand cmd = nextServiceCommand(self);
        assertEquals("unregister", cmd.command);
        assertEquals("com.app", cmd.param);
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void relocateServiceAndSyncRequests() {
        // Without a param, relocation just starts this app's service; with one, it unregisters
        // that package.
        receive("relocate_service", "com.old", null, null);
        assertEquals("start", nextServiceCommand(self).command);
        receive("relocate_service", "com.old", "com.gone", null);
        PushCommand cmd = nextServiceCommand(self);
        assertEquals("unregister", cmd.command);
        assertEquals("com.gone", cmd.param);

        receive("sync_requests", "com.host", "[{\"command\":\"add_tag\"}]", null);
        // The param is stored verbatim under "requests" in shared preferences.
        assertEquals("[{\"command\":\"add_tag\"}]",
                app.getSharedPreferences("obretor_push", Context.MODE_PRIVATE).getString("requests", null));
    }

    @Test
    public void otherActionsAreOnlyLogged() {
        AppStore.setHostPackage(self);
        // Unknown actions start nothing and broadcast nothing.
        receive(new Intent("com.example.SOMETHING"));
        assertNoServiceCommand();
        assertTrue(broadcasts().isEmpty());
    }
}
