/*
 * Stand-in for the stat plug-in's provider, which is not part of this code: ProviderProxy reaches it
 * by reflection. It keeps in memory the rows it is given, one table for each URI, and gives them back.
 */
package com.obretor.stat.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatProvider {

    private final Map<Uri, List<ContentValues>> tables = new HashMap<>();

    public void init(Context context) {
    }

    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri, key -> new ArrayList<>());
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = table(uri);
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.obretor.stat." + uri.getLastPathSegment();
    }

    public Uri insert(Uri uri, ContentValues values) {
        table(uri).add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, table(uri).size());
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (ContentValues row : table(uri)) {
            row.putAll(values);
        }
        return table(uri).size();
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> removed = tables.remove(uri);
        return removed == null ? 0 : removed.size();
    }
}
