/*
 * Stand-in for android.net.LocalServerSocket, which Robolectric lacks: a Robolectric shadow that holds
 * each bound name in one device-wide set until the socket is closed.
 */
package com.obretor.testing;

import android.net.LocalServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    private static final Set<String> BOUND = new HashSet<>();

    private String name;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        synchronized (BOUND) {
            if (!BOUND.add(name)) {
                throw new IOException("Address already in use: " + name);
            }
        }
        this.name = name;
    }

    @Implementation
    protected void close() {
        synchronized (BOUND) {
            BOUND.remove(name);
        }
    }
}
