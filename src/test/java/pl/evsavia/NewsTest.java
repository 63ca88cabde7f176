/*
 * Tests of the phone news tab, article details and news-category options, checked against the
 * texts the StubServer's news data produces. Before each test a logged-in PhoneActivity shows a
 * NewsListView inside an ActionBarDecorView, and setup waits for the first category's three rows.
 * Tests click or tap views, build the activity named by each started intent, wait with waitFor,
 * and compare texts() of the screen. openDetails, playedVideo, checks and drag are the shared
 * steps. Some tests change server.data or the server address property before acting, and restore
 * the address themselves.
 */
package pl.evsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.evsavia.data.Data;
import pl.evsavia.data.News;
import pl.evsavia.data.NewsCategory;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.NewsListView;
import pl.evsavia.ui.phone.NewsContentOptionsPhoneActivity;
import pl.evsavia.ui.phone.NewsDetailsPhoneActivity;
import pl.evsavia.ui.phone.PhoneActivity;
import pl.evsavia.ui.phone.VideoPlayerActivity;
import pl.evsavia.ui.view.VideoImageView;
import pl.polidea.imagemanager.ManagedImageView;
import server.StubServer;

/**
 * The news tab, article details and news categories of the phone screens, against the server's
 * "news" data.
 */
public class NewsTest extends AppHarness {
	/**
	 * Set in openNewsTab for every test; the list and strip are found inside main's content.
	 */
	private PhoneActivity main;
	private ListView newsList;
	private ViewGroup categoriesStrip;

