package com.obretor.push;

import com.obretor.push.packet.Body;

import java.util.Comparator;

/**
 * Orders apps by priority, highest first.
 */
final class HostComparator implements Comparator<Body> {

    HostComparator(PushReceiverImpl receiver) {
    }

    @Override
    public int compare(Body left, Body right) {
        return Integer.compare(((AppInfo) right).priority, ((AppInfo) left).priority);
    }
}
