/*
 * Gives a typed view over a key-value Persistence store plus an ORMLite ratings table. Each
 * setting, such as credentials, refresh interval, tokens or the selected menu, lives under a fixed
 * string key. Its default is returned when the key was never stored. The ratings list goes through
 * DbHelper's DAO. setPersistence and setRatingsDbHelper must both be called before use, since the
 * accessors dereference those fields directly. Read news ids are kept as one JSON array string
 * that is rewritten whole on every change.
 */
package pl.evsavia.data.persistence;

import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

import pl.evsavia.data.Rating;
import pl.evsavia.ui.phone.MainPhoneView;

public final class BiznesPersistence  {
	
	private Persistence persistence;
	private DbHelper ratingsDbHelper;

	/**
	 * Gets the persistence.
	 *
	 * @return the persistence
	 */
	public Persistence getPersistence(){
		return persistence;
	}
	/**
	 * Sets the persistence.
	 *
	 * @param persistence the new persistence
	 */
	public void setPersistence(Persistence persistence){
		this.persistence = persistence;
	}
	
	public void setRatingsDbHelper(DbHelper dbHelper) {
		this.ratingsDbHelper = dbHelper;
		
	}

	public int getLocalRealtimeMode() {
		// -1 means never stored; otherwise 1 stands for realtime on and 0 for off.
		return persistence.getInt("realtime", -1);
	}

	public void setLocalRealtimeMode(boolean realtime) {
		persistence.putInt("realtime", realtime ? 1:0);
	}

	public String getUserEmail() {
		return persistence.getString("user_email", null);
	}

	public void setUserEmail(String email) {
		persistence.putString("user_email", email);
	}

	public String getUserPassword() {
		// The password is kept under the "app_code" key, which setUserPassword writes.
		return persistence.getString("app_code", null);
	}

	public void setRatingsAutoRefreshInterval(int ratingRefresh) {
		persistence.putInt("rating_refresh", ratingRefresh);
	
	}
	
	public int getRatingsAutoRefreshInterval(){
		// 1 is returned when no interval was ever stored.
		return persistence.getInt("rating_refresh", 1);
	}

	public void setUserPassword(String password) {
		persistence.putString("app_code", password);
	}

	public String getLoggedUserId() {
		return persistence.getString("user_id", null);
	}

	public void setLoggedUserId(String userId) {
		persistence.putString("user_id", userId);
	}

	public long getRatingsListUpdateTime(){
		// 0 is returned when no update time was ever stored.
		return persistence.getLong("ratings_update_time", 0L);
	}

	public void setRatingsListUpdateTime(long millis) {
		persistence.putLong("ratings_update_time", millis);
	}

	public String getC2dmToken() {
		return persistence.getString("c2dm_token", null);
	}

	public void setC2dmToken( String token){
		persistence.putString("c2dm_token", token);
	}

	public long getC2dmTokenNextUpdateInterval() {
		// -1 is returned when no interval was ever stored.
		return persistence.getLong("C2dmTokenNextUpdateInverval", -1);
	}
	public void setC2dmTokenNextUpdateInterval(long interval) {
		persistence.putLong("C2dmTokenNextUpdateInverval", interval);
	}

	public void setMenuButtonPressed(MainPhoneView.MenuType menu) {
		Log.d("DDD","MENU "+menu);
		// The enum's ordinal is stored, so reordering MenuType constants changes which menu an
		// existing stored value means.
		persistence.putInt("MenuItem",menu.ordinal());
	}

	public MainPhoneView.MenuType getMenuButtonPressed(){
		// When nothing was stored, ordinal 0, the first MenuType constant, is returned.
		return MainPhoneView.MenuType.values()[persistence.getInt("MenuItem", 0)];
	}
	
	public List<Integer> getReadNewsIds() {
		String json = persistence.getString("read_news_ids", null);
 		List<Integer> ids = null;
		// A missing key and unparsable JSON both give an empty list, and entries that are not ints
		// are skipped, so "[3,\"x\",5]" yields [3, 5].
		if (json == null) {
			ids = new ArrayList<Integer>();
		}else {
			JSONArray array;
			try {
				array = new JSONArray(json);
			} catch (JSONException e) {
				ids = new ArrayList<Integer>();
				return ids;
			}
			ids = new ArrayList<Integer>(array.length());
			for (int x=0; x < array.length() ; x++) {
				try {
					int id = array.getInt(x);
					ids.add(id);
				} catch (JSONException e) {
				}
			}
		}
		return ids;
	}
	
	public void setReadNewsIds(List<Integer> ids) {
		JSONArray array = new JSONArray(ids);
		persistence.putString("read_news_ids", array.toString());
	}
	
	public void markNewsAsRead(int id, boolean read) {
		List<Integer> readNewsIds = getReadNewsIds();
		// An id is appended only if it is marked read and not yet present, and removed only if it
		// is marked unread and present; otherwise nothing is written.
		if (read && !readNewsIds.contains(id)) {
			readNewsIds.add(id);
			setReadNewsIds(readNewsIds);
		} else if (!read && readNewsIds.contains(id)){
			// Integer.valueOf selects remove(Object) rather than remove(int index), which would
			// drop the element at position id.
			readNewsIds.remove(Integer.valueOf(id));
			setReadNewsIds(readNewsIds);
		}
	}
	
	public List<Rating> getRatingsList() throws SQLException {
		// The category of each returned Rating carries only its id, as rebuilt by
		// RatingDaoItem.toRating.
		List<RatingDaoItem> daoList = ratingsDbHelper.getRatingsDao().queryForAll();
		List<Rating> ratings = new ArrayList<Rating>();
		for (RatingDaoItem item : daoList) {
			Rating rating = RatingDaoItem.toRating(item);
			ratings.add(rating);
		}
		return ratings;
	}

	public void setRatingsList(final List<Rating> ratingsList) throws SQLException {
		// The table is cleared before and outside the batch, so if the batch fails the earlier
		// rows are already gone.
		ratingsDbHelper.clearTable(RatingDaoItem.class);
		
		try {
			ratingsDbHelper.getRatingsDao().callBatchTasks(new Callable<String>() {
			    public String call() throws Exception {
			    	for (int i=0 ; i<ratingsList.size() ; i++) {
						Rating rating = ratingsList.get(i);
						// The list index becomes the row's primary key, so rows get ids 0 to n-1
						// in list order.
						RatingDaoItem item = RatingDaoItem.fromRating(rating, i);
						ratingsDbHelper.getRatingsDao().create(item);
			    	}
			      return "None";
			    }
			  });
		} catch (Exception e) {
			// Any failure inside the batch, checked or not, reaches callers as
			// java.sql.SQLException.
			throw new SQLException("callBatchTasks failed", e);
		}
		
	}
	
	public void setRatingsDate(String date){
		persistence.putString("ratings_date", date);
	}

	public String getRatingsDate(){
		return persistence.getString("ratings_date", null);
	}

}
