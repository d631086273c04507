/*
 * Plain public-field holder that adds detail fields to the primary and secondary strings inherited
 * from NetHelper.
 */
package com.obretor.util;

public final class NetDetail extends NetHelper {

    public int level;

    public String name;

    public String description;

    public String command;

    public String packageName;

    public int errorCode;

    public String message;

    public String result;

}
