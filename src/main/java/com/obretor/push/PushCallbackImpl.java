package com.obretor.push;

import android.content.Context;

public final class PushCallbackImpl {

    private PushCallbackImpl() {
    }

    /**
     * The authority of the app's push provider.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".obretor.push.provider";
    }
}
