/*
 * Combines two IPushProvider implementations behind one provider interface, calling them in a
 * fixed order: LocalPushProvider first, then ProviderProxy. Lifecycle calls go to every delegate.
 * Data calls stop at the first delegate that reports a result, so the local provider wins whenever
 * both could answer.
 */
package com.obretor.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.plugin.IPushProvider;
import com.obretor.provider.ProviderProxy;

import java.util.ArrayList;
import java.util.List;

public class PushProviderImpl implements IPushProvider {

    /**
     * Set once in the constructor; its order decides which delegate gets the first chance to
     * answer.
     */
    private List<IPushProvider> providers;

    public PushProviderImpl() {
        providers = new ArrayList<IPushProvider>();
        providers.add(new LocalPushProvider());
        providers.add(new ProviderProxy());
    }

    @Override
    public void init(Context context) {
        for (IPushProvider provider : providers) {
            provider.init(context);
        }
    }

    @Override
    public boolean onCreate() {
        for (IPushProvider provider : providers) {
            provider.onCreate();
        }
        // Delegate results are ignored, so creation always reports success even if a delegate
        // returns false.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        for (IPushProvider provider : providers) {
            Cursor cursor = provider.query(uri, projection, selection, selectionArgs, sortOrder);
            // A null cursor means the delegate does not handle this URI; null is returned only
            // when no delegate answers.
            if (cursor != null) {
                return cursor;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        for (IPushProvider provider : providers) {
            String mediaType = provider.getType(uri);
            if (mediaType != null) {
                return mediaType;
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for (IPushProvider provider : providers) {
            Uri insert = provider.insert(uri, values);
            if (insert != null) {
                return insert;
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        for (IPushProvider provider : providers) {
            int delete = provider.delete(uri, selection, selectionArgs);
            // Zero counts as not handled, so a delegate that matched no rows passes the call on;
            // for example, local deleting 0 rows and the proxy deleting 3 returns 3.
            if (delete != 0) {
                return delete;
            }
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (IPushProvider provider : providers) {
            int update = provider.update(uri, values, selection, selectionArgs);
            if (update != 0) {
                return update;
            }
        }
        return 0;
    }
}
