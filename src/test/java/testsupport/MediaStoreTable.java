/*
 * Serves a static table that a test fills, as a content provider: each query copies the rows,
 * sorts the copy when a sort order is given, and returns it as a MatrixCursor, ignoring
 * projection, selection and arguments, while insert, update and delete change nothing.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The media store as a test fills it: one table of the columns and rows it sets, sorted as a query
 * asks ("column ASC" or "column DESC"). Register with
 * {@code Robolectric.buildContentProvider(MediaStoreTable.class).create("media")}.
 */
public class MediaStoreTable extends ContentProvider {
    public static String[] columns = {};
    /**
     * Nothing here clears rows, so rows one test adds stay for the next unless it clears them.
     */
    public static final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Sorting a copy keeps the shared rows in the order the test added them.
        List<Object[]> sorted = new ArrayList<>(rows);
        if (sortOrder != null) {
            // The order must be a column and a second word split by one space, or order[1] throws;
            // any word but DESC sorts ascending, so "size DESC" on 3, 9, 1 gives 9, 3, 1.
            String[] order = sortOrder.split(" ");
            int column = Arrays.asList(columns).indexOf(order[0]);
            Comparator<Object[]> byColumn = Comparator.comparing(r -> (Comparable) r[column]);
            sorted.sort(order[1].equals("DESC") ? byColumn.reversed() : byColumn);
        }
        // addRow throws if a row's length differs from the number of columns.
        MatrixCursor cursor = new MatrixCursor(columns);
        sorted.forEach(cursor::addRow);
        return cursor;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
