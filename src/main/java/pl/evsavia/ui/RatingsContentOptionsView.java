/*
 * Lets the user choose which ratings categories are shown and in what order, and add or edit user
 * categories. refreshRatingsCategories loads the list in the background and hands it to
 * setRatingsCategories, which shares the same List object with the adapter. Edits made by clicks,
 * by drag and drop or by pushed CustomRatingsCategoryOptionsView screens therefore reach both this
 * view and the adapter. Menu items switch between normal mode and reorder mode, which is marked by
 * the list's drop listener. OK requires at least one enabled category, sorts the enabled ones
 * first, saves in the background, then emits RatingsContentOptionsChangedNotification and goes
 * back; Cancel only goes back.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.ui.view.EditableListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class RatingsContentOptionsView extends AbstractBaseView implements EditableListView.OnItemDroppedListener
{
    private final RatingsContentOptionsListAdapter adapter;
    private final EditableListView categoriesList;
    /**
     * Shared with the adapter and with pushed category screens; it is null until loaded, which the
     * add action and saveChanges check for.
     */
    private List<RatingsCategory> categories;
    private final AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            // Reads from the adapter's full list; in reorder mode positions still match because
            // enabled categories were sorted to the front.
            final RatingsCategory category=(RatingsCategory)adapter.getItem(position);

            if(category.system)
            {
                // A system category is toggled in place: the row's checkbox is flipped and its new
                // state copied to the model, so the flag and the display agree.
                final CheckBox titleCheckBox=(CheckBox)view.findViewById(R.id.category_check);
                titleCheckBox.setChecked(!titleCheckBox.isChecked());
                category.enabled=titleCheckBox.isChecked();
            }
            else
            {
                // A user category opens an editor pushed onto this view's stack, which also
                // receives the whole list.
                final CustomRatingsCategoryOptionsView categoryOptionsView=new CustomRatingsCategoryOptionsView(getActivity());
                categoryOptionsView.setRatingsCategory(category);
                categoryOptionsView.setRatingsCategories(categories);
                pushView(categoryOptionsView);
            }

            adapter.notifyDataSetChanged();
        }
    };

    public RatingsContentOptionsView(final AbstractBaseActivity activity)
    {
        super(activity);

        activity.getLayoutInflater().inflate(R.layout.ratings_content_options,this);

        this.categoriesList=(EditableListView)this.findViewById(R.id.ratings_categories_list);
        this.categoriesList.setOnItemClickListener(this.onItemClickListener);
        this.adapter=new RatingsContentOptionsListAdapter(this.categoriesList);
        this.categoriesList.setAdapter(this.adapter);

        final View okBtn=this.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                saveChanges();
            }
        });

        final View cancelBtn=this.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                activity.onBackPressed();
            }
        });

        // Receives edits from pushed category screens. The first time it fires after this view has
        // left the hierarchy, the listener unregisters itself, so a closed screen stops reacting.
        notificationCenter.registerListener(CustomRatingsCategoryOptionsChangedNotification.class,new NotificationCenter.NotificationListener<CustomRatingsCategoryOptionsChangedNotification>()
        {
            @Override
            public void notificationReceived(final CustomRatingsCategoryOptionsChangedNotification notification)
            {
                if(!isInViewHierarchy())
                {
                    notificationCenter.unregisterListener(CustomRatingsCategoryOptionsChangedNotification.class,this);
                }
                else
                {
                    // A category is inserted only if it arrives disabled and with a non-empty
                    // name. Setting enabled to true shows it, and it also stops a repeated
                    // notification for the same object from inserting it twice. Index 0 puts it at
                    // the top.
                    if((notification.newUserCategory!=null) && !notification.newUserCategory.enabled && !TextUtils.isEmpty(notification.newUserCategory.name))
                    {
                        notification.newUserCategory.enabled=true;
                        categories.add(0,notification.newUserCategory);
                        RatingsContentOptionsView.this.adapter.setRatingsCategories(categories);
                    }

                    // Redraws in every case, so changes to existing categories appear as well.
                    RatingsContentOptionsView.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setRatingsCategories(final List<RatingsCategory> categories)
    {
        this.categories=categories;

        // Hides the retry button that a previous failed load may have shown.
        this.hideRefreshButton();
        this.adapter.setRatingsCategories(this.categories);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public String getActionBarTitle()
    {
        // While a sub-screen is pushed, the title, subtitle and menu come from that screen.
        return(this.isViewStackEmpty() ? this.getResources().getString(R.string.content_options) : this.getTopView().getActionBarTitle());
    }

    @Override
    public String getActionBarSubtitle()
    {
        return(this.isViewStackEmpty() ? null : this.getTopView().getActionBarSubtitle());
    }

    @Override
    public Menu getActionsMenu()
    {
        final Menu menu;

        if(!this.isViewStackEmpty())
        {
            menu=this.getTopView().getActionsMenu();
        }
        else
        {
            menu=new Menu(0,0,R.string.ratings);

            // Without a drop listener the screen is in normal mode and offers add (id 1) and
            // change order (id 0); in reorder mode it offers only OK (id 2), which ends
            // reordering.
            if(this.categoriesList.getOnItemDroppedListener()==null)
            {
                menu.addMenuItem(new MenuItem(1,R.drawable.ic_dodaj,R.string.add_custom_category));
                menu.addMenuItem(new MenuItem(0,R.drawable.ic_lista,R.string.change_order));
            }
            else
            {
                menu.addMenuItem(new MenuItem(2,R.drawable.ic_lista2,android.R.string.ok));
            }
        }

        return(menu);
    }

    @Override
    public void onActionsMenuItemSelected(final int itemId)
    {
        // Action-bar selections go to the top pushed screen, or else through the options-menu
        // handling below.
        if(!this.isViewStackEmpty())
        {
            this.getTopView().onActionsMenuItemSelected(itemId);
        }
        else
        {
            this.onOptionsMenuItemSelected(itemId);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(final int itemId)
    {
        if(!this.isViewStackEmpty())
        {
            this.getTopView().onOptionsMenuItemSelected(itemId);
        }
        else
        {
            switch(itemId)
            {
                case 0:
                {
                    // The sort must come first because enabled-only mode shows the first N list
                    // entries. For example, [A off, B on, C off, D on] becomes [B, D, A, C], and
                    // the rows show B and D.
                    this.moveEnabledToBeginning();
                    this.adapter.showEnabledOnly(true);
                    // Setting the listener also switches getActionsMenu and the adapter's rows
                    // into reorder mode.
                    this.categoriesList.setOnItemDroppedListener(this);
                }
                break;

                case 1:
                {
                    if(this.categories!=null)
                    {
                        // Starts as a blank category with an empty ratings list; the notification
                        // handler above inserts it when it comes back disabled and with a name.
                        final RatingsCategory category=new RatingsCategory();
                        category.ratings=new ArrayList<>();

                        final CustomRatingsCategoryOptionsView categoryOptionsView=new CustomRatingsCategoryOptionsView(this.activity);
                        categoryOptionsView.setRatingsCategory(category);
                        categoryOptionsView.setRatingsCategories(this.categories);
                        this.pushView(categoryOptionsView);
                    }
                }
                break;

                case 2:
                {
                    // Shows all categories again, in the order left by sorting and dropping.
                    this.adapter.showEnabledOnly(false);
                    this.categoriesList.setOnItemDroppedListener(null);
                }
                break;
            }
        }
    }

    @Override
    public void itemDropped(final int from, final int to)
    {
        // from and to are visible positions, and they index the full list because the enabled rows
        // are its first entries. The item is removed before it is inserted, so to refers to the
        // shortened list: moving 0 to 2 in [B, D, E] gives [D, E, B].
        final RatingsCategory category=this.categories.get(from);
        this.categories.remove(from);
        this.categories.add(to,category);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshContent()
    {
        this.refreshRatingsCategories();
    }

    public void refreshRatingsCategories()
    {
        final AsyncTask<Object,Object,List<RatingsCategory>> task=new AsyncTask<Object,Object,List<RatingsCategory>>()
        {
            @Override
            protected void onPreExecute()
            {
                showLoadingIndicator(false);
            }

            @Override
            protected List<RatingsCategory> doInBackground(final Object... params)
            {
                final List<RatingsCategory> ratingsCategories;

                try
                {
                    // Runs off the UI thread; any exception is logged and turned into a null
                    // result.
                    ratingsCategories=Data.getRatingsCategories();
                }
                catch(final Exception ex)
                {
                    logException(ex);
                    return(null);
                }

                return(ratingsCategories);
            }

            @Override
            protected void onPostExecute(final List<RatingsCategory> categories)
            {
                RatingsContentOptionsView.this.hideLoadingIndicator();

                // A null result means the load failed, so an error and a retry button are shown
                // and the list is left unchanged.
                if(categories==null)
                {
                    RatingsContentOptionsView.this.showMessage(-1,R.string.ratings_categories_refresh_error,false);
                    RatingsContentOptionsView.this.showRefreshButton();
                }
                else
                {
                    RatingsContentOptionsView.this.setRatingsCategories(categories);
                }
            }
        };
        task.execute((Object)null);
    }

    private void moveEnabledToBeginning()
    {
        Collections.sort(this.categories,new Comparator<RatingsCategory>()
        {
            @Override
            public int compare(final RatingsCategory lhs, final RatingsCategory rhs)
            {
                // Puts enabled before disabled and treats equal flags as equal; Collections.sort
                // is stable, so the order within each group is kept.
                return(lhs.enabled ^ rhs.enabled ? (lhs.enabled ? -1 : 1) : 0);
            }
        });
    }

    private void saveChanges()
    {
        if(this.categories!=null)
        {
            boolean anySelected=false;

            for(final RatingsCategory cat : this.categories)
            {
                // ORs all the flags together; if none is enabled, saving is refused with a
                // message.
                anySelected|=cat.enabled;
            }

            if(!anySelected)
            {
                 this.showMessage(-1,R.string.select_some_categories,false);
            }
            else
            {
                // Sorting before the save stores the list with enabled categories first.
                this.moveEnabledToBeginning();

                final AsyncTask<List<RatingsCategory>,Object,List<RatingsCategory>> task=new AsyncTask<List<RatingsCategory>,Object,List<RatingsCategory>>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        RatingsContentOptionsView.this.showLoadingIndicator(true);
                    }

                    @Override
                    protected List<RatingsCategory> doInBackground(final List<RatingsCategory>... params)
                    {
                        final List<RatingsCategory> result;

                        try
                        {
                            // This is the same list object as categories, passed through execute;
                            // it is returned unchanged on success, so null can mark failure.
                            result=params[0];
                            Data.setUsersRatingsCategories(result);
                        }
                        catch(final Exception ex)
                        {
                            logException(ex);
                            return(null);
                        }

                        return(result);
                    }

                    @Override
                    protected void onPostExecute(final List<RatingsCategory> cats)
                    {
                        RatingsContentOptionsView.this.hideLoadingIndicator();

                        if(cats==null)
                        {
                            RatingsContentOptionsView.this.showMessage(-1,R.string.ratings_categories_save_error,false);
                        }
                        else
                        {
                            // Lets other screens react to the saved options before this screen
                            // closes.
                            notificationCenter.emitNotification(RatingsContentOptionsChangedNotification.class,new RatingsContentOptionsChangedNotification());
                            RatingsContentOptionsView.this.activity.onBackPressed();
                        }
                    }
                };
                task.execute(this.categories);
            }
        }
    }

}
