/*
 * Stores string settings by key in a one-table SQLite database and serves them as a content
 * provider, with static helpers that reach it through the content resolver. SimpleSettings builds
 * the content URI from the provider class and writes through insert, which replaces any row with
 * the same key. It reads with a key=? query, and the typed getters parse the stored text, falling
 * back to a default when nothing is stored. The provider ignores the URI path and sends every call
 * to the same table.
 */
package bratania.android.simpleprovider.simplesettings;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;

/**
 * A provider of key/value settings, kept in the table {@link SimpleSettings} of an SQLite database
 * named by {@link #getDatabaseFileName()}.
 */
public abstract class SimpleSettingsProvider extends SimpleProvider {

    /**
     * This is also the last path segment of the URIs that SimpleSettings builds, since both come
     * from the same simple class name.
     */
    private static final String TABLE = SimpleSettings.class.getSimpleName();

    private SQLiteOpenHelper mOpenHelper;

    /**
     * @return the file name of this provider's database.
     */
    protected abstract String getDatabaseFileName();

    @Override
    public boolean onCreate() {
        // The helper opens or creates the database file only on first access, not here.
        mOpenHelper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // key is the primary key, so each key holds at most one row, and value may be
                // NULL.
                db.execSQL("CREATE TABLE " + TABLE + " (" + SimpleSettings.KEY + " TEXT PRIMARY KEY NOT NULL, "
                        + SimpleSettings.VALUE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // CONFLICT_REPLACE turns an insert of an existing key into a replacement of its row, which
        // is how setValue updates a setting.
        final long id = mOpenHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // A failed insert returns -1 and gives a null URI; otherwise the row id, not the key, is
        // appended to the URI.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every setting.
        return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Reads and writes the settings of a {@link SimpleSettingsProvider} through the content resolver.
     */
    public static class SimpleSettings {
        public static final String KEY = "key";
        public static final String VALUE = "value";

        public static void setValue(@NonNull Context context, @NonNull Class<? extends SimpleSettingsProvider> provider,
                                    @NonNull String key, long value) {
            // Stores the decimal text, e.g. 42 becomes "42", which getLong parses back.
            setValue(context, provider, key, Long.toString(value));
        }

        public static void setValue(@NonNull Context context, @NonNull Class<? extends SimpleSettingsProvider> provider,
                                    @NonNull String key, boolean value) {
            // Stores "true" or "false", which getBoolean reads back.
            setValue(context, provider, key, Boolean.toString(value));
        }

        public static void setValue(@NonNull Context context, @NonNull Class<? extends SimpleSettingsProvider> provider,
                                    @NonNull String key, @Nullable CharSequence value) {
            final ContentValues values = new ContentValues();
            values.put(KEY, key);
            // A null value is stored as SQL NULL, which getValue returns as null, so the typed
            // getters then give their default.
            values.put(VALUE, value == null ? null : value.toString());
            context.getContentResolver().insert(SimpleContract.getContentUri(context, provider, SimpleSettings.class),
                    values);
        }

        /**
         * @return the stored text of {@code key}, or {@code null}.
         */
        @Nullable
        public static String getValue(@NonNull Context context, @NonNull Class<? extends SimpleSettingsProvider> provider,
                                      @NonNull String key) {
            final Cursor cursor = context.getContentResolver().query(
                    SimpleContract.getContentUri(context, provider, SimpleSettings.class),
                    new String[] { VALUE }, KEY + "=?", new String[] { key }, null);
            try {
                // A null cursor or no matching row gives null; the key is bound as an argument,
                // not pasted into the SQL.
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        public static int getInt(@NonNull Context context, @NonNull Class<? extends SimpleSettingsProvider> provider,
                                 @NonNull String key, int defaultValue) {
            final String value = getValue(context, provider, key);
            // Throws NumberFormatException when the text is not an int, e.g. 5000000000 stored by
            // setValue(long).
            return value == null ? defaultValue : Integer.parseInt(value);
        }

        public static long getLong(@NonNull Context context, @NonNull Class<? extends SimpleSettingsProvider> provider,
                                   @NonNull String key, long defaultValue) {
            final String value = getValue(context, provider, key);
            return value == null ? defaultValue : Long.parseLong(value);
        }

        public static boolean getBoolean(@NonNull Context context,
                                         @NonNull Class<? extends SimpleSettingsProvider> provider,
                                         @NonNull String key, boolean defaultValue) {
            final String value = getValue(context, provider, key);
            // Only "true", in any case, parses as true; any other stored text, e.g. "yes", gives
            // false rather than defaultValue.
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }
    }
}
