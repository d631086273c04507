/*
 * Drives the shell end to end the way an app would: the receiver and provider are registered by
 * hand, each command goes out as a broadcast, and the services, result broadcasts and
 * notifications that follow are printed instead of asserted. The helper command works only after
 * run() has set app and registered the receiver; otherwise the broadcast reaches nothing.
 */
package com.obretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obretor.push.AppInfo;
import com.obretor.push.PushCallbackImpl;
import com.obretor.push.PushCommand;
import com.obretor.push.packet.Body;
import com.obretor.push.packet.ClickMessage;
import com.obretor.shell.ShellProvider;
import com.obretor.shell.ShellReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: an app's shell (receiver and provider) loads the plug-in under Robolectric; the app
 * registers, tries a few commands, and what came back is printed.
 * Run: mvn -q test -Dtest=ShellExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    private Application app;

    /**
     * Sends one command and prints its effects; draining the started services and clearing the
     * broadcasts at the end keeps each command's output apart from the next.
     */
    private void command(String command, String param, Body body) {
        PushCommand cmd = new PushCommand();
        cmd.command = command;
        cmd.packageName = app.getPackageName();
        cmd.param = param;
        cmd.body = body;
        System.out.println("> " + cmd.toJson());
        // setPackage limits delivery to this app's own receiver.
        app.sendBroadcast(new Intent("com.obretor.action.BROADCAST").setPackage(app.getPackageName())
                .putExtra("com.obretor.PAYLOAD", cmd.toJson()));
        // Robolectric delivers the broadcast on the main looper, so the looper must be idled
        // before anything can be observed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent = shadowOf(app).getNextStartedService(); sent != null;
                sent = shadowOf(app).getNextStartedService()) {
            System.out.println("  service " + sent.getComponent().flattenToShortString() + " "
                    + sent.getStringExtra("com.obretor.PAYLOAD"));
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The command broadcast itself is recorded too, so it is skipped here.
            if (!sent.getAction().equals("com.obretor.action.BROADCAST")) {
                System.out.println("  broadcast " + sent.getAction() + " to " + sent.getPackage() + " "
                        + (sent.hasExtra("command") ? sent.getStringExtra("command") + " error "
                        + sent.getIntExtra("errorCode", 0) + " " + sent.getStringExtra("message") + " result "
                        + sent.getStringExtra("result") : ""));
            }
        }
        shadowOf(app).clearBroadcastIntents();
    }

    @Test
    public void run() {
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new ShellReceiver(), new IntentFilter("com.obretor.action.BROADCAST"));
        // The provider sits at the authority PushCallbackImpl derives for this app, so the
        // plug-in's provider calls reach it.
        Robolectric.setupContentProvider(ShellProvider.class, PushCallbackImpl.getAuthority(app));

        AppInfo info = new AppInfo();
        info.packageName = app.getPackageName();
        info.appKey = "example-key";
        info.priority = 1;
        // Register comes first; the tests show that later app commands answer error 4 while the
        // app is unknown.
        command("register", null, info);
        command("is_suspended", null, null);
        command("suspend_push", null, null);
        command("is_suspended", null, null);
        command("resume_push", null, null);
        command("list_tag", null, null);
        // The param is a JSON array of tag ids.
        command("add_tag", "[1]", null);
        command("disable_stat", null, null);

        ClickMessage push = new ClickMessage();
        // As the tests show, "ct" becomes the notification text, "tt" its title, and "oa" opens
        // the app on tap.
        push.message = "{\"ct\":\"Hello from the example\",\"tt\":\"Example\",\"ns\":{\"sd\":true},\"ca\":{\"oa\":true}}";
        command("push", null, push);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            System.out.println("  notification \"" + shadowOf(shown).getContentTitle() + "\": "
                    + shadowOf(shown).getContentText());
        }
    }
}
