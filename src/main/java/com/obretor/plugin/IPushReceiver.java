package com.obretor.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * What the shell's BroadcastReceiver calls for each intent it receives.
 */
public interface IPushReceiver {

    void onReceive(Context context, Intent intent);
}
