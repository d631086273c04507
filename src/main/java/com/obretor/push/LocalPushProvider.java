package com.obretor.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.plugin.IPushProvider;

/**
 * Serves content://&lt;authority&gt;/json: an update whose selection is the service data JSON
 * replaces AppStore's service data. Everything else is left to the next provider.
 */
final class LocalPushProvider implements IPushProvider {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        AppStore.init(context);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private boolean isServiceData(Uri uri) {
        return PushCallbackImpl.getAuthority(context).equals(uri.getAuthority())
                && "/json".equals(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isServiceData(uri) && selection != null && AppStore.setServiceData(selection)) {
            return 1;
        }
        return 0;
    }
}
