package com.obretor.util;

public final class NetDetail extends NetHelper {

    public int level;

    public String name;

    public String description;

}
