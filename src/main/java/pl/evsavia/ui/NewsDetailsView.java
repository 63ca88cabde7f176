/*
 * Shows one news item in a NewsDetailView, with buttons for contrast, sharing and text size, and
 * an actions menu that steps to the previous or next news in the same category list. The news and
 * article fields drive rendering. setNews with a news but no article starts a background fetch,
 * and when it succeeds the fetch calls setNews again with the article set. When an article loads,
 * the news is marked read and a NewsReadNotification tells the list view to redraw. A preloaded
 * article must be passed to setArticle before setNews so that it is shown without a fetch.
 */
package pl.evsavia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.evsavia.R;
import pl.evsavia.data.Article;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.News;
import pl.evsavia.data.epub.EPubUtils;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.NewsDetailView;

public class NewsDetailsView extends AbstractBaseView {

	private NewsDetailView newsDetailView;
	/**
	 * Together with article, decides what setNews does: a news without an article is fetched
	 * first, while a news with an article is rendered at once.
	 */
	private News news;
	private Article article;

	public NewsDetailsView(AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.news_details, this);

		newsDetailView = (NewsDetailView) this.findViewById(R.id.news_detail_view);
		newsDetailView.initView();

		// kontrast
		View contrastBtn = findViewById(R.id.contrast_btn);
		contrastBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeContrast();
			}
		});
		// udostępnij
		View shareBtn = findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		// rozmiar czcionki
		View textSizeBtn = findViewById(R.id.text_size_btn);
		textSizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTextSize();
			}
		});
		// The indicator stays up until setNews renders content or a failed fetch hides it.
		showLoadingIndicator(false);
	}

	/**
	 * Sends the current title and text through Data.testPush on a plain thread, then posts the
	 * confirmation to the UI thread because showMessage touches views; a DataException is only
	 * logged. Needs news to be set.
	 */
	protected void pushNews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Data.testPush(news.title, news.text);
					post(new Runnable() {
						@Override
						public void run() {
							showMessage("push", "wysłano push", true);
						}
					});
				} catch (DataException e) {
					logException(e);
				}
			}
		}).start();
	}

	public void setArticle(Article article) {
		this.article = article;
		// A null article also clears whatever the detail view is showing.
		if(article==null) {
			newsDetailView.resetView();
		}
	}

	public void setNews(News news) {
		this.news = news;
		topViewChanged(this);
		hideRefreshButton();
		// On this branch the fetch ends by calling setNews again with article filled in, so the
		// second pass takes the else branch and renders. A null news also takes the else branch.
		if (news != null && article == null) {
			refreshContent();
		} else {
			newsDetailView.setArticle(news, article);
			hideLoadingIndicator();
		}
	}

	private void changeTextSize() {
		newsDetailView.changeFontSize(-1);
	}

	private void share() {
		if (news != null) {
			// The link is read from the detail view only once and is then cached on the news, so
			// later shares reuse it.
			if (news.shareLink == null) {
				news.shareLink = newsDetailView.getShareUri();
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");  
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, news.title);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Polecam artykuł " +
				news.shareLink.toString());
			activity.startActivity(shareIntent);
		}
	}

	@SuppressWarnings("deprecation")
	private void changeContrast() {
		newsDetailView.changeColorMode(-1);
	}

	/**
	 * Matches by id rather than by object identity and returns -1 when no item matches.
	 */
	private int indexOfNews(News n, List<News> newsList) {
		for (int i = 0; i != newsList.size(); i++) {
			if (n.id == newsList.get(i).id) {
				return i;
			}
		}
		return -1;
	}

	private boolean hasPreviousNews() {
		// Example: with list ids [5, 7, 9] and current id 7, the first id is 5, so the result is
		// true and goToPreviousNews picks index 1 - 1 = 0; with current id 5 it is false.
		return news != null && news.category != null && news.category.news != null
				&& news.category.news.size() >= 2 && news.category.news.get(0).id != news.id;
	}

	private boolean hasNextNews() {
		return news != null && news.category != null && news.category.news != null
				&& news.category.news.size() >= 2
				&& news.category.news.get(news.category.news.size() - 1).id != news.id;
	}

	private void goToPreviousNews() {
		if (hasPreviousNews()) {
			News prevNews = news.category.news.get(indexOfNews(news, news.category.news) - 1);
			newsDetailView.resetView();
			// Clearing the article makes setNews take its fetch branch for the new news instead of
			// rendering the old article.
			article = null;
			setNews(prevNews);
		}
	}

	private void goToNextNews() {
		if (hasNextNews()) {
			News nextNews = news.category.news.get(indexOfNews(news, news.category.news) + 1);
			newsDetailView.resetView();
			article = null;
			setNews(nextNews);
		}
	}

	@Override
	public Menu getActionsMenu() {
		// Item ids 0 (previous) and 1 (next) must match the cases in onActionsMenuItemSelected.
		Menu menu = new Menu(0, 0, R.string.espi_details);
		if (hasPreviousNews()) {
			menu.addMenuItem(new MenuItem(0, R.drawable.ic_lewa,
					R.string.previous));
		}
		if (hasNextNews()) {
			menu.addMenuItem(new MenuItem(1, R.drawable.ic_prawa, R.string.next));
		}
		return menu;
	}

	@Override
	public void onActionsMenuItemSelected(int id) {
		switch (id) {
			case 0:
				goToPreviousNews();
			break;
			case 1:
				goToNextNews();
			break;
		}
	}

	@Override
	public void refreshContent() {
		refreshNewsDetails();
	}

	private void refreshNewsDetails() {

		AsyncTask<News, Object, News> task = new AsyncTask<News, Object, News>() {
			protected void onPreExecute() {
				// onPostExecute treats a null article as a failure, so an article left over from
				// an earlier news must not survive into this run.
				article = null;
			}

			protected News doInBackground(News... params) {
				try {
					News n = params[0];
					// The lookup key joins the prefix, type and uuid with dashes; for example,
					// type 3 and uuid ab12 give PULS_CMS-3-ab12.
					String id = "PULS_CMS-" + n.type + "-" + n.uuid;
					article = Data.getNewsDetail(id, n.serviceId);
					// A failure in either call is logged and returns null, which onPostExecute
					// reports as an error.
					Data.markNewsAsRead(n, true);
					return n;
				} catch (Exception e) {
					logException(e);
				}
				return null;
			}

			protected void onPostExecute(News result) {
				if (result == null || article == null) {
					showMessage(-1, R.string.news_refresh_error, false);
					hideLoadingIndicator();
					showRefreshButton();
				} else {
					// Setting the read flag on this object hides its unread dot once the list
					// redraws in response to the notification below.
					result.read = true;
					setNews(result);

					// powiadom instancję newsList
					notificationCenter.emitNotification(NewsReadNotification.class,
							new NewsReadNotification());
				}
			}
		};

		// The task is bound to the news held when it starts; a later setNews does not change which
		// news it loads.
		task.execute(news);
	}

	public void destroyEPubView(){
	}

	/**
	 * Parses the file behind the epub Uri as XML and scans the link elements in the first head of
	 * the first html element. The first link that has a rel attribute decides the result: its href
	 * as a Uri, or null if it has no href. Parser and IO errors are logged and give null.
	 */
	private Uri readShareLinkFromEPub(Uri epub) {
		try {
			String path = EPubUtils.getEPubFilename(epub);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new File(path));
			Element root = (Element) doc.getElementsByTagName("html").item(0);
			Element head = (Element) root.getElementsByTagName("head").item(0);
			NodeList links = head.getElementsByTagName("link");
			for (int i = 0; i != links.getLength(); i++) {
				Element link = (Element) links.item(i);
				if (link.hasAttribute("rel")) {
					if (link.hasAttribute("href")) {
						String href = link.getAttribute("href");
						return Uri.parse(href);
					}
					break;
				}
			}
			return null;
		} catch (SAXException e) {
			logException(e);
		} catch (IOException e) {
			logException(e);
		} catch (ParserConfigurationException e) {
			logException(e);
		}
		return null;
	}

	@Override
	public String getActionBarTitle() {
		return this.getResources().getString(R.string.news_details);
	}

	@Override
	public String getActionBarSubtitle() {
		// The subtitle is null until a news is set.
		return this.news == null ? null : this.news.title;
	}

}
