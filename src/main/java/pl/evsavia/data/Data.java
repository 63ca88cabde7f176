/*
 * Wraps the HTTP, JSON-RPC, JSON and XML back ends in blocking static calls that turn server
 * replies into model objects, link them to the parent objects passed in, and sort them for
 * display. All calls share the static API clients and parsers, a persistence layer holding the
 * user id, e-mail, password, ratings cache, read-news ids and local settings, and a C2DM helper.
 * init(Application) must run before anything that touches the database or push, and loginUser must
 * succeed before calls that go through getLoggedUser, which throws otherwise. Network methods
 * refuse to run on the main thread. Most JSON-RPC failures go to
 * tryRefreshUserIdIfExceptionCausedByInvalidUserId, which logs in again with the stored
 * credentials and, if the server returns a different user id, reruns the same method with that id.
 */
package pl.evsavia.data;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import pl.evsavia.data.c2dm.C2DM;
import pl.evsavia.data.json.BiznesJsonHttpApi;
import pl.evsavia.data.json.BiznesJsonParser;
import pl.evsavia.data.json.BiznesJsonRpcApi;
import pl.evsavia.data.persistence.BiznesPersistence;
import pl.evsavia.data.persistence.DatabasePersistence;
import pl.evsavia.data.persistence.DbHelper;
import pl.evsavia.data.xml.BiznesXmlParser;
import pl.polidea.jsonrpc.JsonRpcException;

/**
 * Static class for all Biznes-related data queries. Uses persistence layer for caching and 
 * storing user credentials. All methods are synchronous, no network operations may be run in UI thread
 * (will throw {@linkplain DataException}).
 * 
 */
public final class Data {

	/**
	 * Stateless-looking helpers are held as single static instances shared by every method; none
	 * of the methods shown synchronize around them.
	 */
	private static BiznesJsonHttpApi httpApi = new BiznesJsonHttpApi();
	private static BiznesJsonRpcApi jsonRpc = new BiznesJsonRpcApi(false, true);
	private static BiznesJsonParser jsonParser = new BiznesJsonParser();
	private static BiznesXmlParser xmlParser = new BiznesXmlParser();
	
	/**
	 * Created eagerly so getPersistence never returns null, but its database backends are attached
	 * only by init, so persistence-backed calls made before init work without them.
	 */
	private static BiznesPersistence persistence = new BiznesPersistence();
	
	/**
	 * Stays null until init runs; loginUser checks for null, while testPush dereferences it
	 * directly and so needs init first.
	 */
	private static C2DM c2dm;
	
	private Data() {
	}
	
	/**
	 * The DatabasePersistence and the ratings DbHelper are separate objects over the same
	 * Application context; calling init again replaces both and creates a new C2DM helper.
	 */
	public static void init(Application application) {
		DatabasePersistence databasePersistence = new DatabasePersistence(application);
		persistence.setPersistence(databasePersistence);
		DbHelper dbHelper = new DbHelper(application);
		persistence.setRatingsDbHelper(dbHelper);
		c2dm = new C2DM(application);
	}

	
	public static BiznesPersistence getPersistence() {
		return persistence;
	}
	
	/**
	 * Orders ratings alphabetically by short name ignoring case, so "abc" and "ABD" sort as a,
	 * then b; sorting happens in place on the caller's list.
	 */
	private static void sortRatings(List<Rating> ratings) {
		Collections.sort(ratings, new Comparator<Rating>() {
			@Override
			public int compare(Rating lhs, Rating rhs) {
				return lhs.shortName.compareToIgnoreCase(rhs.shortName);
			}
		});
	}

	/**
	 * Newest first: the arguments are swapped (rhs before lhs), so a later transactionDate
	 * compares as smaller and moves to the front.
	 */
	private static void sortTransactions(List<Transaction> transactions) {
		Collections.sort(transactions, new Comparator<Transaction>() {
			@Override
			public int compare(Transaction lhs, Transaction rhs) {
				return rhs.transactionDate.compareTo(lhs.transactionDate);
			}
		});
	}

	/**
	 * Same newest-first ordering as sortTransactions, applied to game transactions.
	 */
	private static void sortGameTransactions(List<GameTransaction> transactions) {
		Collections.sort(transactions, new Comparator<GameTransaction>() {
			@Override
			public int compare(GameTransaction lhs, GameTransaction rhs) {
				return rhs.transactionDate.compareTo(lhs.transactionDate);
			}
		});
	}

    /**
     * Newest-first by date, again by comparing rhs to lhs.
     */
    private static void sortRatingNews(List<RatingNews> news) {
    	Collections.sort(news, new Comparator<RatingNews>() {
			@Override
			public int compare(RatingNews lhs, RatingNews rhs) {
				return rhs.date.compareTo(lhs.date);
			}
		});
    }
	
    /**
     * Newest-first ordering for news items, used by both getNewsForCategory overloads unless the
     * category keeps server order.
     */
    private static void sortNews(List<News> news) {
    	Collections.sort(news, new Comparator<News>() {
			@Override
			public int compare(News lhs, News rhs) {
				return rhs.date.compareTo(lhs.date);
			}
		});
    }
    
    /**
     * Compares the current thread with the main Looper's thread; every network-facing method calls
     * this first, and getLoggedUser calls it too, so methods that skip it still fail on the UI
     * thread once they look up the user.
     */
    private static void throwIfOnUIThread() throws DataException {
    	if(Thread.currentThread() == Looper.getMainLooper().getThread())
			throw new DataException("Data fetch run on UI thread!");
    }
    
    /**
     * JsonRPC API functions required re-login after some period of time. This method checks if network error was caused 
     * by expiring user credentials and logs user in (persisting credentials in persistence layer).
     * @param e
     * @return true if user had been logged in
     */
	private static boolean tryRefreshUserIdIfExceptionCausedByInvalidUserId(JsonRpcException e) {
		// Stays false unless a new id was actually stored, so callers that retry on true rerun at
		// most once per changed id; if the fresh login returns the same id, the caller throws the
		// original error instead of looping.
		boolean refreshed = false;
		
		// The exception is wrapped only to read the server error number that DataException
		// extracts from it.
		DataException dex = new DataException(e);
		int errorNumber = dex.getErrorNumber();
		if(errorNumber == DataException.ERROR_INVALID_CREDENTIALS) {
			try
			{
				String email = persistence.getUserEmail();
				String password = persistence.getUserPassword();
				// A blocking HTTP login with the persisted credentials; if these were cleared by
				// logoutUser, the login fails and the JSON or RPC exception is swallowed, leaving
				// refreshed false.
				JSONObject obj = httpApi.login(email, password);
				String uid = jsonParser.getUserId(obj);
				
				// Only a changed id counts as a refresh; an unchanged id means the credentials
				// problem lies elsewhere and retrying would just fail again.
				if(!uid.equals(persistence.getLoggedUserId()))
				{
					persistence.setLoggedUserId(uid);
					refreshed = true;
				}
			}
			catch (JsonRpcException | JSONException e1) { }
		}
		
		return refreshed;
	}
	
	/**
	 * Registration only: nothing is written to persistence, so the caller still has to call
	 * loginUser to get a user id.
	 */
	public static void registerUser(User user) throws DataException {
		throwIfOnUIThread();
		
		try {
			jsonRpc.muoRegistrationXml(user.email, user.password, true);
		}
		catch(JsonRpcException e) {
			throw new DataException(e);
		}
	}

