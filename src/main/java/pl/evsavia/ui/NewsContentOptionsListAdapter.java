/*
 * Binds NewsCategory objects to check box rows labelled with each category's name. Ticking a box
 * writes straight into that category's enabled flag. As a result, the list shared with
 * NewsContentOptionsView changes in place, and saveChanges sends that same list.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.NewsCategory;

public class NewsContentOptionsListAdapter extends BaseAdapter {
	
	private final NewsContentOptionsView newsOptionsView;
	private List<NewsCategory> categories;

	public NewsContentOptionsListAdapter(NewsContentOptionsView newsOptionsView) {
		super();
		this.newsOptionsView = newsOptionsView;
	}

	public void setNewsCategories(List<NewsCategory> categories) {
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// Both a null list and an empty list yield zero rows.
		return categories == null || categories.isEmpty() ? 0 : categories
				.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsCategory category = (NewsCategory) getItem(position);
		View view;
		if (convertView == null) {
			view = newsOptionsView.getActivity().getLayoutInflater()
					.inflate(R.layout.news_content_options_item, null);
		} else {
			view = convertView;
		}

		final CheckBox titleCheckBox = (CheckBox) view
				.findViewById(R.id.category_check);
		titleCheckBox.setText(category.name);
		// detach the recycled view's listener so it does not update the previous category
		titleCheckBox.setOnCheckedChangeListener(null);
		// The checked state comes from the category on every bind, so a recycled box never keeps
		// another category's tick.
		titleCheckBox.setChecked(category.enabled);
		titleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The listener captures the category bound at this call, so each tick updates only
				// the row's current category.
				category.enabled = isChecked;
			}
		});

		return view;
	}

}
