/*
 * Checks how the receiver handles app commands: whether it stores the app, starts a push service
 * command, wakes the host or broadcasts a result with an error code. Error 1 goes with the
 * no-network message and 4 with the unregistered message; 0 is success.
 */
package com.obretor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obretor.message.PushUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AppCommandsTest extends ReceiverTesting {

    @Test
    public void registerWithNoHostSavesTheAppAndStartsItsOwnService() {
        receive("register", self, null, appInfo(self, 5));

        assertNotNull(AppStore.getApp(self));
        PushCommand sent = nextServiceCommand(self);
        assertEquals("register", sent.command);
        assertEquals("start", sent.param);
        assertEquals(self, ((AppInfo) sent.body).packageName);
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void registerWithHostWakesItAndTheHostForwardsTheCommand() {
        // The host must be installed; otherwise register forgets it, as the next test shows.
        install("com.host");
        AppStore.setHostPackage("com.host");
        receive("register", self, null, appInfo(self, 5));
        assertNotNull(AppStore.getApp(self));
        // Instead of forwarding, a non-host app wakes the host with PICKUP and starts no service.
        assertEquals("com.obretor.action.PICKUP", broadcasts().get(0).getAction());
        assertEquals("com.host", broadcasts().get(0).getPackage());
        assertNoServiceCommand();

        // this app as the host, receiving another app's register
        AppStore.setHostPackage(self);
        receive("register", "com.other", null, appInfo("com.other", 2));
        PushCommand forwarded = nextServiceCommand(self);
        assertEquals("com.other", ((AppInfo) forwarded.body).packageName);
        // Forwarded commands carry no "start" param, and the host does not store the other app
        // itself.
        assertNull(forwarded.param);
        assertNull(AppStore.getApp("com.other"));
    }

    @Test
    public void registerForgetsAHostNoLongerInstalled() {
        // com.gone is never installed, so register clears it and falls back to this app's own
        // service.
        AppStore.setHostPackage("com.gone");
        receive("register", self, null, appInfo(self, 5));
        assertNull(AppStore.getHostPackage());
        assertEquals("start", nextServiceCommand(self).param);
    }

    @Test
    public void withoutNetworkHostCommandsAnswerNetworkNotAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        receive("register", self, null, appInfo(self, 5));

        assertResult(self, "register", 1, null);
        assertEquals("Network not available", broadcasts().get(0).getStringExtra("message"));
        assertNull(AppStore.getApp(self));
        assertNoServiceCommand();
    }

    @Test
    public void tagCommandsGoToTheHostsServiceOrAnswerUnregistered() {
        // No app is stored yet, so the tag command is refused with error 4.
        receive("add_tag", self, "[1]", null);
        assertResult(self, "add_tag", 4, null);
        assertEquals("Unregister error", broadcasts().get(0).getStringExtra("message"));
        assertNoServiceCommand();

        AppStore.setHostPackage(self);
        // As host, a command from another package is forwarded with its package name and param
        // unchanged.
        receive("delete_tag", "com.other", "[1]", null);
        PushCommand sent = nextServiceCommand(self);
        assertEquals("delete_tag", sent.command);
        assertEquals("com.other", sent.packageName);
        assertEquals("[1]", sent.param);
    }

    @Test
    public void suspendResumeAndIsSuspended() {
        // Before the app is saved, even the query is refused.
        receive("is_suspended", self, null, null);
        assertResult(self, "is_suspended", 4, null);

        AppStore.saveApp(appInfo(self, 1));
        receive("suspend_push", self, null, null);
        assertResult(self, "suspend_push", 0, null);
        receive("is_suspended", self, null, null);
        // The result is the text "true", not a boolean extra.
        assertResult(self, "is_suspended", 0, "true");
        receive("resume_push", self, null, null);
        assertResult(self, "resume_push", 0, null);
        assertFalse(AppStore.isPushSuspended(self));
        receive("is_suspended", self, null, null);
        assertResult(self, "is_suspended", 0, "false");
    }

    @Test
    public void listTagAnswersTheAppsTags() {
        AppStore.saveApp(appInfo(self, 1));
        receive("list_tag", self, null, null);
        // An app without tags answers with a null result, not "[]".
        assertResult(self, "list_tag", 0, null);

        AppInfo tagged = appInfo(self, 1);
        // Duplicates and order are dropped: 7, 7, 3 comes back as "[3,7]".
        tagged.tags = new ArrayList<Short>(Arrays.asList((short) 7, (short) 7, (short) 3));
        AppStore.saveApp(tagged);
        receive("list_tag", self, null, null);
        assertResult(self, "list_tag", 0, "[3,7]");
    }

    @Test
    public void enableAndDisableStatChangeTheFlagAndRestartTheService() {
        AppStore.saveApp(appInfo(self, 1));
        AppStore.setHostPackage("com.host");

        receive("disable_stat", self, null, null);
        assertFalse(PushUtil.isStatEnabled(app));
        // The restart goes to the host's service, not to this app's.
        assertEquals("restart_service", nextServiceCommand("com.host").command);
        assertResult(self, "disable_stat", 0, "false");

        // Disabling again changes nothing, so no restart is started.
        receive("disable_stat", self, null, null);
        assertNoServiceCommand();

        receive("enable_stat", self, null, null);
        assertTrue(PushUtil.isStatEnabled(app));
        assertEquals("restart_service", nextServiceCommand("com.host").command);
        assertResult(self, "enable_stat", 0, "true");
    }
}