	@Before
	public void openNewsTab() throws Exception {
		// Logging in first means the tab loads the logged-in user's categories.
		logIn("anna@example.pl", "haslo123");
		// As MainPhoneView opens the news tab.
		ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).create();
		main = controller.get();
		NewsListView view = new NewsListView(main);
		view.refreshContent();
		main.setContentView(new ActionBarDecorView(view));
		// visible() attaches the window, so views are laid out and the ListView makes its rows.
		controller.start().resume().visible();
		newsList = (ListView) main.findViewById(R.id.news_list);
		categoriesStrip = (ViewGroup) main.findViewById(R.id.categories_lay);
		// Three rows are the first category's articles; tests start from this state.
		waitFor(() -> newsList.getChildCount() == 3);
	}

	@Test
	public void newsTabShowsTheUsersCategoriesAndTheSelectedOnesNewsNewestFirst() {
		// The strip shows only the user's enabled categories, in their saved order.
		assertEquals(Arrays.asList("Gospodarka", "Giełda"), texts(categoriesStrip));
		// Each row gives its title and then its lead, so three rows give six strings, newest
		// article first.
		assertEquals(Arrays.asList("Stopy procentowe bez zmian", "Rada utrzymała stopy na dotychczasowym poziomie.",
				"Komentarz dnia", "Ekonomista o decyzji Rady.", "Targi w Poznaniu", "Zdjęcia z pierwszego dnia targów."), texts(newsList));
		// The dot is shown on unread articles; the first one has not been opened yet.
		assertEquals(View.VISIBLE, newsList.getChildAt(0).findViewById(R.id.dot_img).getVisibility());
		ManagedImageView thumb = (ManagedImageView) newsList.getChildAt(0).findViewById(R.id.thumb_img);
		// The thumbnail loads in the background, so the test waits until a bitmap replaces the
		// placeholder before checking its 120-pixel width.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
		assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		// Selecting the second category replaces the list with that category's single article.
		categoriesStrip.getChildAt(1).performClick();
		waitFor(() -> newsList.getChildCount() == 1);
		assertEquals(Arrays.asList("WIG20 w górę", "Indeks zyskał 1,2 procent."), texts(newsList));
	}

	@Test
	public void articleDetailsChangeContrastAndTextSizeShareAndGoToTheNextArticle() {
		Activity details = openDetails(0);
		View body = details.findViewById(R.id.news_detail_scroll);
		assertTrue(texts(body).contains("Stopy procentowe bez zmian"));
		// The background is recorded first, so the assertion after the white check proves the
		// contrast button changed it.
		int background = ((ColorDrawable) body.getBackground()).getColor();
		details.findViewById(R.id.contrast_btn).performClick();
		assertEquals(details.getResources().getColor(R.color.white), ((ColorDrawable) body.getBackground()).getColor());
		assertTrue(background != details.getResources().getColor(R.color.white));
		float size = ((TextView) details.findViewById(R.id.news_detail_title)).getTextSize();
		details.findViewById(R.id.text_size_btn).performClick();
		// Text size grows by half with a 0.5 px tolerance: a title at 30 px is expected at 44.5 to
		// 45.5 px.
		assertEquals(size * 1.5f, ((TextView) details.findViewById(R.id.news_detail_title)).getTextSize(), 0.5f);

		details.findViewById(R.id.share_btn).performClick();
		// Share starts a send intent from the details activity, carrying the article's link in its
		// text.
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Polecam artykuł http://biznes.example/gospodarka/stopy-1", share.getStringExtra(Intent.EXTRA_TEXT));

		// The first article has no previous one: the action bar offers only "next".
		ViewGroup actions = (ViewGroup) details.findViewById(R.id.actions_lay);
		// With one action there is only "next"; clicking it loads the second article, which is
		// shown in the video layout, and then both actions are offered.
		assertEquals(1, actions.getChildCount());
		actions.getChildAt(0).performClick();
		waitFor(() -> details.findViewById(R.id.video_detail_scroll).getVisibility() == View.VISIBLE);
		assertTrue(texts(details.findViewById(R.id.video_detail_scroll)).contains("Komentarz dnia"));
		assertEquals(2, actions.getChildCount());
	}

	@Test
	public void openingAnArticleMarksItReadInTheList() {
		// Opening the second row marks only that row read; the first row keeps its dot.
		openDetails(1);
		assertEquals(View.VISIBLE, newsList.getChildAt(0).findViewById(R.id.dot_img).getVisibility());
		assertEquals(View.INVISIBLE, newsList.getChildAt(1).findViewById(R.id.dot_img).getVisibility());
	}

	@Test
	public void newsCategoriesAreEnabledReorderedAndSaved() throws Exception {
		((ViewGroup) main.findViewById(R.id.actions_lay)).getChildAt(1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsContentOptionsPhoneActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent, as the app would start it.
		Activity options = Robolectric.buildActivity(NewsContentOptionsPhoneActivity.class, intent).setup().get();
		ListView list = (ListView) options.findViewById(R.id.news_categories_list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(Arrays.asList("Gospodarka", "Giełda", "Waluty"), texts(list));
		// The first two categories are enabled and the third is not.
		assertEquals(Arrays.asList(true, true, false), checks(list));

		((CheckBox) list.getChildAt(2).findViewById(R.id.category_check)).performClick();
		((CheckBox) list.getChildAt(0).findViewById(R.id.category_check)).performClick();
		// "Change order", then drag Waluty by its handle to the top.
		((ViewGroup) options.findViewById(R.id.actions_lay)).getChildAt(0).performClick();
		// The clicks above enable Waluty and disable Gospodarka; the drag moves row 2 to row 0,
		// giving Waluty, Gospodarka, Giełda.
		drag(list, 2, 0);
		assertEquals(Arrays.asList("Waluty", "Gospodarka", "Giełda"), texts(list));
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(options::isFinishing);

		List<String> saved = new ArrayList<String>();
		// Only enabled categories are saved, in the new order, so the disabled Gospodarka is
		// dropped.
		for (NewsCategory category : inBackground(Data::getUserNewsCategories)) {
			saved.add(category.name);
		}
		assertEquals(Arrays.asList("Waluty", "Giełda"), saved);
		// The news tab heard of the change and shows the new categories, none selected, and a
		// tap on the strip reaches it: no loading is left over it.
		waitFor(() -> texts(categoriesStrip).equals(saved));
		// Tapped through the window rather than with performClick, so a view still laid over the
		// strip would take the tap and the wait below would time out.
		tapOnScreen(categoriesStrip.getChildAt(0));
		waitFor(() -> newsList.getChildCount() == 1);
		assertEquals(Arrays.asList("Złoty mocniejszy", "Euro kosztuje mniej niż wczoraj."), texts(newsList));
	}

	@Test
	public void theRefreshButtonCoversTheListAndLeavesTheCategoriesStripUsable() {
		// Giełda's news fail to load (the app pointed at a closed port): the refresh button covers
		// the list.
		System.setProperty(StubServer.SETTING, "http://127.0.0.1:1");
		// With the address property on an unreachable port, loading the second category fails.
		tapOnScreen(categoriesStrip.getChildAt(1));
		View list = main.findViewById(R.id.news_list_container);
		waitFor(() -> texts(list).contains(main.getString(R.string.refresh)));
		// The address is restored as soon as the failure shows, so later loads reach the server
		// again.
		System.setProperty(StubServer.SETTING, server.getUrl());

		tapOnScreen(categoriesStrip.getChildAt(0));
		waitFor(() -> newsList.getChildCount() == 3);
		// Once a load succeeds, the container shows exactly the list's texts, so the refresh
		// button is gone.
		assertEquals(texts(newsList), texts(list));
		assertEquals("Stopy procentowe bez zmian", texts(newsList).get(0));

		System.setProperty(StubServer.SETTING, "http://127.0.0.1:1");
		tapOnScreen(categoriesStrip.getChildAt(1));
		waitFor(() -> texts(list).contains(main.getString(R.string.refresh)));
		System.setProperty(StubServer.SETTING, server.getUrl());
		// Tapping the container hits the refresh button, which reloads the second category from
		// the restored server.
		tapOnScreen(list);
		waitFor(() -> texts(newsList).contains("WIG20 w górę"));
	}

	// The rules the jobs rest on.

	@Test
	public void eachArticleKindIsRenderedWithItsBlocksAndItsVideosPlay() {
		Activity article = openDetails(0);
		// Joining with "|" keeps block order, so the prefix check proves the header line and the
		// title come first.
		String text = String.join("|", texts(article.findViewById(R.id.news_detail)));
		assertTrue(text, text.startsWith("Gospodarka | 2026-12-15T09:30:00 | Redakcja|Stopy procentowe bez zmian|"));
		for (String block : new String[] { "Rada Polityki Pieniężnej pozostawiła stopy bez zmian.", "Decyzja była zgodna z oczekiwaniami.",
				"stopa referencyjna 5,75%", "stopa lombardowa 6,25%", "PAP  | Posiedzenie Rady", "Konferencja prezesa" }) {
			assertTrue(block, text.contains(block));
		}
		// The first article's video block starts the player for video 882301 in the biznes area.
		assertEquals("882301", playedVideo(article, R.id.news_detail));

		Activity video = openDetails(1);
		assertEquals(Arrays.asList("Gospodarka | 2026-12-15T08:00:00 | Redakcja wideo", "Komentarz dnia", "Ekonomista ocenia decyzję Rady.", "Rozmowa trwa pięć minut.\n\n"),
				texts(video.findViewById(R.id.video_detail)));
		assertEquals("882302", playedVideo(video, R.id.video_detail));

		Activity gallery = openDetails(2);
		assertEquals(Arrays.asList("Gospodarka | 2026-12-14T16:00:00 | Redakcja", "Targi w Poznaniu", "1/2", "Pierwszy dzień", "Hala główna",
				"Wystawcy z dwudziestu krajów.\n\nTargi potrwają do piątku.\n\n"), texts(gallery.findViewById(R.id.gallery_detail)));
		// Child 3 of the gallery layout is the image, after the header, title and counter.
		View image = ((ViewGroup) gallery.findViewById(R.id.gallery_detail)).getChildAt(3);
		waitFor(() -> image.getWidth() > 0);
		// An up event at the image's right edge (width minus 1) moves to the next image: the
		// counter goes from 1/2 to 2/2 and caption and body change with it.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, image.getWidth() - 1, image.getHeight() / 2f, 0));
		assertEquals(Arrays.asList("Gospodarka | 2026-12-14T16:00:00 | Redakcja", "Targi w Poznaniu", "2/2", "Stoisko polskie", "Targi potrwają do piątku.\n\n"),
				texts(gallery.findViewById(R.id.gallery_detail)));
	}

	@Test
	public void aGalleryImageBlockWithNoImageIsPassedOver() throws Exception {
		// The third part of article targi-3 gets an image block with nothing but its type before
		// the article opens.
		JSONArray articles = server.data.getJSONObject("news").getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			if (articles.getJSONObject(i).getString("uuid").equals("targi-3")) {
				articles.getJSONObject(i).getJSONArray("parts").getJSONArray(2).put(new JSONObject().put("type", "image"));
			}
		}
		// The gallery shows exactly what it shows without the added block, counter 1/2 included,
		// so the block was skipped.
		Activity gallery = openDetails(2);
		assertEquals(Arrays.asList("Gospodarka | 2026-12-14T16:00:00 | Redakcja", "Targi w Poznaniu", "1/2", "Pierwszy dzień", "Hala główna",
				"Wystawcy z dwudziestu krajów.\n\nTargi potrwają do piątku.\n\n"), texts(gallery.findViewById(R.id.gallery_detail)));
	}

	@Test
	public void readMarksAreKeptAcrossRestarts() throws Exception {
		openDetails(2);
		// Data.init runs again on the application, as at a restart, so the read flags below come
		// from what was kept.
		Data.init(RuntimeEnvironment.getApplication());
		NewsCategory category = inBackground(Data::getUserNewsCategories).get(0);
		List<Boolean> read = new ArrayList<Boolean>();
		// Page 0 with up to 100 items covers all three articles of the first category.
		for (News news : inBackground(() -> Data.getNewsForCategory(category, 0, 100))) {
			read.add(news.read);
		}
		// Only the third article, opened above, is marked read.
		assertEquals(Arrays.asList(false, false, true), read);
	}

	@Test
	public void newsCategoriesAreNotSavedWithNoneEnabled() throws Exception {
		// Built without an intent; the options load the categories on their own.
		Activity options = Robolectric.buildActivity(NewsContentOptionsPhoneActivity.class).setup().get();
		ListView list = (ListView) options.findViewById(R.id.news_categories_list);
		waitFor(() -> list.getChildCount() == 3);
		((CheckBox) list.getChildAt(0).findViewById(R.id.category_check)).performClick();
		((CheckBox) list.getChildAt(1).findViewById(R.id.category_check)).performClick();
		// Unchecking both enabled categories leaves none, so OK shows the toast and the saved list
		// still has two.
		options.findViewById(R.id.ok_btn).performClick();
		assertEquals(options.getString(R.string.select_some_categories), ShadowToast.getTextOfLatestToast());
		assertEquals(2, inBackground(Data::getUserNewsCategories).size());
	}

	/** Taps the layout's video image and gives the video the player was started for. */
	private static String playedVideo(Activity details, int layout) {
		// Clicks every VideoImageView child of the layout, then checks the started player's area
		// extra and returns its video id.
		ViewGroup detail = (ViewGroup) details.findViewById(layout);
		for (int i = 0; i < detail.getChildCount(); i++) {
			if (detail.getChildAt(i) instanceof VideoImageView) {
				detail.getChildAt(i).performClick();
			}
		}
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("biznes", intent.getStringExtra("area"));
		return intent.getStringExtra("ckmId");
	}

	/** Opens the row's article as a tap on it does, and waits for it to be shown. */
	private Activity openDetails(int row) {
		// Position and id are both the row index, as a tap on that row would pass them.
		newsList.performItemClick(newsList.getChildAt(row), row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsPhoneActivity.class.getName(), intent.getComponent().getClassName());
		Activity details = Robolectric.buildActivity(NewsDetailsPhoneActivity.class, intent).setup().get();
		// Any text in the details view means the article has loaded.
		waitFor(() -> texts(details.findViewById(R.id.news_detail_view)).size() > 0);
		return details;
	}

	/**
	 * One entry per row the list currently shows, read from each row's checkbox.
	 */
	private static List<Boolean> checks(ListView list) {
		List<Boolean> checks = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++) {
			checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.category_check)).isChecked());
		}
		return checks;
	}

	/** Presses the drag handle of a row, moves to another row and lets go. */
	private static void drag(ListView list, int from, int to) {
		// Each wait idles the main looper, so the list's reaction to one event runs before the
		// next, and the rows are laid out before their positions are read.
		waitFor(() -> list.getChildCount() > Math.max(from, to));
		View handle = list.getChildAt(from).findViewById(android.R.id.icon);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		float toY = list.getChildAt(to).getTop() + 1;
		// The down event lands 1 px inside the handle of row from: the row's top plus the handle's
		// top in the row. The move and up events land 1 px below the top of row to.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, list.getChildAt(from).getTop() + handle.getTop() + 1, 0));
		waitFor(() -> list.getChildCount() > Math.max(from, to));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, toY, 0));
		waitFor(() -> list.getChildCount() > Math.max(from, to));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, toY, 0));
		waitFor(() -> list.getChildCount() > Math.max(from, to));
	}
}
