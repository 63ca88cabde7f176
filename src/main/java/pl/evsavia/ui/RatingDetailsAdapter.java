/*
 * Supplies the swipeable detail pages for the rating held by a RatingDetailsView, one page for
 * each kind of detail that the rating's classification type allows. notifyDataSetChanged rebuilds
 * the ordered list of page kinds from the current rating, and position, item and view type all
 * index into that list. getView builds a page of the matching class, or reuses a recycled one, and
 * hands it the current rating.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.evsavia.data.RatingClassificationType;

public class RatingDetailsAdapter extends BaseAdapter {

	/**
	 * Page kinds, also returned as the adapter's view types; viewsTypes only ever holds these five
	 * values, in this order.
	 */
	private static final int CHART_VIEW = 0;
	private static final int NEWS_VIEW = 1;
	private static final int ESPI_VIEW = 2;
	private static final int EBI_VIEW = 3;
	private static final int OFFERS_VIEW = 4;

	private final RatingDetailsView ratingDetails;

	/**
	 * Page kinds in display order, where position n shows the kind at index n; empty until
	 * notifyDataSetChanged first runs, so getCount is 0 before then.
	 */
	private final List<Integer> viewsTypes = new ArrayList<Integer>();


	public RatingDetailsAdapter(RatingDetailsView ratingDetails) {
		this.ratingDetails = ratingDetails;
	}


	@Override
	public void notifyDataSetChanged() {
		// The rating is read on every call, so the owning view must hold a non-null rating with a
		// category before it notifies.
		final int classificationType = this.ratingDetails.getRating().classificationType;
		final int categoryId = this.ratingDetails.getRating().category.id;
		// The list is rebuilt from scratch in fixed order; for example a type with only chart and
		// offers pages gives [CHART_VIEW, OFFERS_VIEW], a count of 2, and position 1 resolves to
		// the offers page.
		this.viewsTypes.clear();
		if (RatingClassificationType.hasChartView(classificationType))
			this.viewsTypes.add(CHART_VIEW);
		if (RatingClassificationType.hasNewsView(classificationType))
			this.viewsTypes.add(NEWS_VIEW);
		if (RatingClassificationType.hasEspiView(classificationType))
			this.viewsTypes.add(ESPI_VIEW);
		if (RatingClassificationType.hasEbiView(classificationType, categoryId))
			this.viewsTypes.add(EBI_VIEW);
		if (RatingClassificationType.hasOffersView(classificationType))
			this.viewsTypes.add(OFFERS_VIEW);
		// The base notification runs last, so the flow reads the rebuilt list.
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return this.viewsTypes.get(position);
	}

	@Override
	public int getCount() {
		return this.viewsTypes.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are just their positions; page content comes from the owning view's rating, not
		// from this adapter.
		return position;
	}

	/**
	 * A recycled convertView is reused only for a page of its own kind, and is given the current
	 * rating as a new page is.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Every entry in viewsTypes is one of the five constants, so one case always matches and
		// the result is never null.
		switch (getItemViewType(position)) {
		case CHART_VIEW:
			view = getChartView(convertView);
			break;
		case NEWS_VIEW:
			view = getNewsView(convertView);
			break;
		case ESPI_VIEW:
			view = getEspiView(convertView);
			break;
		case EBI_VIEW:
			view = getEbiView(convertView);
			break;
		case OFFERS_VIEW:
			view = getOffersView(convertView);
			break;
		}
		return view;
	}

	/**
	 * The instanceof test is also false for a null convertView, which then gets a new page.
	 */
	private View getChartView(View convertView) {
		final View view;
		if (!(convertView instanceof ChartsView)) {
			final ChartsView chartView = new ChartsView(this.ratingDetails.activity);
			chartView.setRating(this.ratingDetails.getRating());
			view = chartView;
		} else {
			view = convertView;
			((ChartsView) view).setRating(this.ratingDetails.getRating());
		}
		return view;
	}

	private View getOffersView(View convertView) {
		final View view;
		if (!(convertView instanceof OffersView)) {
			final OffersView offersView = new OffersView(this.ratingDetails.activity);
			offersView.setRating(this.ratingDetails.getRating());
			view = offersView;
		} else {
			view = convertView;
			((OffersView) view).setRating(this.ratingDetails.getRating());
		}
		return view;
	}

	private View getEspiView(View convertView) {
		final View view;
		if (!(convertView instanceof ESPIListView)) {
			final ESPIListView espiView = new ESPIListView(this.ratingDetails.activity);
			espiView.setRating(this.ratingDetails.getRating());
			view = espiView;
		} else {
			view = convertView;
			((ESPIListView) view).setRating(this.ratingDetails.getRating());
		}
		return view;
	}

	private View getEbiView(View convertView) {
		final View view;
		if (!(convertView instanceof EBIListView)) {
			final EBIListView ebiView = new EBIListView(this.ratingDetails.activity);
			ebiView.setRating(this.ratingDetails.getRating());
			view = ebiView;
		} else {
			view = convertView;
			((EBIListView) view).setRating(this.ratingDetails.getRating());
		}
		return view;
	}

	private View getNewsView(View convertView) {
		final View view;
		if (!(convertView instanceof RatingNewsListView)) {
			final RatingNewsListView newsView = new RatingNewsListView(this.ratingDetails.activity);
			newsView.setRating(this.ratingDetails.getRating());
			view = newsView;
		} else {
			view = convertView;
			((RatingNewsListView) view).setRating(this.ratingDetails.getRating());
		}
		return view;
	}
}
