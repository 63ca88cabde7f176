/*
 * Feeds the news ListView from a plain list in which the position, the item id and the list index
 * are the same number. Each row shows the title and text with HTML markup removed, an unread dot
 * and an optional thumbnail.
 */
package pl.evsavia.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.News;
import pl.polidea.imagemanager.ManagedImageView;

public class NewsListAdapter extends BaseAdapter {

	private final NewsListView newsListView;
	private List<News> news;

	public NewsListAdapter(NewsListView newsListView) {
		this.newsListView = newsListView;
	}

	public void setNews(List<News> news) {
		this.news = news;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before setNews is called.
		return news == null || news.isEmpty() ? 0 : news.size();
	}

	@Override
	public Object getItem(int pos) {
		long id = getItemId(pos);
		// Because the id equals the position, only a negative position gives null; onItemClick in
		// NewsListView checks for null.
		return id < 0 ? null : news.get((int) id);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final News n = (News) getItem(position);
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = newsListView.getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.news_list_item, null);
		}
		view.setDrawingCacheEnabled(false);
		view.setWillNotCacheDrawing(true);
		ManagedImageView thumbImageView = (ManagedImageView) view.findViewById(R.id.thumb_img);
		// Runs on every bind, including recycled rows, before the new thumbnail is set.
		thumbImageView.unload();

		TextView titleTextView = (TextView) view.findViewById(R.id.title_txt);
		TextView textTextView = (TextView) view.findViewById(R.id.text_txt);
		ImageView dotImageView = (ImageView) view.findViewById(R.id.dot_img);

		titleTextView.setText(Html.fromHtml(n.title).toString());
		textTextView.setText(Html.fromHtml(n.text).toString());
		// INVISIBLE keeps the dot's space, so read and unread rows stay aligned; GONE removes a
		// missing thumbnail from the layout.
		dotImageView.setVisibility(n.read ? View.INVISIBLE : View.VISIBLE);
		thumbImageView.setVisibility(n.thumbnail == null ? View.GONE : View.VISIBLE);
		thumbImageView.setImage(n.thumbnail);

		return view;
	}

}
