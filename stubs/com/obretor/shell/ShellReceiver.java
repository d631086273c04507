/*
 * Stand-in for the SDK's shell receiver in an app (the host program, not part of this code): it hands
 * each intent to the plug-in's receiver.
 */
package com.obretor.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obretor.plugin.IPushReceiver;
import com.obretor.push.PushReceiverImpl;

public class ShellReceiver extends BroadcastReceiver {

    private final IPushReceiver plugin = new PushReceiverImpl();

    @Override
    public void onReceive(Context context, Intent intent) {
        plugin.onReceive(context, intent);
    }
}
