/*
 * Checks the notification path: a push command makes PushReceiverImpl post a notification, and
 * tapping it routes the saved intent back to the receiver, which opens a URL, the app or a named
 * intent and reports the click. The click action text is spliced raw into the message's "ca"
 * object, so each test picks the behaviour by passing a key.
 */
package com.obretor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.obretor.push.packet.ClickMessage;

import org.json.JSONObject;
import org.junit.Test;

public class PushNotificationTest extends ReceiverTesting {

    private static ClickMessage message(String clickAction) {
        ClickMessage msg = new ClickMessage();
        // The "ns" settings produce the sound default and the flags checked in
        // pushShowsANotification.
        msg.message = "{\"ct\":\"Sale today\",\"tt\":\"Shop\",\"ns\":{\"sd\":true,\"sk\":false,\"rm\":true},"
                + "\"ca\":{" + clickAction + "}}";
        return msg;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the push and taps its notification, as the system would. */
    private void showAndTap(String clickAction) {
        receive("push", self, null, message(clickAction));
        // Takes the first notification, so callers cancel earlier ones before tapping again.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        receive(shadowOf(shown.contentIntent).getSavedIntent());
    }

    @Test
    public void pushShowsANotification() {
        receive("push", self, null, message("\"oa\":true"));

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Shop", shadowOf(shown).getContentTitle());
        assertEquals("Sale today", shadowOf(shown).getContentText());
        // Only the sound default is set, so the vibration and lights defaults stay off.
        assertEquals(Notification.DEFAULT_SOUND, shown.defaults);
        assertTrue((shown.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void suspendedAppShowsNothing() {
        AppStore.saveApp(appInfo(self, 1));
        AppStore.suspendPush(self);
        receive("push", self, null, message("\"oa\":true"));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void tapOpensTheUrlReportsTheClickAndTellsTheHost() throws Exception {
        // A host is set so that the click is also reported to its service.
        AppStore.setHostPackage("com.host");
        showAndTap("\"ul\":\"https://shop.example/sale\"");

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop.example/sale"), opened.getData());

        // The click broadcast is the last one recorded; its message is expanded, so "ct" is
        // reported as content and "ul" as click_action.open_url.
        Intent click = broadcasts().get(broadcasts().size() - 1);
        assertEquals("com.obretor.action.notification.CLICK", click.getAction());
        assertEquals(self, click.getPackage());
        JSONObject reported = new JSONObject(click.getStringExtra("com.obretor.MESSAGE"));
        assertEquals("Sale today", reported.getString("content"));
        assertEquals("https://shop.example/sale", reported.getJSONObject("click_action").getString("open_url"));

        PushCommand sent = nextServiceCommand("com.host");
        assertEquals("click", sent.command);
        assertTrue(((ClickMessage) sent.body).message.contains("Sale today"));
    }

    @Test
    public void tapOpensTheAppOrTheIntentTheMessageNames() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName(self, self + ".MainActivity");
        // A launcher activity must exist, or opening the app finds nothing to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        showAndTap("\"oa\":true");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        // Clearing keeps showAndTap's get(0) on the new notification.
        notifications().cancelAll();
        // An intent URI is parsed and started as it is, here with just an action.
        showAndTap("\"it\":\"intent:#Intent;action=com.shop.SALE;end\"");
        assertEquals("com.shop.SALE", shadowOf(app).getNextStartedActivity().getAction());

        notifications().cancelAll();
        // An empty click action opens nothing.
        showAndTap("");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
