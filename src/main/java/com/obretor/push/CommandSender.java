package com.obretor.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obretor.message.PushUtil;

/**
 * Sends commands to the push service of an app, or to its receiver.
 */
public final class CommandSender {

    /**
     * The shell's push service in every app.
     */
    public static final String SERVICE_CLASS = "com.obretor.push.PushService";

    private CommandSender() {
    }

    public static void sendCommandTo(Context context, PushCommand cmd, String packageName) {
        if (packageName == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, SERVICE_CLASS));
        intent.putExtra("com.obretor.PAYLOAD", cmd.toJson());
        try {
            context.startService(intent);
        } catch (Exception e) {
            PushUtil.logException(e);
        }
    }

    public static void sendCommand(Context context, PushCommand cmd) {
        sendCommandTo(context, cmd, AppStore.getHostPackage());
    }

    public static void startService(Context context, String command) {
        sendCommandTo(context, named(context, command), context.getPackageName());
    }

    public static void sendToService(Context context, String command) {
        sendCommand(context, named(context, command));
    }

    private static PushCommand named(Context context, String command) {
        PushCommand cmd = new PushCommand();
        cmd.command = command;
        cmd.packageName = context.getPackageName();
        return cmd;
    }

    /**
     * Broadcasts the command to the receiver of the package.
     */
    public static void startServiceAt(Context context, PushCommand cmd, String packageName) {
        if (packageName == null) {
            return;
        }
        Intent intent = new Intent("com.obretor.action.BROADCAST");
        intent.setPackage(packageName);
        intent.putExtra("com.obretor.PAYLOAD", cmd.toJson());
        context.sendBroadcast(intent);
    }
}
