/*
 * Stand-in for the SDK's shell provider in an app (the host program, not part of this code): registered
 * at PushCallbackImpl.getAuthority, it hands each call to the plug-in's provider.
 */
package com.obretor.shell;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.plugin.IPushProvider;
import com.obretor.push.PushProviderImpl;

public class ShellProvider extends ContentProvider {

    private final IPushProvider plugin = new PushProviderImpl();

    @Override
    public boolean onCreate() {
        plugin.init(getContext());
        return plugin.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return plugin.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return plugin.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return plugin.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return plugin.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return plugin.update(uri, values, selection, selectionArgs);
    }
}
