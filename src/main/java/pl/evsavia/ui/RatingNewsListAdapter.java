/*
 * Adapts a list of rating news for a ListView, showing each item's date and title in a row
 * inflated from a layout; RatingNewsListView hands in the list, and a null list counts as empty.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.RatingNews;

public class RatingNewsListAdapter extends BaseAdapter {

    private final RatingNewsListView ratingNewsView;

    private List<RatingNews> ratingNews;

    public RatingNewsListAdapter(RatingNewsListView ratingNewsList) {
        this.ratingNewsView = ratingNewsList;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged afterwards, as
     * RatingNewsListView does.
     */
    public void setRatingNews(List<RatingNews> ratingNews) {
        this.ratingNews = ratingNews;
    }

    @Override
    public int getCount() {
        return this.ratingNews == null ? 0 : this.ratingNews.size();
    }

    @Override
    public Object getItem(int position) {
        return this.ratingNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RatingNews news = (RatingNews) getItem(position);
        final View view;
        // A recycled row is reused as it is, and both texts are overwritten below, so nothing from
        // its earlier item stays visible.
        if (convertView == null) {
            view = this.ratingNewsView.activity.getLayoutInflater().inflate(R.layout.rating_news_list_item, null);
        } else {
            view = convertView;
        }
        final TextView dateText = (TextView) view.findViewById(R.id.date_txt);
        final TextView textTxt = (TextView) view.findViewById(R.id.text_txt);
        // Dates are formatted with the shared formatter in DateFormat.
        dateText.setText(DateFormat.dateFormatter.format(news.date));
        textTxt.setText(news.title);
        return view;
    }
}
