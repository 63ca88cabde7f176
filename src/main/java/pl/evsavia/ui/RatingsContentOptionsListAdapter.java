/*
 * Adapts a list of ratings categories for an EditableListView, using one row layout for system
 * categories and another for user categories. The owning view supplies the list, and it marks
 * reorder mode by setting a drop listener on the list; in that mode the checkboxes and remove
 * icons are hidden. With showEnabledOnly(true), getCount counts only enabled categories while
 * positions still index the full list, so that mode relies on enabled categories having been
 * sorted to the front.
 */
package pl.evsavia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.ui.view.EditableListView;

public class RatingsContentOptionsListAdapter extends BaseAdapter
{
    /**
     * Return values of getItemViewType; they must lie between 0 and getViewTypeCount()-1 so that
     * recycled rows match their layout.
     */
    private static final int SYSTEM_CATEGORY=0;
    private static final int USER_CATEGORY=1;

    private final EditableListView categoriesList;
    private boolean enabledOnly;
    private List<RatingsCategory> ratingsCategories;

    public RatingsContentOptionsListAdapter(final EditableListView categoriesList)
    {
        this.categoriesList=categoriesList;
        // Starts in full-list mode; the notify here runs before any list is set, and getCount then
        // answers 0.
        this.showEnabledOnly(false);
    }

    public void setRatingsCategories(final List<RatingsCategory> ratingsCategories)
    {
        this.ratingsCategories=ratingsCategories;
        notifyDataSetChanged();
    }

    public void showEnabledOnly(boolean show)
    {
        this.enabledOnly=show;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list gives 0 rows. In enabled-only mode the count is N, and rows 0..N-1 are read
        // from the start of the full list.
        return(this.enabledOnly ? getEnabledCount() : (ratingsCategories==null ? 0 : ratingsCategories.size()));
    }

    /**
     * Counts categories whose enabled flag is set, or 0 with no list; flags on, off, on give 2.
     */
    private int getEnabledCount()
    {
        int count;

        if(this.ratingsCategories==null)
        {
            count=0;
        }
        else
        {
            count=0;

            for(RatingsCategory cat : this.ratingsCategories)
            {
                if(cat.enabled)
                    count++;
            }
        }

        return(count);
    }

    @Override
    public Object getItem(final int position)
    {
        return(this.ratingsCategories.get(position));
    }

    @Override
    public long getItemId(final int position)
    {
        // The row id is just the position, so ids shift when rows move or are removed.
        return(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return(2);
    }

    @Override
    public int getItemViewType(final int position)
    {
        // System categories get the checkbox layout and user ones the removable layout, so a
        // recycled convertView passed in always comes from a row of the same type.
        final RatingsCategory category=this.ratingsCategories.get(position);
        return(category.system ? SYSTEM_CATEGORY : USER_CATEGORY);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final View result;

        switch(this.getItemViewType(position))
        {
            case SYSTEM_CATEGORY:
                result=getSystemCategoryView(position,convertView,parent);
                break;

            case USER_CATEGORY:
                result=getUserCategoryView(position,convertView,parent);
                break;

            default:
                result=null;
                break;
        }
        return(result);
    }

    public View getUserCategoryView(final int position, final View convertView, final ViewGroup parent)
    {
        View v=convertView;
        final RatingsCategory category=(RatingsCategory)this.getItem(position);

        if(v==null)
        {
            final LayoutInflater li=LayoutInflater.from(this.categoriesList.getContext());
            v=li.inflate(R.layout.ratings_content_options_user_item,null);
        }

        final ImageView removeBtn=(ImageView)v.findViewById(R.id.remove_user_category_icon);
        // The remove icon shows only while the list has no drop listener, that is, outside reorder
        // mode.
        removeBtn.setVisibility(this.categoriesList.getOnItemDroppedListener()==null ? View.VISIBLE : View.GONE);
        removeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Removes by the position captured at bind time; rebinding a recycled row replaces
                // this listener, so the position stays current.
                ratingsCategories.remove(position);
                notifyDataSetChanged();
            }
        });

        final TextView titleText=(TextView)v.findViewById(R.id.category_name);
        titleText.setText(category.name);

        return(v);
    }

    public View getSystemCategoryView(final int position, final View convertView, final ViewGroup parent)
    {
        View v=convertView;
        final RatingsCategory category=(RatingsCategory)this.getItem(position);

        if(v==null)
        {
            final LayoutInflater li=LayoutInflater.from(this.categoriesList.getContext());
            v=li.inflate(R.layout.ratings_content_options_item,null);
        }

        final CheckBox titleCheckBox=(CheckBox)v.findViewById(R.id.category_check);
        // Set on every bind because a recycled row keeps the previous row's check state.
        titleCheckBox.setChecked(category.enabled);
        titleCheckBox.setVisibility(this.categoriesList.getOnItemDroppedListener()==null ? View.VISIBLE : View.GONE);

        final TextView titleText=(TextView)v.findViewById(R.id.category_name);
        titleText.setText(category.name);

        return(v);
    }

}
