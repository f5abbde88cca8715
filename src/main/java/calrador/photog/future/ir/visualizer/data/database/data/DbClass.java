/*
 * Keeps one SQLite database at schema version 1 with two tables, setting and music. Each inner DAO
 * reaches it through the helper's getWritableDatabase or getReadableDatabase, so both DAOs share
 * the helper's database. getInstance builds the helper lazily from the application context, and
 * the Companion forwards to it. Music rows are found only by the exact triple of name, artist and
 * duration, and the status column is set for all rows at once.
 */
package calrador.photog.future.ir.visualizer.data.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import entity.MusicEntity;
import entity.Setting;

/**
 * The app's local database: the settings table (the chosen language) and the music table (the
 * tracks offered to the lyrics server and whether they were sent). One instance per process,
 * from getInstance.
 */
public final class DbClass extends SQLiteOpenHelper {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Callers going through the Companion field reach the same synchronized getInstance, so
         * both routes share one helper.
         */
        public final DbClass getInstance(Context context) {
            return DbClass.getInstance(context);
        }
    }

    private static DbClass instance;

    private final SettingDao settingDao = new SettingDao();
    private final MusicDao musicDao = new MusicDao();

    private DbClass(Context context) {
        super(context, "visualizer.db", null, 1);
    }

    /**
     * Synchronized, so two first calls at the same moment cannot build two helpers. The
     * application context is kept rather than the caller's, so an activity passed in is not held
     * for the life of the process.
     */
    public static synchronized DbClass getInstance(Context context) {
        if (instance == null) {
            instance = new DbClass(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // setting.id has no AUTOINCREMENT, so its ids come from the caller's Setting objects.
        // Music ids are assigned by the table.
        db.execSQL("CREATE TABLE setting (id INTEGER PRIMARY KEY, key TEXT, value TEXT)");
        db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, artist TEXT, duration INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SettingDao settingDao() {
        return settingDao;
    }

    public MusicDao musicDao() {
        return musicDao;
    }

    public final class SettingDao {
        // A row with the same id is replaced, so each key keeps one value.
        public void insert(Setting setting) {
            ContentValues values = new ContentValues();
            values.put("id", setting.id);
            values.put("key", setting.key);
            values.put("value", setting.value);
            // Replacement goes by primary key only. The key column has no unique constraint, so
            // two rows with different ids can hold the same key.
            getWritableDatabase().insertWithOnConflict("setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public final class MusicDao {
        // The id is given by the table.
        public void insert(MusicEntity music) {
            ContentValues values = new ContentValues();
            values.put("name", music.name);
            values.put("artist", music.artist);
            values.put("duration", music.duration);
            values.put("status", music.status);
            getWritableDatabase().insert("music", null, values);
        }

        public int countTrack(String name, String artist, int duration) {
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM music WHERE name = ? AND artist = ? AND duration = ?",
                    new String[]{name, artist, String.valueOf(duration)})) {
                // COUNT(*) always yields exactly one row, so moveToFirst succeeds and a triple
                // with no match returns 0.
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        }

        /**
         * Returns the first row with this name, artist and duration, or null when there is none.
         */
        public MusicEntity getTrack(String name, String artist, int duration) {
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT id, name, artist, duration, status FROM music WHERE name = ? AND artist = ? AND duration = ? LIMIT 1",
                    new String[]{name, artist, String.valueOf(duration)})) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // The column indexes follow the SELECT list: id, name, artist, duration, status.
                return new MusicEntity(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4));
            }
        }

        public void markAllSent() {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            // There is no where clause, so every row of music gets status 1.
            getWritableDatabase().update("music", values, null, null);
        }
    }
}
