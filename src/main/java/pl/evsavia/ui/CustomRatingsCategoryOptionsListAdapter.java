/*
 * List adapter over a rating list that CustomRatingsCategoryOptionsView owns. Each row shows a
 * rating's short name and name and has a remove button that deletes that rating from the list and
 * redraws it. The adapter keeps the list by reference, so removals change the same list the
 * options view reads back in saveChanges.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Rating;

public class CustomRatingsCategoryOptionsListAdapter extends BaseAdapter {

	/**
	 * Null until setRatings is called; getCount then reports zero.
	 */
	private List<Rating> ratings;
	
	private final CustomRatingsCategoryOptionsView ratingsCategoryOptionsView;
	
	public CustomRatingsCategoryOptionsListAdapter(CustomRatingsCategoryOptionsView ratingsCategoryOptionsView) {
		this.ratingsCategoryOptionsView = ratingsCategoryOptionsView;
	}
	
	public List<Rating> getRatings() {
		return ratings;
	}
	
	public void setRatings(List<Rating> ratings) {
		this.ratings = ratings;
	}
	
	@Override
	public int getCount() {
		return ratings == null ? 0 : ratings.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return ratings.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Rating rating = (Rating) getItem(position);
		
		if (convertView == null) {
			// Rows are inflated once and reused through convertView; the row layout comes from the
			// options view's activity.
			convertView = ratingsCategoryOptionsView.getActivity().getLayoutInflater().inflate(R.layout.custom_ratings_category_options_item, null);
		}
		
		View removeBtn = convertView.findViewById(R.id.remove_btn);
		TextView shortNameTextView = (TextView) convertView.findViewById(R.id.short_name_txt);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name_txt);
		
		// A new listener is set on every bind, so a reused row removes the rating it shows now,
		// not the one it was first made for.
		removeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removal by object uses Rating's equals, then notifyDataSetChanged redraws the
				// list without that rating.
				ratings.remove(rating);
				notifyDataSetChanged();
			}
			
		});
		shortNameTextView.setText(rating.shortName);
		nameTextView.setText(rating.name);

		return convertView;
	}

}
