/*
 * Uses a named local server socket as a cross-process lock: only one holder can bind the name at a
 * time, and release closes the socket so the name can be bound again.
 */
package com.obretor.util;

import android.net.LocalServerSocket;

import java.io.IOException;

import com.obretor.message.PushUtil;

/**
 * 进程锁
 */
public final class SocketLock {

    private LocalServerSocket socket;

    public final boolean tryAcquire() {
        // A lock this object already holds is reported as acquired without binding again.
        if (socket == null) {
            String key = PushUtil.md5Hex("com.obretor.ServerSocket");
            try {
                // Binding throws an IOException when another socket already holds the name, and
                // that is reported as not acquired.
                socket = new LocalServerSocket(key);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public final void release() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                PushUtil.logException(e);
            }
        }
        // Clearing the field lets a later tryAcquire bind afresh, even after a failed close.
        socket = null;
    }

}
