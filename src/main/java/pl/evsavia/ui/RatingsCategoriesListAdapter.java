/*
 * Feeds a list view with rating categories, showing each one's name in a row inflated from
 * ratings_categories_item through the activity of the AddRatingToCategoryView it was built with.
 * The list is held by reference, so the count and the rows follow the caller's list as it stands
 * when the view asks.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.RatingsCategory;

/**
 * Adapter for the list of categories a rating can be added to. It keeps the caller's list as
 * given, so callers must notify after any change.
 */
public class RatingsCategoriesListAdapter extends BaseAdapter {

    private final AddRatingToCategoryView addRatingToCategoryView;
    /**
     * Null until setRatingsCategories is called; getCount treats null as an empty list, so the
     * adapter can be attached before any data arrives.
     */
    private List<RatingsCategory> categories;

    public RatingsCategoriesListAdapter(final AddRatingToCategoryView addRatingToCategoryView) {
        this.addRatingToCategoryView = addRatingToCategoryView;
    }

    public void setRatingsCategories(final List<RatingsCategory> categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(final int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final RatingsCategory cat = (RatingsCategory) getItem(position);
        // A recycled row is reused as it is; a row is inflated only when none is offered.
        final View view = convertView == null ? addRatingToCategoryView.activity.getLayoutInflater().inflate(R.layout.ratings_categories_item, null) : convertView;

        final TextView nameTxt = (TextView) view.findViewById(R.id.name_txt);

        nameTxt.setText(cat.name);

        return nameTxt;
    }

}
