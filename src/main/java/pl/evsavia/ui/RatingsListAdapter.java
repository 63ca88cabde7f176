/*
 * Binds a list of Rating objects to rows showing the short name, name, value, point change and
 * percentage change. Rows are inflated with the owning RatingsListView's activity inflater and are
 * reused when Android passes them back.
 */
package pl.evsavia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Rating;
import pl.evsavia.ui.view.ValueTextView;

public class RatingsListAdapter extends BaseAdapter
{
    private final RatingsListView ratingsListView;
    private List<Rating> ratings;

    public RatingsListAdapter(final RatingsListView ratingsListView)
    {
        this.ratingsListView=ratingsListView;
    }

    /**
     * Only stores the list, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setRatings(final List<Rating> ratings)
    {
        this.ratings=ratings;
    }

    @Override
    public int getCount()
    {
        // A null or empty list gives 0 rows.
        return(this.ratings==null || this.ratings.isEmpty() ? 0 : this.ratings.size());
    }

    @Override
    public long getItemId(final int position)
    {
        return(position);
    }

    @Override
    public Object getItem(final int position)
    {
        return(this.ratings.get(position));
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final Rating rating=(Rating)this.getItem(position);
        View v=convertView;

        if(v==null)
        {
            final LayoutInflater li=this.ratingsListView.getActivity().getLayoutInflater();
            v=li.inflate(R.layout.ratings_list_item,null);
        }

        // Applied on every bind, so recycled rows get it too.
        v.setDrawingCacheEnabled(false);
        v.setWillNotCacheDrawing(true);

        final TextView shortNameTextView=(TextView)v.findViewById(R.id.short_name_txt);
        final TextView nameTextView=(TextView)v.findViewById(R.id.name_txt);
        final ValueTextView exchangeTextView=(ValueTextView)v.findViewById(R.id.exch_txt);
        final ValueTextView changeTextView=(ValueTextView)v.findViewById(R.id.change_txt);
        final ValueTextView changePercentageTextView=(ValueTextView)v.findViewById(R.id.change_perc_txt);

        shortNameTextView.setText(rating.shortName);
        nameTextView.setText(rating.name);
        // The value and the point change are formatted with the rating's precision, while the
        // percentage uses the single-argument setValue.
        exchangeTextView.setValue(rating.value,rating.precision);
        changeTextView.setValue(rating.changePoint,rating.precision);
        changePercentageTextView.setValue(rating.changePercentage);

        return(v);
    }
}
