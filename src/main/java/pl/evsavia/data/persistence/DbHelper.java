/*
 * Serves as an ORMLite open helper for a database holding the RatingDaoItem table. It creates the
 * table on first open and drops and recreates it on a version change, so an upgrade discards
 * stored ratings. The ratings DAO is built lazily and cached. close clears the cache so the next
 * getRatingsDao builds a fresh DAO. Table creation and upgrade failures are only logged.
 */
package pl.evsavia.data.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME    = "biznespl.db";
    /**
     * Raising this number triggers onUpgrade, which drops the ratings table with all its rows.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<RatingDaoItem, Integer> ratingsDao      = null;

    public DbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, RatingDaoItem.class);
        } catch (SQLException e) {
        	 // The failure is logged and not rethrown, so opening continues without the table.
        	 Log.e("Biznes.pl", e.getMessage(), e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion,
            final int newVersion) {
        try {
            // The true flag ignores errors, so a missing table does not stop the recreate.
            TableUtils.dropTable(connectionSource, RatingDaoItem.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
       	 Log.e("Biznes.pl", e.getMessage(), e);
        }
    }

    public Dao<RatingDaoItem, Integer> getRatingsDao() throws SQLException {
        if (ratingsDao == null) {
            ratingsDao = getDao(RatingDaoItem.class);
        }
        return ratingsDao;
    }

	public void clearTable(Class<?> clazz) throws SQLException {
		// Removes all rows of the table mapped to clazz, keeping the table itself.
		TableUtils.clearTable(getConnectionSource(), clazz);
    	 
	}

	@Override
	public void close() {
		super.close();
		// The cached DAO belongs to the closed connection, so it is dropped and getRatingsDao
		// builds a new one next time.
		ratingsDao = null;
	}

}
