/*
 * Base for the receiver tests: before each test it takes the Robolectric application, its package
 * name and a freshly initialised AppStore, then feeds commands or raw intents to PushReceiverImpl
 * and inspects the services started and the broadcasts sent.
 */
package com.obretor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.obretor.push.packet.Body;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the receiver tests share: the shell's call of PushReceiverImpl and what it sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReceiverTesting {

    protected Application app;

    protected String self;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        self = app.getPackageName();
        AppStore.init(app);
    }

    protected void receive(Intent intent) {
        // A new receiver on each call, so no receiver state carries over between calls.
        new PushReceiverImpl().onReceive(app, intent);
    }

    protected void receive(String command, String packageName, String param, Body body) {
        PushCommand cmd = new PushCommand();
        cmd.command = command;
        cmd.packageName = packageName;
        cmd.param = param;
        cmd.body = body;
        // Unlike ShellExample, the intent is handed to the receiver directly rather than
        // broadcast, so no looper idling is needed.
        receive(new Intent("com.obretor.action.BROADCAST").putExtra("com.obretor.PAYLOAD", cmd.toJson()));
    }

    /** The next command started at the push service of the package. */
    protected PushCommand nextServiceCommand(String packageName) {
        // Consumes the intent, so each call returns the next one; when none was started, the null
        // intent fails the test.
        Intent intent = shadowOf(app).getNextStartedService();
        // The command must target the named package's service class, for example the host's rather
        // than this app's.
        assertEquals(new ComponentName(packageName, CommandSender.SERVICE_CLASS), intent.getComponent());
        PushCommand cmd = new PushCommand();
        cmd.parse(intent.getStringExtra("com.obretor.PAYLOAD"));
        return cmd;
    }

    protected void assertNoServiceCommand() {
        assertNull(shadowOf(app).getNextStartedService());
    }

    protected List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    /** Checks the last result broadcast: its package, command, error code and result. */
    protected void assertResult(String packageName, String command, int errorCode, String result) {
        Intent intent = broadcasts().get(broadcasts().size() - 1);
        assertEquals("com.obretor.action.RESULT", intent.getAction());
        assertEquals(packageName, intent.getPackage());
        assertEquals(command, intent.getStringExtra("command"));
        // The default of -1 keeps a missing errorCode from passing as success 0.
        assertEquals(errorCode, intent.getIntExtra("errorCode", -1));
        assertEquals(result, intent.getStringExtra("result"));
    }

    protected static AppInfo appInfo(String packageName, int priority) {
        AppInfo info = new AppInfo();
        info.packageName = packageName;
        // For example, "com.other" gets the key "key-com.other".
        info.appKey = "key-" + packageName;
        info.priority = priority;
        return info;
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes the package manager know the package, which the host checks rely on, as
        // registerForgetsAHostNoLongerInstalled shows.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
