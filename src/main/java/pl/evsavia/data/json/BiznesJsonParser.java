/*
 * Turns JSON responses from a finance and news web service into the app's data objects. These
 * cover news categories and items, full articles, quotes and their categories, ESPI and EBI
 * entries, buy and sell offers, charts, alerts, real and game wallets with their securities and
 * transactions, and online and session status. Most public methods take one response shape and
 * build new objects from it. A required key that is missing or of the wrong type throws
 * JSONException, while optional keys fall back to NaN, zero, null or empty strings. Dates go
 * through the static synchronized helpers that share the formatters below, and chart and alert
 * codes go through paired methods that map enums to and from the service's strings.
 */
package pl.evsavia.data.json;

import android.net.Uri;
import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.evsavia.data.Alert;
import pl.evsavia.data.AlertType;
import pl.evsavia.data.Article;
import pl.evsavia.data.Chart;
import pl.evsavia.data.ChartProfile;
import pl.evsavia.data.ChartType;
import pl.evsavia.data.ChartValue;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.EBI;
import pl.evsavia.data.ESPI;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.GpwSessionStatus;
import pl.evsavia.data.News;
import pl.evsavia.data.NewsCategory;
import pl.evsavia.data.Offer;
import pl.evsavia.data.OfferType;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingNews;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.data.Security;
import pl.evsavia.data.Transaction;
import pl.evsavia.data.Wallet;

public final class BiznesJsonParser{

