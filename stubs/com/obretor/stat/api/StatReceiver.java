/*
 * Stand-in for the stat plug-in's receiver, which is not part of this code: PushUtil.dispatchReceive
 * reaches it by reflection. It keeps every intent it is given.
 */
package com.obretor.stat.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class StatReceiver {

    public static final List<Intent> RECEIVED = new ArrayList<>();

    public void onReceive(Context context, Intent intent) {
        RECEIVED.add(intent);
    }
}
