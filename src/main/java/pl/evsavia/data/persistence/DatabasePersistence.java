/*
 * Implements Persistence as one SQLite table of text key/value rows, in a database named after the
 * app package. Every typed put stores String.valueOf of the value, and every typed get parses the
 * stored text back. The default is returned only when the key has no row. Each private helper
 * opens the writable database, does one operation and closes it. All helpers are synchronized on
 * this instance. Writes try an insert first and fall back to an update when the unique key rejects
 * the insert.
 */
package pl.evsavia.data.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Implementation of persistence that fetches data from Database.
 *
 */
public final class DatabasePersistence implements Persistence {

    private static final String DB_FIELD_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " integer primary key autoincrement, ";

	private static final String VALUE = "value";

	private static final String KEY = "key";

	private static final String ID = "_id";

	private static final String DB_TABLE_START_TABLE_DEF = " ( ";

	private static final String DB_TABLE_END_TABLE_DEF = " );";

	private static final String DB_FIELD_TEXT_UNIQUE_NOT_NULL = " text unique not null";

	private static final String DB_FIELD_TEXT = " text ";

	private static final String DB_COMMA = " , ";

	private static final String DB_EQUALS = " = ";

	private static final String DB_TABLE_CREATE_TABLE = "create table ";

	private static final String DB_PERSISTANCE_TABLE = "persistence";

	private static final int DB_VERSION = 1;

	/**
	 * Builds "create table persistence ( _id integer primary key autoincrement, key text unique
	 * not null , value text  );", and the unique key is what makes putObject's insert fail for
	 * existing keys.
	 */
	private static final String PERSISTENCE_CREATE_SQL = DB_TABLE_CREATE_TABLE + DB_PERSISTANCE_TABLE + DB_TABLE_START_TABLE_DEF  
	+ ID + DB_FIELD_INTEGER_PRIMARY_KEY_AUTOINCREMENT
	+ KEY + DB_FIELD_TEXT_UNIQUE_NOT_NULL + DB_COMMA
	+ VALUE + DB_FIELD_TEXT
	+ DB_TABLE_END_TABLE_DEF;

	private final DatabasePersistenceHelper helper;


	public DatabasePersistence(final Context context) {
		// The package name is the database file name and DB_VERSION is its schema version.
		helper = new DatabasePersistenceHelper(context, context.getPackageName(), DB_VERSION);
	}


	@Override
	public void putString(final String key, final String value) {
		// A null value deletes the row, so a later getString returns the caller's default.
		if (value == null) {
			remove(key);
		} else {
			putObject(key, value);
		}
	}

	@Override
	public String getString(final String name, final String defValue) {
		final Object o = getObject(name);
		return o != null ? o.toString() : defValue;
	}

	@Override
	public void putInt(final String name, final int value) {
		putObject(name, String.valueOf(value));
	}

	@Override
	public int getInt(final String name, final int defValue) {
		final Object o = getObject(name);
		// A key must be read with the type it was written with; for example, text "1.5" stored by
		// putFloat makes Integer.parseInt throw NumberFormatException.
		return o != null ? Integer.parseInt(o.toString()) : defValue;
	}

	@Override
	public void putBoolean(final String name, final boolean value) {
		putObject(name, String.valueOf(value));
	}

	@Override
	public boolean getBoolean(final String name, final boolean defValue) {
		final Object o = getObject(name);
		// Boolean.parseBoolean gives true only for "true" in any letter case, and false for any
		// other stored text.
		return o != null ? Boolean.parseBoolean(o.toString()) : defValue;
	}

	@Override
	public void putFloat(final String name, final float value) {
		putObject(name, String.valueOf(value));
	}

	@Override
	public float getFloat(final String name, final float defValue) {
		final Object o = getObject(name);
		return o != null ? Float.parseFloat(o.toString()) : defValue;
	}

	@Override
	public void putLong(final String name, final long value) {
		putObject(name, String.valueOf(value));
	}

	@Override
	public long getLong(final String name, final long defValue) {
		final Object o = getObject(name);
		return o != null ? Long.parseLong(o.toString()) : defValue;
	}

	@Override
	public boolean contains(final String name) {
		return getObject(name) != null;
	}

	@Override
	public boolean remove(final String name) {
		// Returns true only when a row was actually deleted.
		return removeObject(name);

	}

	@Override
	public synchronized void clear() {
		final SQLiteDatabase db = getDatabase();
		// Deletes every row but keeps the table.
		db.delete(DB_PERSISTANCE_TABLE, null, null);
		return;
	}

	private static class DatabasePersistenceHelper extends SQLiteOpenHelper {
		DatabasePersistenceHelper(final Context context, final String databaseName, final int databaseVersion) {
			super(context, databaseName, null, databaseVersion);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL(PERSISTENCE_CREATE_SQL);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		}
	}

	/**
	 * Gets the database.
	 *
	 * @return the database
	 */
	private synchronized SQLiteDatabase getDatabase() {
		// getWritableDatabase opens the database and, on first use, creates it through onCreate.
		return helper.getWritableDatabase();
	}


	/**
	 * save or update Object
	 *
	 * @param key   the key
	 * @param value the value
	 * @return the long
	 */
	private synchronized long putObject(final String key, final String value) {
		final ContentValues cv = new ContentValues();
		cv.put(KEY, key);
		cv.put(VALUE, value);
		long result = -1;
		final SQLiteDatabase db = getDatabase();
		try {
			try {
				// insertOrThrow throws when the key already exists, and the update then overwrites
				// that row. The result is the new row id after an insert, or the number of updated
				// rows, 1, after an update; it is -1 only if neither assignment happens.
				result = db.insertOrThrow(DB_PERSISTANCE_TABLE, null, cv);
			} catch (final SQLException e) {
				result = db.update(DB_PERSISTANCE_TABLE, cv, KEY + DB_EQUALS + "?", new String[] { key });
			}
		} finally {
			// The database is closed after every single operation, so the next call reopens it
			// through getDatabase.
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Fetch <code>String</code> value from data base.
	 *
	 * @param key the key
	 * @return the object
	 */
	private synchronized String getObject(final String key) {
		String result = null;
		final SQLiteDatabase db = getDatabase();
		try {
			// The key is bound as a selection argument, and the unique constraint means at most
			// one row matches.
			final Cursor cur = db.query(DB_PERSISTANCE_TABLE, null, KEY + DB_EQUALS + "?", new String[] { key },
					null, null, null);
			if (cur.moveToFirst()) {
				result = cur.getString(cur.getColumnIndex(VALUE));
			}
			// The cursor is closed before the finally block closes the database.
			cur.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Removes <code>String</code> value from data base.
	 *
	 * @param key the key
	 * @return true, if successful
	 */
	private synchronized boolean removeObject(final String key) {
		boolean removed = false;
		final SQLiteDatabase db = getDatabase();
		try {
			// delete returns the count of removed rows, so a missing key gives 0 and thus false.
			removed = 0 < db.delete(DB_PERSISTANCE_TABLE, KEY + DB_EQUALS + "?", new String[] { key });
		} catch (final SQLException e) {
			removed = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return removed;
	}

}
