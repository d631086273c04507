/*
 * Implements the push provider interface by forwarding each call, through PushUtil's reflection
 * helpers, to a plugin provider that is created on first use from a class name. init must run
 * first, because it stores the Context that every later call uses to load the plugin. When the
 * plugin cannot be instantiated, each method returns a neutral value (false, null or 0) instead of
 * forwarding. Because target stays null in that case, the load is retried on the next call.
 */
package com.obretor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.message.PushUtil;
import com.obretor.plugin.IPushProvider;

/**
 * 通过反射把调用转发给统计插件的Provider
 */
public final class ProviderProxy implements IPushProvider {

    /**
     * Plugin instance, created lazily by loadTarget and then reused for every forwarded call.
     */
    private Object target;

    private Context context;

    /**
     * Synchronized so that concurrent first calls create a single plugin instance. A null result
     * is not cached, so each call tries again until one load succeeds.
     */
    private synchronized Object loadTarget(final Context context) {
        if (target == null) {
            target = PushUtil.newPluginInstance(context, "com.obretor.stat.api.StatProvider");
        }
        return target;
    }

    private boolean isAvailable(final Context context) {
        return loadTarget(context) != null;
    }

    /**
     * @see IPushProvider#init(Context)
     */
    @Override
    public final void init(final Context context) {
        // Saved for the other methods, which take no Context but need one to load the plugin.
        this.context = context;
        if (isAvailable(context)) {
            // Parameter types are passed explicitly instead of being derived from the arguments,
            // since an argument may be null and a null has no class to look a method up by.
            Class<?> params[] = new Class[] {
                    Context.class
            };
            Object args[] = new Object[] {
                    context
            };
            PushUtil.invokeMethod(loadTarget(context), "init", params, args);
        }
    }

    /**
     * @see IPushProvider#onCreate()
     */
    @Override
    public final boolean onCreate() {
        if (!isAvailable(context)) {
            return false;
        }
        // The reflective result is cast to the return type of the matching provider method; every
        // forwarder below follows this same check, build and invoke pattern.
        return (Boolean) PushUtil.invokeMethod(loadTarget(context), "onCreate", null, null);
    }

    /**
     * @see IPushProvider#query(Uri, String[], String, String[], String)
     */
    @Override
    public final Cursor query(final Uri uri,
            final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // Without the plugin there is no cursor to return, so callers must handle null.
        if (!isAvailable(context)) {
            return null;
        }
        Class<?> params[] = new Class[] {
                Uri.class, String[].class, String.class, String[].class, String.class
        };
        Object args[] = new Object[] {
                uri, projection, selection, selectionArgs, sortOrder
        };
        return (Cursor) PushUtil.invokeMethod(loadTarget(context), "query", params, args);
    }

    /**
     * @see IPushProvider#getType(Uri)
     */
    @Override
    public final String getType(final Uri uri) {
        if (!isAvailable(context)) {
            return null;
        }
        Class<?> params[] = new Class[] {
            Uri.class
        };
        Object args[] = new Object[] {
            uri
        };
        return (String) PushUtil.invokeMethod(loadTarget(context), "getType", params, args);
    }

    /**
     * @see IPushProvider#insert(Uri, ContentValues)
     */
    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        if (!isAvailable(context)) {
            return null;
        }
        Class<?> params[] = new Class[] {
                Uri.class, ContentValues.class
        };
        Object args[] = new Object[] {
                uri, values
        };
        return (Uri) PushUtil.invokeMethod(loadTarget(context), "insert", params, args);
    }

    /**
     * @see IPushProvider#delete(Uri, String, String[])
     */
    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // delete and update report 0 affected rows when no plugin is available.
        if (!isAvailable(context)) {
            return 0;
        }
        Class<?> params[] = new Class[] {
                Uri.class, String.class, String[].class
        };
        Object args[] = new Object[] {
                uri, selection, selectionArgs
        };
        return (Integer) PushUtil.invokeMethod(loadTarget(context), "delete", params, args);
    }

    /**
     * @see IPushProvider#update(Uri, ContentValues, String, String[])
     */
    @Override
    public final int update(final Uri uri,
            final ContentValues values, final String selection, final String[] selectionArgs) {
        if (!isAvailable(context)) {
            return 0;
        }
        Class<?> params[] = new Class[] {
                Uri.class, ContentValues.class, String.class, String[].class
        };
        Object args[] = new Object[] {
                uri, values, selection, selectionArgs
        };
        return (Integer) PushUtil.invokeMethod(loadTarget(context), "update", params, args);
    }

}
