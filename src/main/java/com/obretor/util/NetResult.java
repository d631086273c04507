package com.obretor.util;

public final class NetResult extends NetHelper {

    public String label;

}
