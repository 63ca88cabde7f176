/*
 * Feeds the search view's list, one row per rating showing its short name and name. setRatings
 * only swaps the list, so the caller must then call notifyDataSetChanged, as RatingsSearchView
 * does.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Rating;

public class RatingsSearchListAdapter extends BaseAdapter {

    private final RatingsSearchView ratingsSearchView;
    private List<Rating> ratings;
    
    public RatingsSearchListAdapter(RatingsSearchView ratingsSearchView) {
        this.ratingsSearchView = ratingsSearchView;
    }

    public void setRatings(List<Rating> ratings) {
        this.ratings = ratings;
    }
    
    @Override
    public int getCount() {
        // A null list, which the search view sets for an empty query, counts as no rows.
        return ratings == null ? 0 : ratings.size();
    }

    @Override
    public Object getItem(int position) {
        return ratings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Rating rating = (Rating) getItem(position);
        View view;
        // A recycled row is reused when the list offers one; new rows are inflated with the search
        // view's activity.
        if (convertView == null) {
            view = ratingsSearchView.getActivity().getLayoutInflater().inflate(R.layout.ratings_search_item, null);
        } else {
            view = convertView;
        }
        TextView shortNameTextView = (TextView) view.findViewById(R.id.short_name_txt);
        TextView nameTextView = (TextView) view.findViewById(R.id.name_txt);
        shortNameTextView.setText(rating.shortName);
        nameTextView.setText(rating.name);
        return view;
    }
}