	/**
	 * The three formatters are shared static state, and SimpleDateFormat is not thread-safe. Every
	 * use here is inside a static synchronized method, so callers are serialized on the class
	 * lock. They use the device's default locale and time zone, so the same text can map to
	 * different instants on devices set to different zones.
	 */
	private static final SimpleDateFormat apiDayDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat apiDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat apiDateFormatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Copies the array's elements into a new list with an unchecked cast, and the element type is
	 * not checked here. A wrong element only fails with ClassCastException where the caller reads
	 * it as T, as in getChartTypesList when a non-string item meets the String loop variable. An
	 * empty array yields an empty list.
	 */
	private <T> List<T> arrayToList(JSONArray jsonArray) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i != jsonArray.length(); i++)
			list.add((T) jsonArray.get(i));
		return list;
	}

	/**
	 * Returns the access_token string from the response; a missing key throws JSONException.
	 */
	public String getUserId(JSONObject result) throws JSONException {
		return result.getString("access_token");
	}

	/**
	 * Only a status of exactly 1 gives true, and any other number gives false. A missing or
	 * non-numeric status throws.
	 */
	public boolean checkLogin(JSONObject result) throws JSONException {
		return result.getInt("status") == 1;
	}


	/**
	 * Delegates to getNewsCategories, so it expects the same Count and Data shape.
	 */
	public List<NewsCategory> getUserNewsCategories(JSONObject result) throws JSONException {
		return getNewsCategories(result);
	}


	/**
	 * Formats a date as yyyy-MM-dd HH:mm:ss. Null is rejected with JSONException, so callers
	 * handle it like any other parse failure.
	 */
	public static synchronized String getApiDate(Date date) throws JSONException {
		if (date == null)
			throw new JSONException("Can't parse null date");
		return apiDateFormatter.format(date);
	}

	/**
	 * Picks the parser by length. A bare yyyy-MM-dd value has ten characters and goes to the day
	 * formatter, while anything of eleven or more, such as the nineteen-character yyyy-MM-dd
	 * HH:mm:ss form, goes to the full one. ParseException is rewrapped as JSONException so callers
	 * see one exception type. SimpleDateFormat.parse reads only from the start of the text, so
	 * trailing characters after a matching prefix are accepted.
	 */
	public static synchronized Date getApiDate(String string) throws JSONException {
		if (string == null)
			throw new JSONException("Can't parse null string");
		try {
			return string.length() < 11 ? apiDayDateFormatter.parse(string) : apiDateFormatter.parse(string);
		} catch (ParseException e) {
			throw new JSONException("Error while parsing date from " + string);
		}
	}

	/**
	 * Parses the yyyy-MM-dd'T'HH:mm:ss form with a literal T, which getNewsForCategory uses. Empty
	 * or differently shaped text throws JSONException.
	 */
	public static synchronized Date getApiDate2(String string) throws JSONException {
		if (string == null)
			throw new JSONException("Can't parse null string");
		try {
			return apiDateFormatter2.parse(string);
		} catch (ParseException e) {
			throw new JSONException("Error while parsing date from " + string);
		}
	}

	/**
	 * Parses an hour string with the formatter held in DateFormat. The lock taken here is this
	 * class's lock, and unlike the date helpers there is no null guard before the call.
	 */
	public static synchronized Date getApiHour(String string) throws JSONException {
		try {
			return DateFormat.hourFormatter.parse(string);
		} catch (ParseException e) {
			throw new JSONException("Error while parsing hour from " + string);
		}
	}

	/**
	 * Maps the service's chart period code to ChartType. Matching is case-sensitive, and null or
	 * any unknown code throws JSONException, so one unexpected code in getChartTypesList fails the
	 * whole list.
	 */
	public ChartType getChartType(String string) throws JSONException {
		final ChartType type;
		if ("1D".equals(string))
			type = ChartType.CHART_1_DAY;
		else if ("1DR".equals(string))
			type = ChartType.CHART_1_DAY_EX;
		else if ("5D".equals(string))
			type = ChartType.CHART_5_DAYS;
		else if ("1M".equals(string))
			type = ChartType.CHART_1_MONTH;
		else if ("3M".equals(string))
			type = ChartType.CHART_3_MONTHS;
		else if ("6M".equals(string))
			type = ChartType.CHART_6_MONTHS;
		else if ("1R".equals(string))
			type = ChartType.CHART_1_YEAR;
		else if("2L".equals(string))
			type = ChartType.CHART_2_YEARS;
		else
			throw new JSONException("Unknownn chart type " + string);
		return type;
	}

	/**
	 * Inverse of getChartType, producing request codes. Both CHART_1_DAY and CHART_1_DAY_EX
	 * produce "1D", so passing the result back through getChartType yields CHART_1_DAY and never
	 * CHART_1_DAY_EX. A null type throws NullPointerException at the switch.
	 */
	public String getString(ChartType type) throws JSONException {
		final String s;
		switch (type) {
			case CHART_1_DAY:
				s = "1D";
				break;

			case CHART_1_DAY_EX:
				s = "1D";
				break;

			case CHART_5_DAYS:
				s = "5D";
				break;

			case CHART_1_MONTH:
				s = "1M";
				break;

			case CHART_3_MONTHS:
				s = "3M";
				break;

			case CHART_6_MONTHS:
				s = "6M";
				break;

			case CHART_1_YEAR:
				s = "1R";
				break;

			case CHART_2_YEARS:
				s = "2L";
				break;

			default:
				throw new JSONException("Uknown chart type " + type.name());
		}
		return s;
	}


	/**
	 * Passes the boolean through unchanged. A null Boolean throws NullPointerException on unboxing
	 * rather than JSONException.
	 */
	public boolean editUserNewsCategories(Boolean result) throws JSONException {
		return result;
	}


	/**
	 * Data is an object keyed by the strings "0", "1" and so on up to Count minus one, not an
	 * array, so each key is built from the loop index. With Count 3 it reads keys "0", "1" and
	 * "2". A Count larger than the number of entries makes getJSONObject throw, and Count 0 yields
	 * an empty list.
	 */
	public List<NewsCategory> getNewsCategories(JSONObject result) throws JSONException {
		List<NewsCategory> categories = new ArrayList<NewsCategory>();
		final int n = result.getInt("Count");
		JSONObject data = result.getJSONObject("Data");
		for (int i = 0; i != n; i++) {
			JSONObject categoryJson = data.getJSONObject(String.valueOf(i));
			NewsCategory category = new NewsCategory();
			category.id = categoryJson.getInt("OID");
			category.name = categoryJson.getString("Name");
			// Uri.parse does not check the syntax, so a malformed EPub string still becomes a Uri.
			category.epub = Uri.parse(categoryJson.getString("EPub"));
			categories.add(category);
		}
		return categories;
	}

	/**
	 * Builds one News per array element, in array order. Text fields use optString, so missing
	 * ones become empty strings. The date, however, goes through getApiDate2, so an item without a
	 * parseable date throws and aborts the whole list.
	 */
	public List<News> getNewsForCategory(JSONArray result) throws JSONException {
		List<News> newsList = new ArrayList<News>();
		for (int i = 0; i < result.length(); i++) {
			final JSONObject item = result.getJSONObject(i);
			News news = new News();
			news.title = item.optString("title");
			news.text = item.optString("lead");
			news.date = getApiDate2(item.optString("date"));
			news.type = item.optString("type");
			news.uuid = item.optString("uuid");

			// servicePaths is required, and only its first entry is kept. An empty array leaves
			// serviceId unset.
			JSONArray servicePaths = item.getJSONArray("servicePaths");
			if (servicePaths.length() > 0)
				news.serviceId = servicePaths.optString(0);

			String url = item.optString("url");
			if (url != null)
				news.epub = Uri.parse(url);
			// The image block is optional. A null image leaves thumbnail unset, and a null url
			// inside sets it to null. Any type error inside is swallowed, so a bad image does not
			// drop the item.
			if (!item.isNull("image")) {
				try {
					final JSONObject image = item.getJSONObject("image");
					news.thumbnail = image.isNull("url") ? null : Uri.parse(image.getString("url"));
				} catch (JSONException e) {
					// ignore
				}
			}
			// The id is the hash of the title followed by the raw date text. Items with equal
			// title and date therefore get equal ids, and unrelated items can collide as with any
			// 32-bit hash.
			String timestamp = item.optString("date");
			news.id = (news.title + timestamp).hashCode();
			newsList.add(news);
		}
		return newsList;
	}

	public Article getNewsDetail(JSONObject json) throws JSONException {

		Article art = new Article();
		art.version = (json.isNull("version")) ? null : json.getString("version");

		// MetaInfo and several other holders are inner classes, so they are created through the
		// art instance with art.new. Provenance, CanonicalUrls and the other static nested types
		// use plain new.
		Article.MetaInfo meta = art.new MetaInfo();
		meta.title = json.getJSONObject("meta").getString("title");
		meta.dateCreated = json.getJSONObject("meta").getString("dateCreated");


		Article.CopyrightInfo copyInfo = art.new CopyrightInfo();
		try {
			copyInfo.note = json.getJSONObject("meta").getJSONObject("copyright").getString("note");
			copyInfo.link = json.getJSONObject("meta").getJSONObject("copyright").getString("link");
			copyInfo.uuid = json.getJSONObject("meta").getJSONObject("copyright").getString("uuid");

		} catch (Exception e) {
			e.printStackTrace();
		}

		Article.CopyrightImageInfo copyRightImgInfo = art.new CopyrightImageInfo();

		try {
			copyRightImgInfo.url = json.getJSONObject("meta").getJSONObject("copyright").getJSONObject("image").getString("url");
			copyRightImgInfo.uuid = json.getJSONObject("meta").getJSONObject("copyright").getJSONObject("image").getString("uuid");
			copyRightImgInfo.note = json.getJSONObject("meta").getJSONObject("copyright").getJSONObject("image").getString("note");
		} catch (Exception e) {
			e.printStackTrace();
		}


		copyInfo.image = copyRightImgInfo;

		meta.copyright = copyInfo;

		// When provenance is present, its origin object is required and throws if missing. Origin
		// details are filled only when it carries a urls array; otherwise provenance.origin stays
		// unset.
		if (json.getJSONObject("meta").has("provenance")) {
			JSONObject jprovenance = json.getJSONObject("meta").getJSONObject("provenance").getJSONObject("origin");
			Article.Provenance provenance = new Article.Provenance();
			if (jprovenance.has("urls")) {
				JSONArray jurls = jprovenance.getJSONArray("urls");
				provenance.origin = new Article.OriginObj();
				provenance.origin.id = jprovenance.optString("id");
				// The urls array keeps the order of the JSON array, and each entry needs both a
				// url and a type string.
				provenance.origin.urls = new Article.OriginUrl[jurls.length()];
				for (int u = 0; u < jurls.length(); u++) {
					JSONObject jurl = jurls.getJSONObject(u);
					String url = jurl.getString("url");
					String type = jurl.getString("type");
					provenance.origin.urls[u] = new Article.OriginUrl(url, type);
				}
			}
			meta.provenance = provenance;
		}

		if (json.getJSONObject("meta").has("canonicalUrls")) {
			JSONObject jcurls = json.getJSONObject("meta").getJSONObject("canonicalUrls");
			Article.CanonicalUrls curls = new Article.CanonicalUrls();
			curls.onet = jcurls.optString("onet");
			curls.mobile = jcurls.optString("mobile");
			meta.canonicalUrls = curls;
		}

		// Any failure inside the main image block is printed and swallowed. meta.image is always
		// attached but may hold only the fields read before the error.
		Article.ArticleImageInfo imgInfo = art.new ArticleImageInfo();

		try {
			imgInfo.url = json.getJSONObject("meta").getJSONObject("image").getString("url");
			imgInfo.uuid = json.getJSONObject("meta").getJSONObject("image").getString("uuid");

			if (!json.getJSONObject("meta").getJSONObject("image").isNull("caption")){
				imgInfo.caption = json.getJSONObject("meta").getJSONObject("image").getString("caption");
			}

			JSONObject jsize = json.getJSONObject("meta").getJSONObject("image").optJSONObject("size");
			if (jsize != null) {
				Article.Size size = art.new Size();
				size.width = jsize.optInt("width");
				size.height = jsize.optInt("height");
				imgInfo.size = size;
			}

			// Joins the names of all content sources, each followed by one space, so names "A" and
			// "B" give "A B " with a trailing space. A source whose name is null adds only the
			// space.
			if (!json.getJSONObject("meta").getJSONObject("image").isNull("contentSources")) {
				JSONArray contentSources = json.getJSONObject("meta").getJSONObject("image").getJSONArray("contentSources");
				if (contentSources != null) {
					imgInfo.source = "";

					for (int x = 0; x < contentSources.length(); x++) {
						imgInfo.source += ((JSONObject) contentSources.get(x)).isNull("name") ? "" : ((JSONObject) contentSources.get(x)).getString("name");
						imgInfo.source += " ";
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		meta.image = imgInfo;

		// Unlike the image credits above, meta-level content sources are kept as separate objects.
		// optString gives empty strings for a missing name or uuid.
		if (json.getJSONObject("meta").has("contentSources")) {
			JSONArray jsources = json.getJSONObject("meta").getJSONArray("contentSources");
			meta.contentSources = new Article.ContentSource[jsources.length()];
			for (int s = 0; s < jsources.length(); s++) {
				Article.ContentSource source = new Article.ContentSource();
				JSONObject js = jsources.getJSONObject(s);
				source.name = js.optString("name");
				source.uuid = js.optString("uuid");
				meta.contentSources[s] = source;
			}
		}

		// subject is created whenever the key exists, even without topics; in that case topics
		// stays unset.
		if (json.getJSONObject("meta").has("subject")) {
			meta.subject = new Article.Subject();
			if (json.getJSONObject("meta").getJSONObject("subject").has("topics")) {
				JSONArray jtopics = json.getJSONObject("meta").getJSONObject("subject").getJSONArray("topics");
				meta.subject.topics = new Article.SubjectTopic[jtopics.length()];
				for (int s = 0; s < jtopics.length(); s++) {
					Article.SubjectTopic topic = new Article.SubjectTopic();
					JSONObject js = jtopics.getJSONObject(s);
					topic.name = js.optString("name");
					topic.uuid = js.optString("uuid");
					meta.subject.topics[s] = topic;
				}
			}
		}

		art.meta = meta;

		Article.ManifestInfo manifest = art.new ManifestInfo();

		// spine decides the order of refs. Entry r of the result comes from the manifest entry
		// named by spine item r, and a name absent from manifest throws.
		JSONArray refsArr = json.getJSONArray("spine");
		Article.RefObj[] refsList = new Article.RefObj[refsArr.length()];

		for (int r = 0; r < refsArr.length(); r++) {
			String refName = refsArr.getJSONObject(r).getString("idref");
			Article.RefObj refObj = art.new RefObj();


			refObj.type = json.getJSONObject("manifest").getJSONObject(refName).getString("type");
			refObj.id = json.getJSONObject("manifest").getJSONObject(refName).getString("id");
			JSONObject rCont = json.getJSONObject("manifest").getJSONObject(refName).getJSONObject("content");

			JSONArray blocks = rCont.getJSONArray("blocks");
			Article.ContentObj content = art.new ContentObj();

			Article.BlockObj[] blocksList = new Article.BlockObj[blocks.length()];

			// Blocks keep their JSON order. type defaults to an empty string via optString, so the
			// type comparisons below never see null.
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject jb = blocks.getJSONObject(i);

				Article.BlockObj block = art.new BlockObj();
				block.uuid = jb.optString("uuid");
				block.type = jb.optString("type");

				if (jb.has("data")) {
					Article.DataObj data = art.new DataObj();
					// Null text becomes null and a null addSlot becomes false; a present addSlot
					// that is not a boolean throws.
					data.text = (jb.getJSONObject("data").isNull("text")) ? null : jb.getJSONObject("data").getString("text");
					data.addSlot = (jb.getJSONObject("data").isNull("addSlot")) ? false : jb.getJSONObject("data").getBoolean("addSlot");

					// Each list item is followed by a newline, so items "a" and "b" give "a\nb\n".
					// listItems is required for this block type.
					if (block.type.equals("unordered_list")) {
						String listItemsString = "";
						JSONArray listItems = jb.getJSONObject("data").getJSONArray("listItems");
						for (int x = 0; x < listItems.length(); x++) {
							listItemsString += listItems.getString(x);
							listItemsString += "\n";
						}

						Article.UnorderedList unorderedList = art.new UnorderedList();
						unorderedList.items = listItemsString;
						data.list = unorderedList;
					}
					// The publication id and the preview image are parsed in separate try blocks.
					// A video missing one of them still keeps the other, and the player is read
					// before both.
					if (block.type.equals("video")) {
						data.player = (jb.getJSONObject("data").isNull("player")) ? null : jb.getJSONObject("data").getString("player");
						try {
							JSONObject jPub = jb.getJSONObject("data").getJSONObject("publicationId");

							Article.PublicationId pubVideo = art.new PublicationId();
							pubVideo.mvp = jPub.getString("mvp");
							data.publicationId = pubVideo;

						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							JSONObject jImgVideo = jb.getJSONObject("data").getJSONObject("image");


							Article.VideoImage imgVideo = art.new VideoImage();
							imgVideo.imageUrl = jImgVideo.getString("url");
							// The caption is read from the block's data object, not from the image
							// object.
							imgVideo.caption = jb.getJSONObject("data").optString("caption");

							data.videoImage = imgVideo;

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Inline images store url, uuid and caption as empty strings when missing.
					// Their source names are joined with trailing spaces in the same way as the
					// meta image.
					if (block.type.equals("image")) {

						Article.ArticleImageInfo img = art.new ArticleImageInfo();
						img.url = jb.getJSONObject("data").optString("url");
						img.uuid = jb.getJSONObject("data").optString("uuid");
						img.caption = jb.getJSONObject("data").optString("caption");

						if (!jb.getJSONObject("data").isNull("contentSources")) {
							JSONArray contentSources = jb.getJSONObject("data").getJSONArray("contentSources");
							if (contentSources != null) {
								img.source = "";
								for (int x = 0; x < contentSources.length(); x++) {
									img.source += ((JSONObject) contentSources.get(x)).isNull("name") ? "" : ((JSONObject) contentSources.get(x)).getString("name");
									img.source += " ";
								}
							}
						}

						data.image = img;
					}

					block.data = data;
				}


				// render is optional. Its value and contentType become null when they are null in
				// the JSON.
				if (jb.has("render")) {
					Article.RenderObj render = art.new RenderObj();
					render.value = (jb.getJSONObject("render").isNull("value")) ? null : jb.getJSONObject("render").getString("value");
					render.contentType = (jb.getJSONObject("render").isNull("contentType")) ? null : jb.getJSONObject("render").getString("contentType");

					block.render = render;
				}


				blocksList[i] = block;

			}

			content.blocks = blocksList;
			refObj.content = content;
			refsList[r] = refObj;
		}
		manifest.refs = refsList;
		art.manifest = manifest;
		return art;
	}

	/**
	 * Reads the full category list. A null companyType gives id -1, and Enabled and System count
	 * as true only when they equal 1.
	 */
	public List<RatingsCategory> getRatingsCategoriesList(JSONArray json) throws JSONException {
		List<RatingsCategory> ratingCategories = new ArrayList<RatingsCategory>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject ratingsCategoryJson = json.getJSONObject(i);
			RatingsCategory ratingsCategory = new RatingsCategory();
			ratingsCategory.id = ratingsCategoryJson.isNull("companyType") ? -1 : ratingsCategoryJson.getInt("companyType");
			ratingsCategory.oid = ratingsCategoryJson.getInt("OID");
			ratingsCategory.name = ratingsCategoryJson.getString("Name");
			ratingsCategory.enabled = ratingsCategoryJson.getInt("Enabled") == 1;
			ratingsCategory.system = ratingsCategoryJson.getInt("System") == 1;
			ratingCategories.add(ratingsCategory);
		}
		return ratingCategories;
	}

	/**
	 * Same shape as getRatingsCategoriesList, but user categories are always marked enabled and
	 * non-system, and the Enabled and System keys are not read.
	 */
	public List<RatingsCategory> getRatingsCategoriesForUser(JSONArray json) throws JSONException {
		List<RatingsCategory> ratingCategories = new ArrayList<RatingsCategory>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject ratingsCategoryJson = json.getJSONObject(i);
			RatingsCategory ratingsCategory = new RatingsCategory();
			ratingsCategory.name = ratingsCategoryJson.getString("Name");
			ratingsCategory.id = ratingsCategoryJson.isNull("companyType") ? -1 : ratingsCategoryJson.getInt("companyType");
			ratingsCategory.oid = ratingsCategoryJson.getInt("OID");
			ratingsCategory.system = false;
			ratingsCategory.enabled = true;
			ratingCategories.add(ratingsCategory);
		}
		return ratingCategories;
	}

	/**
	 * Same as getRatingHeader, except each rating also gets a category holding the item's type.
	 */
	public List<Rating> getMobileUserCategory(JSONObject result) throws JSONException {
		return getRatingHeader(result, true);
	}

	public List<Rating> getRatingHeader(JSONObject result) throws JSONException {
		return getRatingHeader(result, false);
	}

	/**
	 * A response-level precision above zero overrides every item's own precision. When the
	 * top-level value is missing or 0, each item's precision is used, defaulting to 0. For
	 * example, a top-level precision of 4 gives 4 for every rating even if its item says 2.
	 */
	public List<Rating> getRatingHeader(JSONObject result, boolean addCategory) throws JSONException {
		List<Rating> ratingList = new ArrayList<Rating>();
		final int precision = result.optInt("precision", 0);
		final JSONArray data = result.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject ratingJson = data.getJSONObject(i);
			Rating rating = new Rating();
			rating.id = ratingJson.getInt("id");
			rating.name = ratingJson.getString("name");
			rating.shortName = ratingJson.getString("shortName");
			rating.currency = ratingJson.getString("unit");
			rating.classificationType = ratingJson.getInt("ClassificationType");
			// Null changes become NaN rather than zero.
			rating.changePercentage = ratingJson.isNull("changePercent") ? Float.NaN : (float) ratingJson.getDouble("changePercent");
			rating.changePoint = ratingJson.isNull("changePoint") ? Float.NaN : (float) ratingJson.getDouble("changePoint");
			// The value prefers currentValue and falls back to datumValue; it is NaN only when
			// both are null.
			rating.value = ratingJson.isNull("currentValue") ? ratingJson.isNull("datumValue") ? Float.NaN : (float) ratingJson.getDouble("datumValue") : (float) ratingJson.getDouble("currentValue");
			rating.date = getApiDate(ratingJson.getString("date"));
			rating.precision = (precision > 0) ? precision : ratingJson.optInt("precision", 0);
			if (addCategory) {
				RatingsCategory category = new RatingsCategory();
				category.id = ratingJson.getInt("type");
				rating.category = category;
			}
			ratingList.add(rating);
		}
		return ratingList;
	}

	/**
	 * Returns genDate as raw text, not parsed into a Date.
	 */
	public String getRatingsDate(JSONObject obj) throws JSONException {
		return obj.getString("genDate");
	}

	/**
	 * Only the first element of data is read, and any others are ignored; an empty array throws.
	 * Optional numeric fields use optDouble and become NaN when absent, lop becomes 0 when absent,
	 * and fullDetails is set on the result.
	 */
	public Rating getFullRating(JSONObject result) throws JSONException {
		Rating rating = new Rating();
		rating.precision = result.optInt("precision", 0);
		final JSONArray data = result.getJSONArray("data");
		JSONObject ratingJson = data.getJSONObject(0);
		rating.id = ratingJson.getInt("id");
		rating.date = getApiDate(ratingJson.getString("date"));
		rating.name = ratingJson.getString("name");
		// Unlike getRatingHeader there is no NaN fallback here: when both currentValue and
		// datumValue are null, getDouble throws.
		rating.value = ratingJson.isNull("currentValue") ? (float) ratingJson.getDouble("datumValue") : (float) ratingJson.getDouble("currentValue");
		rating.sectorName = ratingJson.getString("sector");
		rating.segmentName = ratingJson.getString("segment");
		rating.kindName = ratingJson.getString("kind");
		rating.shortName = ratingJson.getString("shortName");
		rating.longName = ratingJson.getString("longName");
		rating.marketName = ratingJson.getString("market");
		rating.currency = ratingJson.getString("unit");
		rating.dealValue = (float) ratingJson.optDouble("dealValue");
		rating.openValue = (float) ratingJson.optDouble("openValue");
		rating.minValue = (float) ratingJson.optDouble("minValue");
		rating.maxValue = (float) ratingJson.optDouble("maxValue");
		rating.maxYearValue = (float) ratingJson.optDouble("maxYearValue");
		rating.dealVolume = (float) ratingJson.optDouble("dealVolume");
		rating.changePoint = (float) ratingJson.optDouble("changePoint");
		rating.changePercentage = (float) ratingJson.optDouble("changePercent");
		rating.datumValue = (float) ratingJson.optDouble("datumValue");
		rating.minYearValue = (float) ratingJson.optDouble("minYearValue");
		rating.lop = ratingJson.optInt("lop");
		rating.fullDetails = true;
		return rating;
	}


	/**
	 * Reads the quote fields from data and the entry itself from the nested espi object. A null
	 * currentValueTko becomes 0, not NaN. The id read from the nested object replaces the one read
	 * from data.
	 */
	public ESPI getEspi(JSONObject result) throws JSONException {
		ESPI espi = new ESPI();
		final JSONObject data = result.getJSONObject("data");
		espi.id = data.getInt("id");
		espi.currentValue = (float) data.optDouble("currentValue");
		espi.changePoint = (float) data.optDouble("changePoint");
		espi.changePercent = (float) data.optDouble("changePercent");
		espi.currentValueTko = (data.isNull("currentValueTko")) ? 0 : (float) data.getDouble("currentValueTko");
		espi.unit = data.getString("unit");
		espi.name = data.getString("name");
		final JSONObject espiJson = data.getJSONObject("espi");
		// ts is passed to Date unchanged, so it is taken as milliseconds since the epoch.
		espi.date = new Date(espiJson.getLong("ts"));
		espi.id = espiJson.getInt("id");
		espi.title = espiJson.getString("title");
		espi.details = espiJson.getString("content");
		return espi;
	}

	/**
	 * Lists ESPI entries with id, date and title only. The espi array is required.
	 */
	public List<ESPI> getEspiList(JSONObject result) throws JSONException {
		List<ESPI> espiList = new ArrayList<ESPI>();
		final JSONArray espiListJson = result.getJSONObject("data").getJSONArray("espi");
		for (int i = 0; i < espiListJson.length(); i++) {
			JSONObject espiJson = espiListJson.getJSONObject(i);
			ESPI espiListItem = new ESPI();
			// ts is scaled by 1000 here, so it is taken as seconds: 1500000000 becomes
			// 1500000000000 milliseconds. The 1000L factor keeps the product in long range.
			espiListItem.date = new Date(1000L * espiJson.getLong("ts"));
			espiListItem.id = espiJson.getInt("id");
			espiListItem.title = espiJson.getString("title");
			espiList.add(espiListItem);
		}
		return espiList;
	}


	/**
	 * Same reading as getEspi, but from the nested ebi object. Here too the nested id replaces the
	 * outer one, and ts is used unchanged as milliseconds.
	 */
	public EBI getEbi(JSONObject result) throws JSONException {
		EBI ebi = new EBI();
		final JSONObject data = result.getJSONObject("data");
		ebi.id = data.getInt("id");
		ebi.currentValue = (float) data.optDouble("currentValue");
		ebi.changePoint = (float) data.optDouble("changePoint");
		ebi.changePercent = (float) data.optDouble("changePercent");
		ebi.currentValueTko = (data.isNull("currentValueTko")) ? 0 : (float) data.getDouble("currentValueTko");
		ebi.unit = data.getString("unit");
		ebi.name = data.getString("name");
		final JSONObject ebiJson = data.getJSONObject("ebi");
		ebi.date = new Date(ebiJson.getLong("ts"));
		ebi.id = ebiJson.getInt("id");
		ebi.title = ebiJson.getString("title");
		ebi.details = ebiJson.getString("content");
		return ebi;
	}

	/**
	 * Unlike getEspiList, a missing ebi array is allowed and gives an empty list.
	 */
	public List<EBI> getEbiList(JSONObject result) throws JSONException {
		List<EBI> ebiList = new ArrayList<EBI>();
		final JSONArray ebiListJson = result.getJSONObject("data").optJSONArray("ebi");
		if (ebiListJson != null) {
			for (int i = 0; i < ebiListJson.length(); i++) {
				JSONObject ebiJson = ebiListJson.getJSONObject(i);
				EBI ebiListItem = new EBI();
				ebiListItem.date = new Date(1000L * ebiJson.getLong("ts"));
				ebiListItem.id = ebiJson.getInt("id");
				ebiListItem.title = ebiJson.getString("title");
				ebiList.add(ebiListItem);
			}
		}
		return ebiList;
	}

	/**
	 * Each news entry needs id, ts, lead and title, and ts is scaled from seconds to milliseconds.
	 */
	public List<RatingNews> getRatingNewsList(JSONObject result) throws JSONException {
		List<RatingNews> ratingNewsList = new ArrayList<RatingNews>();
		final JSONArray newsListJson = result.getJSONObject("data").getJSONArray("news");
		for (int i = 0; i < newsListJson.length(); i++) {
			JSONObject newsJson = newsListJson.getJSONObject(i);
			RatingNews ratingNews = new RatingNews();
			ratingNews.id = newsJson.getInt("id");
			ratingNews.date = new Date(1000L * newsJson.getLong("ts"));
			ratingNews.lead = newsJson.getString("lead");
			ratingNews.title = newsJson.getString("title");
			ratingNewsList.add(ratingNews);
		}
		return ratingNewsList;
	}

	/**
	 * Reads a single news object, including its content into details.
	 */
	public RatingNews getRatingNews(JSONObject result) throws JSONException {
		RatingNews ratingNews = new RatingNews();
		JSONObject ratingNewsJson = result.getJSONObject("data").getJSONObject("news");
		ratingNews.id = ratingNewsJson.getInt("id");
		ratingNews.date = new Date(1000L * ratingNewsJson.getLong("ts"));
		ratingNews.lead = ratingNewsJson.getString("lead");
		ratingNews.title = ratingNewsJson.getString("title");
		ratingNews.details = ratingNewsJson.getString("content");
		return ratingNews;
	}


	/**
	 * Collects the buy and sell sides of every element of data into two flat lists, in order, and
	 * returns buy as first and sell as second. Both arrays are required in each element. The price
	 * stays a string and becomes empty when missing. A missing type reads as 0, which maps to
	 * OFFER_NORMAL.
	 */
	public Pair<List<Offer>, List<Offer>> getOffers(JSONObject json) throws JSONException {
		List<Offer> buyOffers = new ArrayList<Offer>();
		List<Offer> sellOffers = new ArrayList<Offer>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject dataItem = data.getJSONObject(i);
			JSONArray buyArray = dataItem.getJSONArray("buy");
			for (int b = 0; b != buyArray.length(); b++) {
				JSONObject buyItem = buyArray.getJSONObject(b);
				Offer offer = new Offer();
				offer.type = getOfferType(buyItem.optInt("type"));
				offer.volume = buyItem.getInt("volume");
				offer.orderCount = buyItem.getInt("orderCount");
				offer.priceLimit = buyItem.optString("price", "");
				buyOffers.add(offer);
			}
			JSONArray sellArray = dataItem.getJSONArray("sell");
			for (int s = 0; s != sellArray.length(); s++) {
				JSONObject sellItem = sellArray.getJSONObject(s);
				Offer offer = new Offer();
				offer.type = getOfferType(sellItem.optInt("type"));
				offer.volume = sellItem.getInt("volume");
				offer.orderCount = sellItem.getInt("orderCount");
				offer.priceLimit = sellItem.optString("price", "");
				sellOffers.add(offer);
			}
		}
		return new Pair<List<Offer>, List<Offer>>(buyOffers, sellOffers);
	}

	/**
	 * Maps the numbers 0 to 3 onto OfferType. Any other number returns null, so callers may
	 * receive a null type.
	 */
	public OfferType getOfferType(int offerTypeId) {
		OfferType type = null;
		switch (offerTypeId) {
			case 0:
				type = OfferType.OFFER_NORMAL;
				break;
			case 1:
				type = OfferType.OFFER_PCR0;
				break;
			case 2:
				type = OfferType.OFFER_PCR;
				break;
			case 3:
				type = OfferType.OFFER_PKC;
				break;
		}
		return type;
	}


	/**
	 * Each string in data is converted with getChartType, so one unknown code makes the whole call
	 * throw.
	 */
	public List<ChartType> getChartTypesList(JSONObject result) throws JSONException {
		List<String> kinds = arrayToList(result.getJSONArray("data"));
		List<ChartType> kindsEnum = new ArrayList<ChartType>();
		for (String kind : kinds)
			kindsEnum.add(getChartType(kind));
		return kindsEnum;
	}

	/**
	 * Builds a chart from data. Identity, type, unit and precision are required; then one
	 * ChartValue is built per values element and one ChartProfile per profiles element, both in
	 * JSON order. tko counts as true only when it equals 1, and a missing tko gives false.
	 */
	public Chart getFullChart(JSONObject result) throws JSONException {
		Chart chart = new Chart();
		final JSONObject chartJson = result.getJSONObject("data");
		chart.id = chartJson.getInt("chartId");
		chart.type = getChartType(chartJson.getString("inKindId"));
		chart.currency = chartJson.getString("unit");
		chart.precision = chartJson.getInt("precision");
		chart.values = new ArrayList<ChartValue>();
		chart.profiles = new ArrayList<ChartProfile>();
		final JSONArray valuesJson = chartJson.getJSONArray("values");
		for (int i = 0; i < valuesJson.length(); i++) {
			JSONObject valueJson = valuesJson.getJSONObject(i);
			ChartValue value = new ChartValue();
			value.k = (float) valueJson.getDouble("k");
			value.kOdn = (float) valueJson.getDouble("kOdn");
			value.o = valueJson.getInt("o");
			value.ts = valueJson.getLong("ts");
			value.tko = valueJson.optInt("tko") == 1;
			chart.values.add(value);
		}
		JSONArray profilesJson = chartJson.getJSONArray("profiles");
		for (int i = 0; i < profilesJson.length(); i++) {
			JSONObject profileJson = profilesJson.getJSONObject(i);
			ChartProfile profile = new ChartProfile();
			profile.cPcl = (float) profileJson.getDouble("cPcl");
			profile.k = (float) profileJson.getDouble("k");
			profile.kOdn = (float) profileJson.getDouble("kOdn");
			profile.name = profileJson.getString("name");
			profile.shortName = profileJson.getString("shortName");
			profile.t = profileJson.getString("t");
			// Start and end hours share one try. If the start fails, neither is set; if only the
			// end fails, the start stays set. Either way the profile is still added.
			try {
				profile.startDay = getApiHour(profileJson.getString("chartStartDay"));
				profile.endDay = getApiHour(profileJson.getString("chartEndDay"));
			} catch (JSONException e) {
				// ignore
			}
			chart.profiles.add(profile);
		}
		return chart;
	}


	/**
	 * Builds one alert plus a stub rating for its item. The value is read for every type except
	 * ALERT_ESPI and ALERT_EBI, and the base value only for the two percentage-change types, so
	 * those keys are required exactly for those types. The rating precision defaults to 2 when
	 * missing.
	 */
	public Alert getAlert(JSONObject alertJson) throws JSONException {
		Alert alert = new Alert();
		alert.id = alertJson.getInt("OID");
		alert.emailNotification = alertJson.getInt("EmailAlert") == 1;
		final String typeSysName = alertJson.getJSONObject("Type").getString("SysName");
		// getAlertType maps an unknown SysName to ALERT_EBI, so such an alert skips the value read
		// below.
		alert.type = getAlertType(typeSysName);
		final JSONObject ratingAlertJson = alertJson.getJSONObject("Item");
		if (alert.type != AlertType.ALERT_ESPI && alert.type != AlertType.ALERT_EBI)
			alert.value = (float) ratingAlertJson.getDouble("value");
		if (alert.type == AlertType.ALERT_PERC_CHANGE_ABOVE || alert.type == AlertType.ALERT_PERC_CHANGE_BELOW)
			alert.baseValue = (float) ratingAlertJson.getDouble("baseValue");
		alert.lastValue = (float) alertJson.getDouble("LastValue");
		alert.text = alertJson.getString("Description");
		// A null AlarmDate leaves date unset.
		if (!alertJson.isNull("AlarmDate"))
			alert.date = getApiDate(alertJson.getString("AlarmDate"));
		alert.rating = new Rating();
		alert.rating.id = ratingAlertJson.getInt("id");
		alert.rating.category = new RatingsCategory();
		alert.rating.category.id = ratingAlertJson.getInt("type");
		alert.rating.precision = ratingAlertJson.optInt("precision", 2);
		alert.rating.currency = ratingAlertJson.optString("unit");
		alert.rating.changePercentage = (float) ratingAlertJson.optDouble("changePercent");
		alert.rating.name = ratingAlertJson.optString("name");
		alert.rating.changePoint = (float) ratingAlertJson.optDouble("changePoint");
		alert.rating.shortName = ratingAlertJson.optString("shortName");
		alert.rating.value = (float) ratingAlertJson.optDouble("currentValue");
		return alert;
	}

	/**
	 * Parses each data element with getAlert, so one malformed alert throws and discards the whole
	 * list.
	 */
	public List<Alert> getAlerts(JSONObject json) throws JSONException {
		List<Alert> alertList = new ArrayList<Alert>();
		final JSONArray array = json.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			final JSONObject alertJson = array.getJSONObject(i);
			alertList.add(getAlert(alertJson));
		}
		return alertList;
	}

	/**
	 * Delegates to getAlerts and expects the same response shape.
	 */
	public List<Alert> getAlertsByItem(JSONObject json) throws JSONException {
		return getAlerts(json);
	}


	/**
	 * Returns the sysName of each element in order; every element needs that key.
	 */
	public List<String> getColors(JSONArray json) throws JSONException {
		List<String> colors = new ArrayList<String>();
		for (int i = 0; i < json.length(); i++)
			colors.add(json.getJSONObject(i).getString("sysName"));
		return colors;
	}


	/**
	 * Converts each SysName with getAlertType. Since unknown names fall back to ALERT_EBI, they
	 * appear in the list as ALERT_EBI entries.
	 */
	public List<AlertType> getTypes(JSONArray json) throws JSONException {
		List<AlertType> types = new ArrayList<AlertType>();
		for (int i = 0; i < json.length(); i++) {
			AlertType type = getAlertType(json.getJSONObject(i).getString("SysName"));
			if (type != null)
				types.add(type);
		}
		return types;
	}


	/**
	 * Inverse of getAlertType, used for requests. Null or any other value throws JSONException.
	 */
	public String getAlertTypeName(AlertType alertType) throws JSONException {
		final String s;
		if (alertType == AlertType.ALERT_VALUE_ABOVE)
			s = "ValueAbove";
		else if (alertType == AlertType.ALERT_VALUE_BELOW)
			s = "ValueBelow";
		else if (alertType == AlertType.ALERT_PERC_CHANGE_ABOVE)
			s = "ChangeAbove";
		else if (alertType == AlertType.ALERT_PERC_CHANGE_BELOW)
			s = "ChangeBelow";
		else if (alertType == AlertType.ALERT_ESPI)
			s = "ESPI";
		else if (alertType == AlertType.ALERT_EBI)
			s = "EBI";
		else
			throw new JSONException("can't parse alert type: " + alertType);
		return s;
	}

	/**
	 * The comparison ignores case, so "valueabove" and "VALUEABOVE" both match. Null and unknown
	 * names fall through to ALERT_EBI.
	 */
	private AlertType getAlertType(String alertType) throws JSONException {
		return "ValueAbove".equalsIgnoreCase(alertType) ? AlertType.ALERT_VALUE_ABOVE
				: "ValueBelow".equalsIgnoreCase(alertType) ? AlertType.ALERT_VALUE_BELOW
				: "ChangeAbove".equalsIgnoreCase(alertType) ? AlertType.ALERT_PERC_CHANGE_ABOVE
				: "ChangeBelow".equalsIgnoreCase(alertType) ? AlertType.ALERT_PERC_CHANGE_BELOW
				: "ESPI".equalsIgnoreCase(alertType) ? AlertType.ALERT_ESPI
				: "EBI".equalsIgnoreCase(alertType) ? AlertType.ALERT_EBI
				: AlertType.ALERT_EBI;
	}


	/**
	 * Parses the transactions with getWalletTransactions, then points each one at the same given
	 * Security object.
	 */
	public List<Transaction> getSecurityTransactions(JSONObject json, Security security) throws JSONException {
		List<Transaction> transactions = getWalletTransactions(json);
		for (Transaction t : transactions)
			t.security = security;
		return transactions;
	}

	/**
	 * Each element needs OID, Commission, UnitPrice, NumberOfValues and the three result figures.
	 * TransactionDate and Deleted are optional and stay unset when null.
	 */
	public List<Transaction> getWalletTransactions(JSONObject json) throws JSONException {
		List<Transaction> transactions = new ArrayList<Transaction>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject transactionItem = data.getJSONObject(i);
			Transaction transaction = new Transaction();
			transaction.id = transactionItem.getInt("OID");
			transaction.commision = (float) transactionItem.getDouble("Commission");
			if (!transactionItem.isNull("TransactionDate"))
				transaction.transactionDate = getApiDate(transactionItem.getString("TransactionDate"));
			if (!transactionItem.isNull("Deleted"))
				transaction.deletedDate = getApiDate(transactionItem.getString("Deleted"));
			transaction.unitPrice = (float) transactionItem.getDouble("UnitPrice");
			// The count is stored without its sign, so -10 and 10 both give 10.
			transaction.numberOfValues = Math.abs(transactionItem.getInt("NumberOfValues"));
			transaction.lossOrProfitValue = (float) transactionItem.getDouble("lossOrProfitValue");
			transaction.returnOfInvestment = (float) transactionItem.getDouble("returnOfInvestment");
			transaction.sumValue = (float) transactionItem.getDouble("sumValue");
			transactions.add(transaction);
		}
		return transactions;
	}

	/**
	 * Parses each data element with getWalletSecurity, in order.
	 */
	public List<Security> getWalletAllSecurities(JSONObject json) throws JSONException {
		List<Security> securities = new ArrayList<Security>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject dataItem = data.getJSONObject(i);
			Security security = getWalletSecurity(dataItem);
			securities.add(security);
		}
		return securities;
	}

	/**
	 * Builds a security with a stub rating, using the name as both name and shortName. datumValue
	 * and currentValue become NaN when missing, while the other figures are required and throw.
	 */
	public Security getWalletSecurity(JSONObject dataItem) throws JSONException {
		Security security = new Security();
		security.rating = new Rating();
		security.rating.id = dataItem.getInt("id");
		security.rating.name = security.rating.shortName = dataItem.getString("name");
		security.rating.category = new RatingsCategory();
		security.rating.category.id = dataItem.getInt("type");
		security.datumValue = (float) dataItem.optDouble("datumValue");
		security.currentValue = (float) dataItem.optDouble("currentValue");
		security.allSecuritiesCount = dataItem.getInt("allSecuritiesCount");
		security.currentChangePercent = (float) dataItem.getDouble("currentChangePercent");
		security.allSecuritiesDailyChangeValue = (float) dataItem.getDouble("allSecuritiesDailyChangeValue");
		security.currentChangeValue = (float) dataItem.getDouble("currentChangeValue");
		security.allSecuritiesAverageBuyPrice = (float) dataItem.getDouble("allSecuritiesAverageBuyPrice");
		security.allSecuritiesValue = (float) dataItem.getDouble("allSecuritiesValue");
		security.allSecuritiesChangePercent = (float) dataItem.getDouble("allSecuritiesChangePercent");
		security.allSecuritiesChangeValue = (float) dataItem.getDouble("allSecuritiesChangeValue");
		return security;
	}

	/**
	 * Wallet identity and figures come from the nested statistic object, while currency and
	 * creation date come from the wallet element itself. Figures read with optDouble become NaN
	 * when missing.
	 */
	public List<Wallet> getWalletsList(JSONObject json) throws JSONException {
		List<Wallet> walletList = new ArrayList<Wallet>();
		final JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject walletJson = data.getJSONObject(i);
			final JSONObject statisticJson = walletJson.getJSONObject("statistic");
			Wallet wallet = new Wallet();
			wallet.currency = walletJson.getString("currency");
			wallet.creationDate = getApiDate(walletJson.getString("creationDate"));
			wallet.id = statisticJson.getInt("walletOID");
			wallet.title = statisticJson.getString("walletName");
			wallet.totalValue = (float) statisticJson.getDouble("totalValue");
			wallet.allPeriodChangePercent = (float) statisticJson.optDouble("allPeriodChangePercent");
			wallet.yearChangePercent = (float) statisticJson.optDouble("yearChangePercent");
			wallet.lossOrProfitValue = (float) statisticJson.getDouble("lossOrProfitValue");
			wallet.returnOfInvestment = (float) statisticJson.getDouble("returnOfInvestment");
			wallet.dailyChangePercent = (float) statisticJson.optDouble("dailyChangePercent");
			walletList.add(wallet);
		}
		return walletList;
	}

	/**
	 * Unlike getWalletsList, this reads a flat object. cashValue is required, and every other
	 * figure becomes NaN when missing. Best and worst securities are filled only when their
	 * objects exist, and fullDetails is set on the result.
	 */
	public Wallet getWalletStatistic(JSONObject json) throws JSONException {
		Wallet wallet = new Wallet();
		wallet.id = json.getInt("walletOID");
		wallet.title = json.getString("name");
		wallet.currency = json.getString("currency");
		wallet.creationDate = getApiDate(json.getString("creationDate"));
		wallet.returnOfInvestment = (float) json.optDouble("returnOfInvestment");
		wallet.dailyChangePercent = (float) json.optDouble("dailyChangePercent");
		wallet.totalValue = (float) json.optDouble("totalValue");
		wallet.lossOrProfitValue = (float) json.optDouble("lossOrProfitValue");
		wallet.costsOfBuying = (float) json.optDouble("costsOfBuying");
		wallet.cashValue = (float) json.getDouble("cashValue");
		wallet.dailyChangeValue = (float) json.optDouble("dailyChangeValue");
		wallet.allSecuritiesValue = (float) json.optDouble("allSecuritiesValue");
		wallet.allSellTransactionsCommission = (float) json.optDouble("allSellTransactionsCommission");
		wallet.allBuyTransactionsCommission = (float) json.optDouble("allBuyTransactionsCommission");
		JSONObject bestSecuritiesResult = json.optJSONObject("bestSecuritiesResult");
		if (bestSecuritiesResult != null) {
			wallet.bestSecurityValue = (float) bestSecuritiesResult.getDouble("currentChangePercent");
			wallet.bestSecurityShortName = bestSecuritiesResult.getString("name");
		}
		JSONObject worstSecuritiesResult = json.optJSONObject("worstSecuritiesResult");
		if (worstSecuritiesResult != null) {
			wallet.worstSecurityValue = (float) worstSecuritiesResult.getDouble("currentChangePercent");
			wallet.worstSecurityShortName = worstSecuritiesResult.getString("name");
		}
		wallet.fullDetails = true;
		return wallet;
	}

	/**
	 * Same layout as getWalletsList, with cashValue also required from the statistic object.
	 */
	public List<GameWallet> getGameWalletList(JSONObject json) throws JSONException {
		List<GameWallet> walletList = new ArrayList<GameWallet>();
		final JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject walletJson = data.getJSONObject(i);
			final JSONObject statisticJson = walletJson.getJSONObject("statistic");
			GameWallet wallet = new GameWallet();
			wallet.currency = walletJson.getString("currency");
			wallet.creationDate = getApiDate(walletJson.getString("creationDate"));
			wallet.id = statisticJson.getInt("walletOID");
			wallet.title = statisticJson.getString("walletName");
			wallet.totalValue = (float) statisticJson.getDouble("totalValue");
			wallet.cashValue = (float) statisticJson.getDouble("cashValue");
			wallet.allPeriodChangePercent = (float) statisticJson.optDouble("allPeriodChangePercent");
			wallet.yearChangePercent = (float) statisticJson.optDouble("yearChangePercent");
			wallet.lossOrProfitValue = (float) statisticJson.getDouble("lossOrProfitValue");
			wallet.returnOfInvestment = (float) statisticJson.getDouble("returnOfInvestment");
			wallet.dailyChangePercent = (float) statisticJson.optDouble("dailyChangePercent");
			walletList.add(wallet);
		}
		return walletList;
	}


	/**
	 * Reads a flat game wallet object. Best and worst results are optional, and their percentages
	 * become NaN when missing. positionInRank, costsOfBuying, cashValue and allSecuritiesValue are
	 * required.
	 */
	public GameWallet getGameWalletStatistic(JSONObject json) throws JSONException {
		GameWallet gameWallet = new GameWallet();
		gameWallet.id = json.getInt("walletOID");
		gameWallet.title = json.getString("name");
		gameWallet.cashValue = json.getInt("cashValue");
		gameWallet.currency = json.getString("currency");
		gameWallet.creationDate = getApiDate(json.getString("creationDate"));
		gameWallet.returnOfInvestment = (float) json.optDouble("returnOfInvestment");
		gameWallet.dailyChangePercent = (float) json.optDouble("dailyChangePercent");
		gameWallet.totalValue = (float) json.optDouble("totalValue");
		gameWallet.lossOrProfitValue = (float) json.optDouble("lossOrProfitValue");
		gameWallet.dailyChangeValue = (float) json.optDouble("dailyChangeValue");
		final JSONObject bestSecuritiesResult = json.optJSONObject("bestSecuritiesResult");
		if (bestSecuritiesResult != null) {
			gameWallet.bestSecurityValue = (float) bestSecuritiesResult.optDouble("currentChangePercent");
			gameWallet.bestSecurityShortName = bestSecuritiesResult.getString("name");
		}
		final JSONObject worstSecuritiesResult = json.optJSONObject("worstSecuritiesResult");
		if (worstSecuritiesResult != null) {
			gameWallet.worstSecurityValue = (float) worstSecuritiesResult.optDouble("currentChangePercent");
			gameWallet.worstSecurityShortName = worstSecuritiesResult.getString("name");
		}
		gameWallet.positionInRank = json.getInt("positionInRank");
		gameWallet.costsOfBuying = (float) json.getDouble("costsOfBuying");
		// This second read of cashValue as a double replaces the integer read above, so the stored
		// value is the double cast to float.
		gameWallet.cashValue = (float) json.getDouble("cashValue");
		gameWallet.allSecuritiesValue = (float) json.getDouble("allSecuritiesValue");
		gameWallet.fullDetails = true;
		return gameWallet;
	}

	/**
	 * Like getWalletSecurity, but only id, name, type and allSecuritiesCount are required; every
	 * other figure becomes NaN when missing.
	 */
	public List<GameSecurity> getGameWalletAllSecurities(JSONObject json) throws JSONException {
		List<GameSecurity> securities = new ArrayList<GameSecurity>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject dataItem = data.getJSONObject(i);
			GameSecurity security = new GameSecurity();
			security.rating = new Rating();
			security.rating.id = dataItem.getInt("id");
			security.rating.name = security.rating.shortName = dataItem.getString("name");
			security.rating.category = new RatingsCategory();
			security.rating.category.id = dataItem.getInt("type");
			security.datumValue = (float) dataItem.optDouble("datumValue");
			security.allSecuritiesValue = (float) dataItem.optDouble("allSecuritiesValue");
			security.allSecuritiesDailyChangeValue = (float) dataItem.optDouble("allSecuritiesDailyChangeValue");
			security.currentValue = (float) dataItem.optDouble("currentValue");
			security.allSecuritiesCount = dataItem.getInt("allSecuritiesCount");
			security.currentChangePercent = (float) dataItem.optDouble("currentChangePercent");
			security.currentChangeValue = (float) dataItem.optDouble("currentChangeValue");
			security.allSecuritiesAverageBuyPrice = (float) dataItem.optDouble("allSecuritiesAverageBuyPrice");
			security.allSecuritiesChangePercent = (float) dataItem.optDouble("allSecuritiesChangePercent");
			security.allSecuritiesChangeValue = (float) dataItem.optDouble("allSecuritiesChangeValue");
			securities.add(security);
		}
		return securities;
	}

	/**
	 * Builds each game transaction with a stub security made from the item's id, name and type. A
	 * missing OID gives id 0, and the count is stored without its sign.
	 */
	public List<GameTransaction> getGameWalletTransactions(JSONObject json) throws JSONException {
		List<GameTransaction> transactions = new ArrayList<GameTransaction>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject transactionItem = data.getJSONObject(i);
			GameTransaction transaction = new GameTransaction();
			if (!transactionItem.isNull("TransactionDate"))
				transaction.transactionDate = getApiDate(transactionItem.getString("TransactionDate"));
			if (!transactionItem.isNull("Deleted"))
				transaction.deletedDate = getApiDate(transactionItem.getString("Deleted"));
			transaction.id = transactionItem.optInt("OID");
			transaction.numberOfValues = Math.abs(transactionItem.getInt("NumberOfValues"));
			transaction.unitPrice = (float) transactionItem.getDouble("UnitPrice");
			transaction.sumValue = (float) transactionItem.getDouble("sumValue");
			transaction.security = new GameSecurity();
			// The order holds no current price: unknown.
			transaction.security.currentValue = Float.NaN;
			transaction.security.rating = new Rating();
			transaction.security.rating.id = transactionItem.getInt("Item_OID");
			transaction.security.rating.name = transactionItem.getString("ItemName");
			transaction.security.rating.shortName = transaction.security.rating.name;
			transaction.security.rating.category = new RatingsCategory();
			transaction.security.rating.category.id = transactionItem.getInt("ItemType_OID");
			transactions.add(transaction);
		}
		return transactions;
	}

	/**
	 * Returns first whether the account has online access and second whether it is online. A
	 * missing key counts as false, while a present value that is neither a boolean nor boolean
	 * text throws.
	 */
	public Pair<Boolean,Boolean> checkOnline(JSONObject json) throws JSONException {
		final boolean hasOnlineAccess;
		if (json.has("onlineAccess") && json.getBoolean("onlineAccess"))
			hasOnlineAccess = true;
		else
			hasOnlineAccess = false;
		final boolean online = json.has("online") && json.getBoolean("online");
		return new Pair<Boolean,Boolean>(hasOnlineAccess,online);
	}

	/**
	 * gpwSession is true only when status equals 1, and a missing status reads as 0. lastDate is
	 * required and goes through getApiDate.
	 */
	public GpwSessionStatus getGpwSessionStatus(JSONObject json) throws JSONException {
		GpwSessionStatus gpwSessionStatus = new GpwSessionStatus();
		gpwSessionStatus.gpwSession = json.optInt("status") == 1;
		gpwSessionStatus.date = getApiDate(json.getString("lastDate"));
		return gpwSessionStatus;
	}
}