	/**
	 * On an invalid-credentials error it retries after re-login even though the call takes only
	 * the e-mail; any other RPC error is wrapped and thrown.
	 */
	public static void remindPasswordByEmail(String email) throws DataException {
		throwIfOnUIThread();
		
		try {
			jsonRpc.remindPasswordByEmail(email);
		}
		catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e))
				remindPasswordByEmail(email);
			else
				throw new DataException(e);
		}
	}

	/**
	 * Reads only the locally persisted id without contacting the server, so a stored but
	 * server-side expired id still reports true.
	 */
	public static boolean isUserLogged() throws DataException {
		if(persistence == null)
			throw new DataException("Data not initialized properly");
		
		String uid = persistence.getLoggedUserId();
		return uid != null && !TextUtils.isEmpty(uid); 
	}
	
    /**
     * Example: "abc123" passes (6 chars, has a letter and a digit), "abcdef" fails (no digit),
     * "a1" fails (too short); Character.isLetter and isDigit also accept non-ASCII letters and
     * digits.
     */
    public static boolean isPasswordValid(String password) {
    	// password should be 6-32 characters long and contain at least one digit and one letter
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 32)
            return false;
        
        boolean digit = false;
        boolean letter = false;
        // The loop stops as soon as both a digit and a letter have been seen, so long passwords
        // are not scanned past that point.
        for (int i = 0; (!digit || !letter) && i != password.length(); i++) {
            final char c = password.charAt(i);
            
            if(!digit)
	        	digit = Character.isDigit(c);
	            
            if(!letter)
	        	letter = Character.isLetter(c);
        }
        
        return digit && letter;
    }
    
    /**
     * The pattern is compiled with CASE_INSENSITIVE, so uppercase letters match as lowercase ones.
     * The domain needs at least one dot.
     */
    private final static Pattern RFC2822_EMAIL_PATTERN = Pattern.compile(
    		"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
    		Pattern.CASE_INSENSITIVE);

    /**
     * Validates if an e-mail address complies with RFC 2822
     * @param email
     * @return true if e-mail address complies with RFC 2822
     */
    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && RFC2822_EMAIL_PATTERN.matcher(email).matches();
    }
    
	/**
	 * Login, credential storage and push registration happen in that order; the id, e-mail and
	 * password are stored only after the id has been parsed, so a failed login leaves any earlier
	 * session untouched.
	 */
	public static void loginUser(String email, String password) throws DataException {
		throwIfOnUIThread();
		
		if(persistence == null)
			throw new DataException("Data not initialized properly");
		
		try {
			JSONObject obj = httpApi.login(email, password);
			String id = jsonParser.getUserId(obj);
			persistence.setLoggedUserId(id);
			persistence.setUserEmail(email);
			persistence.setUserPassword(password);
			
			// Push registration starts only after credentials are stored, because the token upload
			// needs the logged user's id.
			if(c2dm != null) {
				c2dm.registerApplication();
			}
			
		} catch (JsonRpcException e) {
			throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}				
	}	
	
	/**
	 * The second catch wraps any other exception as well, such as a runtime error from the RPC
	 * client.
	 */
	public static void setC2dmToken(String uid, String token) throws DataException {
		throwIfOnUIThread();
		
		try {
			// Failures are rethrown, so the caller can retry the upload.
			jsonRpc.addPhone(uid, token);
		} catch (JsonRpcException e) {
			throw new DataException(e);
		} catch(Exception ej) {
			throw new DataException(ej);
		}
	}
	
	/**
	 * Clears only the three credential values; cached ratings, read-news ids and other settings
	 * stay in persistence.
	 */
	public static void logoutUser() throws DataException {
		throwIfOnUIThread();
		
		if(persistence == null)
			throw new DataException("Data not initialized properly");
		
		persistence.setLoggedUserId(null);
		persistence.setUserEmail(null);
		persistence.setUserPassword(null);
	}
	
	/**
	 * Builds a User purely from persistence, including the stored plain password that
	 * changePassword later sends to the server.
	 */
	public static User getLoggedUser() throws DataException {
		throwIfOnUIThread();
		
		if(!isUserLogged())
			throw new DataException("User is not logged in.");
		
		User user = new User();
		user.id = persistence.getLoggedUserId();
		user.email = persistence.getUserEmail();
		user.password = persistence.getUserPassword();
		return user;
	}
	
	/**
	 * Return all News Categories available for user. Newscategories saved are marked as enabled
	 * @return News Categories marked as enabled for user
	 * @throws DataException
	 */
	public static List<NewsCategory> getNewsCategories() throws DataException {
		// Starts from the user's enabled categories and then appends any server category not
		// already in that list, so enabled ones come first; duplicates are detected by
		// NewsCategory.equals, and the retry after re-login rebuilds the whole list.
		throwIfOnUIThread();
		
		List<NewsCategory> newsCategories;
		try {
			User user = getLoggedUser();
			newsCategories = getUserNewsCategories();
			JSONObject obj = jsonRpc.getAllNewsCategories(user.id);
			List<NewsCategory> allCategories = jsonParser.getNewsCategories(obj);
			for(NewsCategory cat: allCategories)
				if(!newsCategories.contains(cat))
					newsCategories.add(cat);			
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getNewsCategories();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return newsCategories;
	}
	
    /**
     * Fetches alerts in one page starting at offset 0 with a limit of 999999, i.e. effectively all
     * of them; getAlerts does the same call.
     */
    public static List<Alert> getUserAlerts() throws DataException {
		throwIfOnUIThread();
		
    	String uid = getLoggedUser().id;
    	List<Alert> alerts;
		try {
			JSONObject json = jsonRpc.getAlerts(uid, 0, 999999);
			alerts = jsonParser.getAlerts(json);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getUserAlerts();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
    	
    	return alerts;
    }
    
	/**
	 * Returns a list of news categories marked as selected in settings
	 * @return News categories selected by user
	 * @throws DataException
	 */
	public static List<NewsCategory> getUserNewsCategories() throws DataException {
		// Every category the server lists for the user is marked enabled, which getNewsCategories
		// relies on to tell selected from unselected entries.
		throwIfOnUIThread();
		
		List<NewsCategory> newsCategories;
		try {
			User user = getLoggedUser();
			JSONObject obj = jsonRpc.getUserNewsCategories(user.id);
			newsCategories = jsonParser.getNewsCategories(obj);
			for(NewsCategory cat : newsCategories)
				cat.enabled = true;
						
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getUserNewsCategories();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return newsCategories;
	}
	
	/**
	 * Example: ids 3 (enabled), 5 (disabled), 7 (enabled) with enabledOnly true give "3,7"; an
	 * empty or fully disabled list gives "", and the separator is prefixed only from the second
	 * item on.
	 */
	private static String newsCategoriesListToCommaSeparatedString(List<NewsCategory> categories, boolean enabledOnly) {
		StringBuilder sb = new StringBuilder();
		String sep = "";
		for(NewsCategory category : categories) {
			if(enabledOnly && !category.enabled)
				continue;
			sb.append(sep).append(category.id);
			sep = ",";
		}
		return sb.toString();
	}
	
	/**
	 * Only enabled categories are sent, so disabling a category in the list removes it from the
	 * user's selection on the server.
	 */
	public static void setUserNewsCategories(List<NewsCategory> categories) throws DataException {
		throwIfOnUIThread();
		
		try {
			User user = getLoggedUser();
			jsonRpc.editUserNewsCategories(user.id, newsCategoriesListToCommaSeparatedString(categories, true));
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				setUserNewsCategories(categories);
			} else
				throw new DataException(e);
		}
	}
	
	
	/**
	 * Reads the list from the category's epub source with the XML parser and needs no login; the
	 * read flag is restored from locally persisted news ids.
	 */
	public static List<News> getNewsForCategory(NewsCategory category, int limit) throws DataException {
		throwIfOnUIThread();
		
		try {
			List<News> news = xmlParser.getNewsList(category.epub);
			Collection<Integer> readNews = persistence.getReadNewsIds();
			
			for(News n : news) {
				n.category = category;
				n.read = readNews.contains(n.id);
			}
			
			// Category id 125 keeps the order the feed delivers; every other category is re-sorted
			// newest first.
			if(category.id != 125)
				sortNews(news);
			
			return news;
		} catch (SAXException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		} catch (URISyntaxException e) {
			throw new DataException(e);
		} catch (ZipException e) {
			throw new DataException(e);
		}
	}
	
	/**
	 * Paged JSON-RPC variant: offset and limit go straight to the server, and the sort afterwards
	 * orders only the returned page.
	 */
	public static List<News> getNewsForCategory(NewsCategory category, int offset, int limit) throws DataException {
		throwIfOnUIThread();
		
		try {
			// Called only for its side effect: it throws when no user is logged in; RPC errors
			// here are wrapped without a re-login attempt.
			getLoggedUser();
			JSONArray obj = jsonRpc.getNewsList(category.epub.toString(), offset, limit);
			List<News> news = jsonParser.getNewsForCategory(obj);
			Collection<Integer> readNews = persistence.getReadNewsIds();
			
			for(News n : news) {
				n.category = category;
				n.read = readNews.contains(n.id);
			}
			
			if(category.id != 125)
				sortNews(news);
			
			return news;
		} catch (JsonRpcException e) {
			throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
	}

	
	public static Article getNewsDetail(String newsId, String serviceId) throws DataException {
		throwIfOnUIThread();
		
		try {
			// Login check only; the request itself carries no user id.
			getLoggedUser();
			JSONObject obj = jsonRpc.getNewsDetail(newsId, serviceId);
			return jsonParser.getNewsDetail(obj);
		} catch (JsonRpcException e) {
			throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
	}
	
	
	
	/**
	 * Returns complete list of available ratings categories, including user data, marked as enabled and with order - as set by user
	 * @return list of ratings categories
	 * @throws DataException
	 */
	public static List<RatingsCategory> getRatingsCategories() throws DataException {
		// The returned list comes straight from the parser, so enabled flags and order are
		// whatever the server's edit view reports for this user.
		throwIfOnUIThread();
		
		List<RatingsCategory> ratingsCategoriesList;
		try {
			User user = getLoggedUser();
			JSONArray arr = jsonRpc.getUserRatingsCategoriesForEdit(user.id);
			ratingsCategoriesList = jsonParser.getRatingsCategoriesList(arr);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getRatingsCategories();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return ratingsCategoriesList;			
	}
	
	/**
	 * Purely local: the read state lives in persistence and is merged into news lists by the
	 * getNewsForCategory overloads.
	 */
	public static void markNewsAsRead(News news, boolean read) throws DataException {
		persistence.markNewsAsRead(news.id, read);
	}
	
	/**
	 * Returns list of ratings categories selected by user to show on the top
	 * @return list of ratings categories
	 * @throws DataException
	 */
	public static List<RatingsCategory> getUsersRatingsCategories() throws DataException {
		// No explicit UI-thread check here, but getLoggedUser performs one before any request is
		// made.
		List<RatingsCategory> ratingsCategoriesForUser;
		try {
			User user = getLoggedUser();
			JSONArray arr = jsonRpc.getUserRatingsCategories(user.id);
			ratingsCategoriesForUser = jsonParser.getRatingsCategoriesForUser(arr);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getUsersRatingsCategories();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		return ratingsCategoriesForUser;
	}
	
	public static void setUsersRatingsCategories(List<RatingsCategory> categories) throws DataException {
		throwIfOnUIThread();
		
		// Disabled system categories are dropped; user-defined categories are kept even when
		// disabled, so they are still uploaded and listed in the order string.
		final List<RatingsCategory> enabledCategories = new ArrayList<RatingsCategory>(); 		
    	for(RatingsCategory category : categories) {
    		if(!category.enabled && category.system)
    			continue;
    		enabledCategories.add(category);
    	}
    	
    	try {
    		User user = getLoggedUser();

    		// store user-defined categories on the server
    		for(RatingsCategory userCategory : enabledCategories) {
    			// Each user category with ratings is saved on the server and its oid replaced with
    			// the value returned, so a new category gets its server oid before the order
    			// string is built from oids.
    			if(!userCategory.system && userCategory.ratings != null) {
    				String ratingsString = ratingsListToCommaSeparatedString(userCategory.ratings);
    				userCategory.oid = jsonRpc.setRatingCategories(userCategory.name, userCategory.oid, ratingsString, user.id);
    			}
    		}

    		// Create ids set from the order set by user and send to server
    		String categoriesString = ratingsCategoriesListToCommaSeparatedString(enabledCategories);

            // The order of enabledCategories becomes the server-side order; on a re-login retry
            // the whole method reruns, uploading user categories again with the oids already
            // updated.
            jsonRpc.editUserRatingsCategories(user.id, categoriesString);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				setUsersRatingsCategories(categories);
			} else
				throw new DataException(e);
		}
    	

	}
	

	
	/**
	 * Example: categories with oids 12, 4, 30 give "12,4,30"; unlike the news variant, no enabled
	 * filter is applied here.
	 */
	private static String ratingsCategoriesListToCommaSeparatedString(List<RatingsCategory> categories) {
		StringBuilder sb = new StringBuilder();
		String sep = "";
		for(RatingsCategory category : categories) {
			sb.append(sep).append(category.oid);
			sep = ",";
		}
		return sb.toString();
	}

	/**
	 * Example: ratings (category 2, id 15) and (category 4, id 9) give "2:15,4:9"; a null list
	 * gives "" and any rating without a category aborts with DataException.
	 */
	private static String ratingsListToCommaSeparatedString(List<Rating> ratings) throws DataException {
		if(ratings != null) {
			StringBuilder sb = new StringBuilder();
			String sep = "";
			for(Rating rating : ratings) {
				if(rating.category == null) 
					throw new DataException("cannot convert new category ratings - rating system category field is missing " + ratings);
				
				sb
				.append(sep).append(rating.category.id)
				.append(":").append(rating.id);
				sep = ",";
			}
			return sb.toString();
		} else
			return "";
	}
	
	/**
	 * Returns the date string last saved by getRatingsForCategory.
	 */
	public static String getRatingsDate() {
		return persistence.getRatingsDate();
	}

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic before widening to
	 * long.
	 */
	private static final long TIME_RATINGS_EXPIRY = 24 * 60 * 60 * 1000;  // 24 hours

	/**
	 * Get all ratings available for user. Function returns available ratings systems and company lists for each system.
	 * Data is fetched from server at least once every 24 hours, than values are returned from persistence layer. 
	 * @return all ratings clasifications and companies in classificaions available for user (ratings categories enabled)
	 * @throws DataException
	 */
	public static List<Rating> getRatings() throws DataException {
		throwIfOnUIThread();
		
		// return from persistence if not expired
		if(System.currentTimeMillis() - persistence.getRatingsListUpdateTime() < TIME_RATINGS_EXPIRY) {
			try {
				final List<Rating> ratingsList = persistence.getRatingsList();
				if(ratingsList != null && !ratingsList.isEmpty()) {
					return ratingsList;
				}
			} catch (SQLException ex) {
				// queries error
			}
		}
		
		try {
			ArrayList<Rating> ratings = new ArrayList<Rating>();
			
			List<Integer> systemCompanyTypesIds = new ArrayList<Integer>();
			List<RatingsCategory> categories;
			String uid;
			uid = getLoggedUser().id;
			categories = getRatingsCategories();
			final int categoriesCount = categories.size();
			JSONArray array;
			for(int i = 0; i < categoriesCount; i++) {
				RatingsCategory category = categories.get(i);

				// Only system categories with a non-negative id are requested here; user-defined
				// ones (id -1) are covered by getRatingsForCategory.
				if(category.id >= 0 && category.system)
					systemCompanyTypesIds.add(category.id);

				// Because the batch is flushed as soon as it holds one id, each system category
				// gets its own request; the last index also flushes, so if the final category is
				// not a system one, a request with an empty id list is made. Example: [system 3,
				// user, system 5] requests [3] at i=0, nothing at i=1 and [5] at i=2.
				if(i == categoriesCount - 1 || systemCompanyTypesIds.size() == 1) {
					array = jsonRpc.getRatingHeaders(systemCompanyTypesIds, uid);
					for(int c = 0; c < array.length(); c++) {
						List<Rating> categoryRatings = jsonParser.getRatingHeader(array.getJSONObject(c), true);
						ratings.addAll(categoryRatings);
					}
					systemCompanyTypesIds.clear();
				}
			}
			
			sortRatings(ratings);

			// Store fetched ratings in persistence
			try {
				// A failed database write is only logged: the freshly fetched list is still
				// returned, and the next call fetches again because the timestamp was not updated.
				persistence.setRatingsList(ratings);
				persistence.setRatingsListUpdateTime(System.currentTimeMillis());
			}
			catch (SQLException ex) {
				Log.e("Biznes.pl", "store ratings to database error", ex);
			}
			
			return ratings;
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getRatings();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
	}

	
	/**
	 * Returns ratings for passed ratings category
	 * @param category ratings category
	 * @return ratings in category
	 * @throws DataException
	 */
	public static List<Rating> getRatingsForCategory(RatingsCategory category) throws DataException {
		// A null category or a non-positive oid is rejected before any request or login lookup.
		throwIfOnUIThread();
		
		if(category == null)
			throw new DataException("category cannot be null");
		
		if(category.oid <= 0)
			throw new DataException("ratings category id <= 0");
		
		List<Rating> ratings;
		try {
			User user = getLoggedUser();
			
			// id -1 marks a user-defined category, fetched by oid; other categories are fetched by
			// their numeric id as a company type.
			if(category.id == -1) {
				// user defined category is fetched with the mobile user category method
				JSONObject obj = jsonRpc.getMobileUserCategory(category.oid, user.id);
				ratings = jsonParser.getMobileUserCategory(obj);

				String rawData = obj.optString("data");
				
				Date mostRecentDate = null;
				String mostRecentDateString = null;
				
				try {
					// Sentinel start value so that any parsed date from the response compares as
					// later.
					mostRecentDate = BiznesJsonParser.getApiDate("0000-01-01 00:00:00");
				} catch (JSONException e) {
					e.printStackTrace();
				}
								
				// find the most recent "date" value in the raw data
				if (!rawData.equalsIgnoreCase("[]")) {
					while (rawData.indexOf("\"date\":\"") != -1) {
						rawData = rawData.substring(rawData.indexOf("\"date\":\"") + "\"date\":\"".length());
						String dateString = rawData.substring(0, rawData.indexOf("\""));
						if (!dateString.equalsIgnoreCase("")) {
							try {
								Date date = BiznesJsonParser.getApiDate(dateString);
								if (date.after(mostRecentDate)) { 
									mostRecentDate = date;
									mostRecentDateString = dateString;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// The stored ratings date changes only if at least one date parsed; an empty
					// "[]" response leaves the previous value.
					if (mostRecentDateString != null)
						persistence.setRatingsDate(mostRecentDateString);
				}
			} else {
				String ratingCategoryId = String.valueOf(category.id);
				
				// One page from offset 0 with limit 9999, so effectively the whole category in one
				// request.
				JSONObject obj =  jsonRpc.getRatingHeader(ratingCategoryId, user.id, false, 0, 9999);
				ratings = jsonParser.getRatingHeader(obj);
				
				String ratingsDate = jsonParser.getRatingsDate(obj);
				persistence.setRatingsDate(ratingsDate);

				// replace category with the passed instance
				for(Rating rating : ratings)
					rating.category = category;
			}
			
			// Category oid 78 keeps server order; all others are sorted by short name.
			if(category.oid != 78)
				sortRatings(ratings);
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getRatingsForCategory(category);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return ratings;
	}
	
	/**
	 * The server reply lacks the client-side links and lists, so category, alerts, espis, news,
	 * offers and classificationType are copied from the passed rating onto the fresh object.
	 */
	public static Rating getRatingDetails(Rating rating) throws DataException {
		throwIfOnUIThread();
		
		Rating fullRating;
		try {
			String companyType = String.valueOf(rating.category.id);
			String companyId = String.valueOf(rating.id);
			JSONObject obj = jsonRpc.getRating(companyType, companyId);
			fullRating = jsonParser.getFullRating(obj);

			fullRating.category = rating.category; 
			fullRating.alerts = rating.alerts;
			fullRating.espis = rating.espis;
			fullRating.news = rating.news;
			fullRating.offers = rating.offers;
			fullRating.classificationType = rating.classificationType;
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getRatingDetails(rating);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}

		return fullRating;
	}
	

	public static List<Chart> getChartsForRating(Rating rating) throws DataException {
		throwIfOnUIThread();
		
		List<Chart> list;
		try { 
			String ratingCategoryId = String.valueOf(rating.category.id);
			String ratingId = String.valueOf(rating.id);
			JSONObject obj =  jsonRpc.getChartKinds(ratingCategoryId, ratingId);
			List<ChartType> types = jsonParser.getChartTypesList(obj);
			
			list = new ArrayList<Chart>();
			
			// Each chart kind becomes one Chart; CHART_1_DAY additionally produces a
			// CHART_1_DAY_EX entry right after it, so kinds [CHART_1_DAY, K] yield three charts.
			for(ChartType type : types) {
				Chart chart = new Chart();
				
				chart.rating = rating;
				chart.id = rating.id;
				chart.type = type;
				
				list.add(chart);
			
				if(type == ChartType.CHART_1_DAY) {
					Chart extendedChart = new Chart();
					
					extendedChart.rating = rating;
					extendedChart.id = rating.id;
					extendedChart.type = ChartType.CHART_1_DAY_EX;
					
					list.add(extendedChart);
				}
					
			}
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getChartsForRating(rating);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return list;
	}
	

	public static Chart getChartDetails(Chart chart) throws DataException {
		throwIfOnUIThread();
		
		Chart fullChart;
		try {
			String chartId = String.valueOf(chart.id);
			String ratingCategoryId = String.valueOf(chart.rating.category.id);
			String kindId = jsonParser.getString(chart.type);
			// 800 points for every kind except CHART_1_DAY_EX, which asks for 1600.
			int pointsLimit = 800;
			
			if(chart.type == ChartType.CHART_1_DAY_EX)
				pointsLimit = 800 * 2;
			
			JSONObject obj = jsonRpc.getChartValues(ratingCategoryId, chartId, kindId, pointsLimit);

			fullChart = jsonParser.getFullChart(obj);
			// The server reply carries no rating or kind, so both are copied from the requested
			// chart.
			fullChart.rating = chart.rating;
			fullChart.type = chart.type;
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getChartDetails(chart);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return fullChart;
	}
	
	/**
	 * Same request as getUserAlerts; the UI-thread check happens inside getLoggedUser.
	 */
	public static List<Alert> getAlerts() throws DataException {
		String uid = getLoggedUser().id;
    	
		List<Alert> alerts;
		
		try {
			JSONObject json = jsonRpc.getAlerts(uid, 0, 999999);
			alerts = jsonParser.getAlerts(json);
			
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getAlerts();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return alerts;
	}
	
	public static List<Alert> getAlertsForRating(Rating rating) throws DataException {
		throwIfOnUIThread();
		
		int ratingCategoryId = rating.category.id;
		int ratingId = rating.id;
		String uid = getLoggedUser().id;
		
		List<Alert> alerts;
		
		try {
			// All alerts of one rating in one page (limit 999999, offset 0), each linked back to
			// the passed rating.
			JSONObject json = jsonRpc.getAlertsByItem(ratingCategoryId, ratingId, 999999, 0, uid);
			alerts = jsonParser.getAlertsByItem(json);
			
			for(Alert alert : alerts) {
				alert.rating = rating;
			}
					
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getAlertsForRating(rating);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return alerts;
	}
	
	
	/**
	 * Creation and editing share one server call; the alert's id is passed as given.
	 */
	public static void createAlert(Alert alert) throws DataException {
		editAlert(alert);
	}
	
	public static void editAlert(Alert alert) throws DataException {
		throwIfOnUIThread();
		
		try {    			
			String uid = getLoggedUser().id;
			int ratingCategoryId = alert.rating.category.id;
			int ratingId = alert.rating.id;
			
			JSONObject alertParamJson = new JSONObject();
			// The parameter JSON always holds "value" and adds "baseValue" only when it is
			// positive, e.g. value 10, baseValue 5 gives {"value":10,"baseValue":5}, while
			// baseValue 0 gives {"value":10}.
			if(alert.baseValue > 0) {
				alertParamJson.put("value", alert.value);
				alertParamJson.put("baseValue", alert.baseValue);
			} else {
				alertParamJson.put("value", alert.value);
			}
			
			int alertId = alert.id;
			String alertParams = alertParamJson.toString();
			String description = alert.text;
			boolean email = alert.emailNotification;
			String eventType = jsonParser.getAlertTypeName(alert.type);
			
			// Colour "BLUE" and the three boolean flags are fixed; only the e-mail flag comes from
			// the alert.
			jsonRpc.addOrEditAlert(alertId, alertParams, "BLUE", description, false, email, true, eventType, ratingId, ratingCategoryId, uid);
			
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				// The retry goes through createAlert, which calls straight back into editAlert
				// with the same alert.
				createAlert(alert);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
	}
	
	
	public static void deleteAlert(Alert alert) throws DataException {
		throwIfOnUIThread();

		String uid = getLoggedUser().id;
		try {
			jsonRpc.removeAlert(uid, alert.id);
		} catch (JsonRpcException e) {
    		if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
    			deleteAlert(alert);
    		} else
				throw new DataException(e);
		}
	}
	
	/**
	 * Fetches the complete list first, then removes every alert in one batch request.
	 */
	public static void deleteAllUserAlerts() throws DataException {
		throwIfOnUIThread();
		
		List<Alert> alerts = getAlerts();
		deleteAlerts(alerts);
	}
	
	/**
	 * Alerts with a non-null date count as archived; only those are deleted, and an empty result
	 * sends no request.
	 */
	public static void deleteArchiveUserAlerts() throws DataException {
		throwIfOnUIThread();
		
    	List<Alert> archiveAlerts = new ArrayList<Alert>();
    	List<Alert> alerts = getAlerts();
    	for(Alert alert : alerts) {
    		if(alert.date != null)
    			archiveAlerts.add(alert);
    	}
    	
    	deleteAlerts(archiveAlerts);
	}

	public static void deleteAlerts(List<Alert> alerts) throws DataException {
		throwIfOnUIThread();

    	try {
	        // An empty list returns without contacting the server or checking login.
	        if(!alerts.isEmpty()) {
	        	String uid = getLoggedUser().id;
	
	        	List<Integer> alertsIds = new ArrayList<Integer>(alerts.size());
	        	for(Alert alert : alerts)
	    			alertsIds.add(alert.id);
	        	
    			jsonRpc.removeAlerts(uid, alertsIds);	        			
	        }
    	} catch (JsonRpcException e) {
    		if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
    			deleteAlerts(alerts);
    		} else
				throw new DataException(e);
		}
	}

	/**
	 * The parser returns two offer lists in a Pair; every entry in both is linked to the passed
	 * rating.
	 */
	public static Pair<List<Offer>, List<Offer>> getOffersForRating(Rating rating) throws DataException {
		throwIfOnUIThread();
		
		Pair<List<Offer>, List<Offer>> offers;
		try {
			int companyType = rating.category.id;
			int companyId = rating.id;
			JSONObject json = jsonRpc.getOffers(companyType, companyId);
			offers = jsonParser.getOffers(json);

			for(Offer offer : offers.first)
				offer.rating = rating;

			for(Offer offer : offers.second)
				offer.rating = rating;
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getOffersForRating(rating);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return offers;
	}
	
		
	public static List<ESPI> getESPIsForRating(Rating rating) throws DataException {
		throwIfOnUIThread();
		
		List<ESPI> espiList;
		
		try {
			String companyType = String.valueOf(rating.category.id);
			String companyId = String.valueOf(rating.id);
			// Only the first 100 entries are requested (offset 0, limit 100).
			JSONObject json = jsonRpc.getEspiList(companyType, companyId, 0, 100);			
			espiList = jsonParser.getEspiList(json);

			for(ESPI espi : espiList)
				espi.rating = rating;
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getESPIsForRating(rating);
			} else 			
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return espiList;
	}

	public static ESPI getESPIDetails(ESPI espi) throws DataException {
		throwIfOnUIThread();
		
		int ratingCategoryId = espi.rating.category.id;
		int ratingId = espi.rating.id;
		int espiId = espi.id;
		ESPI fullEspi;
		try {
			JSONObject obj = jsonRpc.getEspi(ratingCategoryId, ratingId, espiId);
			fullEspi = jsonParser.getEspi(obj);
			
			// The id is taken from the requested item rather than the reply, so the returned
			// object keeps the caller's id.
			fullEspi.rating = espi.rating;
			fullEspi.id = espi.id;
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getESPIDetails(espi);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return fullEspi;
	}

	public static List<EBI> getEBIsForRating(Rating rating) throws DataException {
		throwIfOnUIThread();
		
		List<EBI> ebiList;
		
		try {
			String companyType = String.valueOf(rating.category.id);
			String companyId = String.valueOf(rating.id);
			// Same paging as the ESPI list: offset 0, limit 100.
			JSONObject json = jsonRpc.getEbiList(companyType, companyId, 0, 100);			
			ebiList = jsonParser.getEbiList(json);

			for(EBI ebi : ebiList)
				ebi.rating = rating;
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getEBIsForRating(rating);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return ebiList;
	}

	public static EBI getEBIDetails(EBI ebi) throws DataException {
		throwIfOnUIThread();
		
		int ratingCategoryId = ebi.rating.category.id;
		int ratingId = ebi.rating.id;
		int ebiId = ebi.id;
		EBI fullEbi;
		
		try {
			JSONObject obj = jsonRpc.getEbi(ratingCategoryId, ratingId, ebiId);
			 fullEbi = jsonParser.getEbi(obj);
			
			// Rating link and id come from the requested item, as in getESPIDetails.
			fullEbi.rating = ebi.rating;
			fullEbi.id = ebi.id;
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getEBIDetails(ebi);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return fullEbi;
	}
	
	
	public static List<RatingNews> getRatingNewsForRating(Rating rating) throws DataException {
		throwIfOnUIThread();
		
		List<RatingNews> ratingNewsList;
		
		try {
			String ratingCategoryId = String.valueOf(rating.category.id);
			String ratingId = String.valueOf(rating.id);
			JSONObject json = jsonRpc.getRatingNewsList(ratingCategoryId, ratingId, 0, 100);			
			// Up to 100 items from offset 0, linked to the rating and sorted newest first.
			ratingNewsList = jsonParser.getRatingNewsList(json);

			for(RatingNews news : ratingNewsList)
				news.rating = rating;
			
			sortRatingNews(ratingNewsList);
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getRatingNewsForRating(rating);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return ratingNewsList;
	}

	public static RatingNews getRatingNewsDetails(RatingNews news) throws DataException {
		throwIfOnUIThread();
		
		int ratingCategoryId = news.rating.category.id;
		int ratingId = news.rating.id;
		int newsId = news.id;
		RatingNews ratingNews;
		
		try {
			JSONObject obj = jsonRpc.getRatingNews(ratingCategoryId, ratingId, newsId);
			ratingNews = jsonParser.getRatingNews(obj);
			
			// Keeps the caller's rating and id on the fetched object.
			ratingNews.rating = news.rating;
			ratingNews.id = news.id;
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getRatingNewsDetails(news);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return ratingNews;
	}
	
	
	public static List<Wallet> getUserWallets() throws DataException {
		throwIfOnUIThread();
		
    	String uid = getLoggedUser().id;

		List<Wallet> walletsList;
		try {
			// Up to 100 wallets from offset 0, then sorted by title with case-sensitive
			// String.compareTo, so "Zeta" sorts before "alpha".
			JSONObject json = jsonRpc.getWalletsList(100, 0, uid);
			walletsList = jsonParser.getWalletsList(json);
			
			Collections.sort(walletsList, new Comparator<Wallet>() {
				@Override
				public int compare(Wallet wal1, Wallet wal2) {
					return wal1.title.compareTo(wal2.title);
				}
			});
		} catch (JsonRpcException  e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getUserWallets();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return walletsList;
	}
	
	public static Wallet getWalletDetails(Wallet wallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		int walletId = wallet.id;
		Wallet walletStatistic;

		try {
			JSONObject json = jsonRpc.getWalletStatistic(uid, walletId);
			// The statistics reply is returned as a new Wallet; fields of the passed wallet are
			// not copied onto it.
			walletStatistic = jsonParser.getWalletStatistic(json);
			
		} catch (JsonRpcException  e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getWalletDetails(wallet);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return walletStatistic;
	}
	
	public static List<Security> getSecuritiesForWallet(Wallet wallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;

		int walletId = wallet.id;
		
		List<Security> walletAllSecurities;
		
		try {
			// Up to 100 securities from offset 0, each linked to the passed wallet so transaction
			// and delete calls can read its id.
			JSONObject json = jsonRpc.getWalletAllSecurities(100, 0, uid, walletId);
			walletAllSecurities = jsonParser.getWalletAllSecurities(json);
			
			for(Security security : walletAllSecurities)
				security.wallet = wallet;
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getSecuritiesForWallet(wallet);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return walletAllSecurities;
	}
	
	public static List<Transaction> getTransactionsForWallet(Wallet wallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		int walletId = wallet.id;
	
		List<Transaction> walletTransactions;
		
		try {
			// Up to 1000 transactions from offset 0, sorted newest first; unlike the per-security
			// query, the parsed transactions are not linked to a security here.
			JSONObject json = jsonRpc.getWalletAllTransactions(1000, 0, uid, walletId);
			walletTransactions = jsonParser.getWalletTransactions(json);

			sortTransactions(walletTransactions);
			
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getTransactionsForWallet(wallet);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return walletTransactions;
	}
	
	public static List<Transaction> getTransactionsForSecurity(Security security) throws DataException {
		throwIfOnUIThread();

		String uid = getLoggedUser().id;
		int walletId = security.wallet.id;
		int ratingId = security.rating.id;
		int ratingCategoryId = security.rating.category.id;

		List<Transaction> walletTransactions;
		
		try {
			// Needs the security's wallet and rating with category set; the results are linked to
			// this security and sorted newest first.
			JSONObject json = jsonRpc.getWalletTransactions(100, 0, uid, ratingId, ratingCategoryId, walletId); 
			walletTransactions = jsonParser.getWalletTransactions(json);
			
			for (Transaction t : walletTransactions)
				t.security = security;
			
			sortTransactions(walletTransactions);
		}
		catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getTransactionsForSecurity(security);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return walletTransactions;
	}
	
	public static Transaction getTransactionDetails(Transaction transaction) throws DataException {
		throwIfOnUIThread();
		
		// Always throws after the thread check.
		throw new DataException("getTransactionDetails() not implemented");
	}
	
	public static void createUserWallet(Wallet wallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			jsonRpc.createNewWallet(uid, wallet.title);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				createUserWallet(wallet);
			} else
				throw new DataException(e);
		}
	}
	
	public static void editUserWallet(Wallet wallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			jsonRpc.editWalletName(uid, wallet.id, wallet.title);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				editUserWallet(wallet);
			} else
				throw new DataException(e);
		}
	}
	
	public static void deleteUserWallet(Wallet wallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			jsonRpc.deleteWallet(uid, wallet.id);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				deleteUserWallet(wallet);
			} else
				throw new DataException(e);
		}
	}

	/**
	 * No explicit UI-thread check; getLoggedUser supplies it.
	 */
	public static void deleteSecurity(Security security) throws DataException {
		String uid = getLoggedUser().id;
		int walletId = security.wallet.id;
		int ratingId = security.rating.id;
		int ratingCategoryId = security.rating.category.id;
		
		try {
			jsonRpc.deleteSecurity(uid, ratingId, ratingCategoryId, walletId);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				deleteSecurity(security);
			} else
				throw new DataException(e);
		}
	}
		
	/**
	 * The date is converted to the API string format before sending; RPC errors are wrapped
	 * without a re-login retry, unlike the sale variant.
	 */
	public static void createBuyTransactionInWallet(Transaction transaction, Wallet wallet) throws DataException {
		throwIfOnUIThread();

		try {
			String uid = getLoggedUser().id;
			int walletId = wallet.id;
			int ratingId = transaction.security.rating.id;
			int ratingCategoryId = transaction.security.rating.category.id;
			double commision = transaction.commision;
			int numberOfValues = transaction.numberOfValues;
			double unitPrice = transaction.unitPrice;
			String transactionDate = BiznesJsonParser.getApiDate(transaction.transactionDate);
			
			jsonRpc.newWalletBuyTransaction(uid, ratingCategoryId, ratingId, walletId, commision, numberOfValues, unitPrice, transactionDate);
			
		} catch(JsonRpcException e) {
			throw new DataException(e);
		} catch(JSONException e) {
			throw new DataException(e);
		}
	}
	    
	public static void createSaleTransactionInWallet(Transaction transaction, Wallet wallet) throws DataException {
		throwIfOnUIThread();
		
		try {
			String uid = getLoggedUser().id;
			int walletId = wallet.id;
			int ratingId = transaction.security.rating.id;
			int ratingCategoryId = transaction.security.rating.category.id;
			double commision = transaction.commision;
			int numberOfValues = transaction.numberOfValues;
			double unitPrice = transaction.unitPrice;
			// Same date conversion as the buy path; here an invalid-credentials error triggers
			// re-login and one rerun.
			String transactionDate = BiznesJsonParser.getApiDate(transaction.transactionDate);
				
			jsonRpc.newWalletSellTransaction(uid, ratingCategoryId, ratingId, walletId, commision, numberOfValues, unitPrice, transactionDate);
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				createSaleTransactionInWallet(transaction, wallet);
			} else
				throw new DataException(e);
		} catch(JSONException e) {
			throw new DataException(e);
		}
	}
	
	public static void deleteTransaction(Transaction transaction) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			// The wallet id is read through transaction.security.wallet, so the transaction must
			// be linked to a security with its wallet set.
			jsonRpc.deleteWalletTransaction(uid, transaction.security.wallet.id, transaction.id);
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				deleteTransaction(transaction);
			} else
				throw new DataException(e);
		}
	}
	
	
	public static List<GameWallet> getUserGameWallets() throws DataException {
		throwIfOnUIThread();
		
    	String uid = getLoggedUser().id;

		List<GameWallet> gameWalletList;
		try {
			// Up to 1000 game wallets from offset 0, sorted by title case-sensitively.
			JSONObject json = jsonRpc.getGameWalletList(uid, 0, 1000);
			gameWalletList = jsonParser.getGameWalletList(json);
			
			Collections.sort(gameWalletList, new Comparator<GameWallet>() {
				@Override
				public int compare(GameWallet gameWallet1, GameWallet gameWallet2) {
					return gameWallet1.title.compareTo(gameWallet2.title);
				}
			});
		} catch (JsonRpcException  e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getUserGameWallets();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return gameWalletList;
	}
	
	public static GameWallet getGameWalletDetails(GameWallet gameWallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		int walletId = gameWallet.id;
		GameWallet gameWalletStatistic;

		try {
			JSONObject json = jsonRpc.getGameWalletStatistic(uid, walletId);
			gameWalletStatistic = jsonParser.getGameWalletStatistic(json);
		} catch (JsonRpcException  e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getGameWalletDetails(gameWallet);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return gameWalletStatistic;
	}
	
	public static List<GameSecurity> getGameSecuritiesForGameWallet(GameWallet gameWallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		int walletId = gameWallet.id;
		
		List<GameSecurity> gameWalletAllSecurities;
		
		try {
			// Up to 100 game securities from offset 0, each linked to the game wallet.
			JSONObject json = jsonRpc.getGameWalletAllSecurities(uid, walletId, 0, 100);
			gameWalletAllSecurities = jsonParser.getGameWalletAllSecurities(json);
			
			for(GameSecurity security : gameWalletAllSecurities)
				security.wallet = gameWallet;
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getGameSecuritiesForGameWallet(gameWallet);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return gameWalletAllSecurities;
	}
	
	public static List<GameTransaction> getGameTransactionsForGameWallet(GameWallet gameWallet, GameTransactionStatus status) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		int walletId = gameWallet.id;

		List<GameTransaction> walletTransactions;
		
		try {
			int transactionStatus = getIntValue(status);
			// The status enum is mapped to its server code first; up to 500 transactions are
			// fetched, sorted newest first, then each transaction's security is linked to the
			// wallet, so the parser must supply a security per transaction.
			JSONObject json = jsonRpc.getGameWalletAllTransactions(uid, walletId, transactionStatus, 0, 500);
			walletTransactions = jsonParser.getGameWalletTransactions(json);
			sortGameTransactions(walletTransactions);
			
			for (GameTransaction transaction:walletTransactions)
				transaction.security.wallet = gameWallet;
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getGameTransactionsForGameWallet(gameWallet, status);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return walletTransactions;
	}
	
	public static List<GameTransaction> getGameTransactionsForGameSecurity(GameSecurity gameSecurity, GameTransactionStatus status) throws DataException {
		throwIfOnUIThread();
		
		
		String uid = getLoggedUser().id;
		int walletId = gameSecurity.wallet.id;
		int valueId = gameSecurity.rating.id;
		int valueCategoryId = gameSecurity.rating.category.id;
		
		List<GameTransaction> gameWalletTransactions;
		
		try {
			int transactionStatus = getIntValue(status);

			// Game securities need wallet and rating with category; results are linked to this
			// security before sorting.
			JSONObject json = jsonRpc.getGameWalletTransactions(uid, valueCategoryId, valueId, walletId, transactionStatus, 0, 100);
            gameWalletTransactions = jsonParser.getGameWalletTransactions(json);
            
            for (GameTransaction t : gameWalletTransactions) {
            	t.security = gameSecurity;
            }
            sortGameTransactions(gameWalletTransactions);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getGameTransactionsForGameSecurity(gameSecurity, status);
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return gameWalletTransactions;
	}
	
	/**
	 * DONE maps to 1, PENDING to 2, REJECTED to 3 and any other constant to -1; a null status
	 * throws NullPointerException at the switch.
	 */
	private static int getIntValue(GameTransactionStatus transactionStatus) {
		int statusCode;
		
		switch (transactionStatus) {
		case DONE:
			statusCode = 1;
			break;
		case PENDING:
			statusCode = 2;
			break;
		case REJECTED:
			statusCode = 3;
			break;
		default:
			statusCode = -1;
			break;
		}
		return statusCode;
	}
	
	
	public static void createUserGameWallet(GameWallet gameWallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			jsonRpc.createNewGameWallet(uid, gameWallet.title);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				createUserGameWallet(gameWallet);
			} else
				throw new DataException(e);
		}
	}
	
	public static void editUserGameWallet(GameWallet gameWallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			jsonRpc.editGameWalletName(uid, gameWallet.id, gameWallet.title);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				editUserGameWallet(gameWallet);
			} else
				throw new DataException(e);
		}
	}
	
	public static void deleteUserGameWallet(GameWallet gameWallet) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			jsonRpc.deleteGameWallet(uid, gameWallet.id);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				deleteUserGameWallet(gameWallet);
			}
			else
				throw new DataException(e);
		}
	}
	
	public static void createBuyGameTransactionInGameWallet(GameTransaction transaction, GameWallet gameWallet) throws DataException {
		throwIfOnUIThread();

		try {
			String uid = getLoggedUser().id;
			int gameWalletId = gameWallet.id;
			int ratingId = transaction.security.rating.id;
			int ratingCategoryId = transaction.security.rating.category.id;
			int unitNumber = transaction.numberOfValues;
			double priceLimit = transaction.priceLimit;
			// For limit orders the transaction date is sent as the expiry date; it is converted
			// before the branch, so it is computed even for PKC orders that don't send it.
			String expiryDate =  BiznesJsonParser.getApiDate(transaction.transactionDate);
			
			// PKC orders send only the unit count; other orders also send the price limit and
			// expiry date.
			if(transaction.pkc)
				jsonRpc.newGameWalletPKCBuyTransaction(uid, ratingCategoryId, ratingId, gameWalletId, unitNumber);
			else
				jsonRpc.newGameWalletPriceLimitBuyTransaction(uid, ratingCategoryId, ratingId, gameWalletId, unitNumber, priceLimit, expiryDate);
			
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				createBuyGameTransactionInGameWallet(transaction, gameWallet);
			} else
				throw new DataException(e);
		} catch(JSONException e) {
			throw new DataException(e);
		}
	}
	
	/**
	 * Returns status of Gielda Papierów Wartościowych session
	 * @return session status of GPW
	 * @throws DataException
	 */
	public static GpwSessionStatus getGpwSessionStatus() throws DataException {
		throwIfOnUIThread();
		
		GpwSessionStatus gpwSessionStatus;
		try {
			String uid = getLoggedUser().id;
			// Reuses the wallet list request with limit 0 just to read its "sessionGPW" object; a
			// reply without that key raises JSONException, wrapped as DataException.
			JSONObject json = jsonRpc.getWalletsList(0, 0, uid);
			gpwSessionStatus = jsonParser.getGpwSessionStatus(json.getJSONObject("sessionGPW"));
		} catch (JsonRpcException  e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				return getGpwSessionStatus();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}

		return gpwSessionStatus;
	}
	    
	public static void createSaleGameTransactionInGameWallet(GameTransaction transaction, GameWallet gameWallet) throws DataException {
		throwIfOnUIThread();
		
		try {
			
			String uid = getLoggedUser().id;
			int gameWalletId = gameWallet.id;
			int ratingId = transaction.security.rating.id;
			int ratingCategoryId = transaction.security.rating.category.id;
			int unitNumber = transaction.numberOfValues;
			double priceLimit = transaction.priceLimit;
			String expiryDate =  BiznesJsonParser.getApiDate(transaction.transactionDate);

			// Same PKC versus price-limit split as the buy path, using the sell calls.
			if(transaction.pkc)
				jsonRpc.newGameWalletPKCSellTransaction(uid, ratingCategoryId, ratingId, gameWalletId, unitNumber);
			else
				jsonRpc.newGameWalletPriceLimitSellTransaction(uid, ratingCategoryId, ratingId, gameWalletId, unitNumber, priceLimit, expiryDate);
			
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				createSaleGameTransactionInGameWallet(transaction, gameWallet);
			} else
				throw new DataException(e);
		} catch(JSONException e) {
			throw new DataException(e);
		}
	}
	
	public static void deleteGameTransaction(GameTransaction transaction) throws DataException {
		throwIfOnUIThread();
		
		String uid = getLoggedUser().id;
		try {
			int walletId = transaction.security.wallet.id;
			// Only the wallet id and the transaction id are sent, so the transaction must be
			// linked to a security with its game wallet set.
			jsonRpc.deleteGameWalletWaitingTransaction(uid, walletId, transaction.id);
		} catch(JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				deleteGameTransaction(transaction);
			} else
				throw new DataException(e);
		}
	}
	
	/**
	 * Mixes local values (e-mail, refresh interval) with three server calls (online mode, push
	 * flags, nickname); a DataException from any of them propagates unchanged.
	 */
	public static Options getOptions() throws DataException {
		throwIfOnUIThread();
		
		Options options;
		
		try {
			options = new Options();
			options.email = persistence.getUserEmail();
			options.ratingsRefresh = persistence.getRatingsAutoRefreshInterval();

			Pair<Boolean, Boolean> mode = getRealtimeRatingsMode();
			options.hasOnlineAccess = mode.first;  
			options.isOnline = mode.second;

			// The push flag array is read by position: alerts push, alerts e-mail, news push, news
			// e-mail.
			boolean[] pushOptions = jsonRpc.getPushOptions(getLoggedUser().id);
			options.alertsPush = pushOptions[0];
			options.alertsPushEmail = pushOptions[1];
			options.newsPush = pushOptions[2];
			options.newsPushEmail = pushOptions[3];
			
			options.signature = getUserNickName();
		}
		catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				// On retry the partly filled object is discarded and the whole options set is
				// rebuilt.
				options = getOptions();
			} else
				throw new DataException(e);			
		}
		
		return options;
	}

	/**
	 * Steps run in order: local refresh interval, realtime mode, push flags, optional password
	 * change, optional nickname; a failure part way leaves earlier steps applied, and a retry
	 * reruns everything from the start.
	 */
	public static void setOptions(Options options) throws DataException {
		throwIfOnUIThread();
		
		try
		{
			persistence.setRatingsAutoRefreshInterval(options.ratingsRefresh);
			setRealtimeRatingsModeEnabled(options.isOnline);
			
			jsonRpc.setPushOptions(getLoggedUser().id, options.alertsPush, options.alertsPushEmail, options.newsPush, options.newsPushEmail);
			
			if(options.newPassword != null)
				changePassword(options.newPassword);
			
			if(options.signature != null && options.signature.length() > 0) {
				setUserNickName(options.signature);
			}
		}
		catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				setOptions(options);
			} else
				throw new DataException(e);			
		}
	}

	public static String getUserNickName() throws DataException {
		throwIfOnUIThread();

		String out;
		String uid = getLoggedUser().id;
		try {
			// A missing "data" object, a missing key and the literal text "null" all yield "", so
			// callers never get null.
			JSONObject data = jsonRpc.getUserNickName(uid).optJSONObject("data"); 
			if(data == null)
				out = "";
			else {
				out = data.optString("NickName",  "");
				if(out.compareTo("null") == 0)
					out = "";
			}
							
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				out = getUserNickName();
			} else
				throw new DataException(e);			
		}
		return out;
	}
		
	public static void setUserNickName(String name) throws DataException {
		throwIfOnUIThread();
		String uid = getLoggedUser().id;
		
		try {
			jsonRpc.setUserNickName(uid, name);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				setUserNickName(name);
			} else
				throw new DataException(e);			
		}
	}
	
	/**
	 * The server is updated first, using the stored current password; the new password is
	 * persisted only after success, so the stored credentials used for automatic re-login stay
	 * valid if the call fails.
	 */
	public static void changePassword(String newPassword) throws DataException {
		throwIfOnUIThread();
		
		try
		{
			User user = getLoggedUser();
			jsonRpc.setPassword(user.id, user.password, newPassword);
			persistence.setUserPassword(newPassword);
		}
		catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				changePassword(newPassword);
			} else
				throw new DataException(e);			
		}
	}
		
	/**
	 * Returns locally saved realtime ratings mode. Call non-cached getRealtimeRatingsMode() to make actual request 
	 * @return
	 * @throws DataException
	 */
	public static int getLocalRealtimeRatingsMode() throws DataException {
		// Reads only the value saved by setRealtimeRatingsModeEnabled; no request is made.
		throwIfOnUIThread();
		return persistence.getLocalRealtimeMode();
	}

	public static Pair<Boolean, Boolean> getRealtimeRatingsMode() throws DataException {
		throwIfOnUIThread();
		
		Pair<Boolean, Boolean> pair;
		
		try
		{
			JSONObject response = jsonRpc.checkOnline(getLoggedUser().id);
			// The parser reduces the reply to a pair that getOptions reads as first = online
			// access available, second = online mode on.
			pair = jsonParser.checkOnline(response);
		} catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				pair = getRealtimeRatingsMode();
			} else
				throw new DataException(e);
		} catch (JSONException e) {
			throw new DataException(e);
		}
		
		return pair;
	}
	
	
	public static void setRealtimeRatingsModeEnabled(boolean realtime) throws DataException {
		throwIfOnUIThread();
		
		try
		{
			// Local state is written only after the server accepts the change, so the two stay in
			// step when the request fails.
			jsonRpc.setRatingsMode(getLoggedUser().id, realtime);
			persistence.setLocalRealtimeMode(realtime);
		}
		catch (JsonRpcException e) {
			if(tryRefreshUserIdIfExceptionCausedByInvalidUserId(e)) {
				setRealtimeRatingsModeEnabled(realtime);
			} else
				throw new DataException(e);
		}
	}
	
	public static void testPush(String title, String text) throws DataException {
		throwIfOnUIThread();
		
		try
		{
			// The token is embedded in a small JSON object with a fixed "ANDROID" type and also
			// passed on its own; both reads come from the C2DM helper set up by init.
			String phone = new JSONObject().put("TYPE", "ANDROID").put("TOKEN", c2dm.getRegistrationId()).toString();
			jsonRpc.addTestPush(getLoggedUser().id, c2dm.getRegistrationId(), phone, text);
		}
		catch(JSONException e) {
			throw new DataException(e);
		}
		catch (JsonRpcException e) {
			throw new DataException(e);
		} catch (DataException e) {
			throw new DataException(e);
		}
	}	
}
