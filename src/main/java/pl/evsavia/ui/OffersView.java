/*
 * Lists the buy and sell offers of one rating in two columns, buy offers from the first list of
 * the offers pair and sell offers from the second. setRating clears both columns, shows the empty
 * placeholder when there is nothing to show, and fills the rows when the offers are loaded or
 * starts a fetch otherwise. The fetch stores the result on the rating it was made for and calls
 * setRating again only if that rating is still the one set. While a fetch runs, the placeholder
 * stays visible.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Offer;
import pl.evsavia.data.Rating;
import pl.evsavia.ui.view.ValueTextView;

public class OffersView extends AbstractBaseView {

	private final ViewGroup buyOffersLay;
	private final ViewGroup sellOffersLay;
	private Rating rating;

	public OffersView(AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.offers, this);
		buyOffersLay = (ViewGroup) findViewById(R.id.buy_offers_lay);
		sellOffersLay = (ViewGroup) findViewById(R.id.sell_offers_lay);
	}

	public void setRating(Rating rating) {
		this.rating = rating;
		hideRefreshButton();
		buyOffersLay.removeAllViews();
		sellOffersLay.removeAllViews();

		// The placeholder shows for a missing rating, for offers not yet loaded, and for two empty
		// lists; a single empty list still hides it.
		findViewById(R.id.empty).setVisibility(
				rating == null
						|| rating.offers == null
						|| (rating.offers.first.isEmpty() && rating.offers.second.isEmpty()) ? View.VISIBLE
						: View.GONE);

		if (rating != null) {
			if (rating.offers != null) {
				for (Offer offer : rating.offers.first) {
					buyOffersLay.addView(createOfferBuyView(offer));
				}
				for (Offer offer : rating.offers.second) {
					sellOffersLay.addView(createOfferSellView(offer));
				}
			} else {
				// After a successful fetch, refreshOffers calls back here with offers set, so the
				// fetch runs only once for each rating.
				refreshContent();
			}
		}
	}

	private View createOfferBuyView(Offer offer) {
		View v = activity.getLayoutInflater().inflate(R.layout.offer_buy_row, null);
		TextView buyCountTxt = (TextView) v.findViewById(R.id.buy_count);
		ValueTextView buyLimitTxt = (ValueTextView) v.findViewById(R.id.buy_limit);

		// Rows read volume followed by the order count in parentheses; for example, volume 150 and
		// 3 orders give 150(3).
		buyCountTxt.setText(new StringBuilder().append(offer.volume).append("(")
				.append(offer.orderCount).append(")").toString());
		// A price limit that parses as a float is shown through setValue with 2 as its second
		// argument; any other text is shown as it is.
		try {
			buyLimitTxt.setValue(Float.valueOf(offer.priceLimit), 2);
		} catch (NumberFormatException e) {
			buyLimitTxt.setText(offer.priceLimit);
		}

		return v;
	}

	private View createOfferSellView(Offer offer) {
		View v = activity.getLayoutInflater().inflate(R.layout.offer_sell_row, null);
		TextView sellCountTxt = (TextView) v.findViewById(R.id.sell_count);
		ValueTextView sellLimitTxt = (ValueTextView) v.findViewById(R.id.sell_limit);

		sellCountTxt.setText(new StringBuilder().append(offer.volume).append("(")
				.append(offer.orderCount).append(")").toString());
		try {
			sellLimitTxt.setValue(Float.valueOf(offer.priceLimit), 2);
		} catch (NumberFormatException e) {
			sellLimitTxt.setText(offer.priceLimit);
		}

		return v;
	}

	@Override
	public String getActionBarTitle() {
		return this.getResources().getString(R.string.offers);
	}

	@Override
	public String getActionBarSubtitle() {
		return this.rating == null ? null : this.rating.name;
	}

	@Override
	public void refreshContent() {
		refreshOffers();
	}

	private void refreshOffers() {

		if (rating != null) {
			AsyncTask<Rating, Object, Pair<List<Offer>, List<Offer>>> task = new AsyncTask<Rating, Object, Pair<List<Offer>, List<Offer>>>() {

				// The rating fetched for; another, or none, may be set before the fetch ends.
				private final Rating requested = rating;

				protected void onPreExecute() {
					showLoadingIndicator(false);
				}

				protected Pair<List<Offer>, List<Offer>> doInBackground(Rating... params) {
					try {
						// A thrown error is logged and returns null, which onPostExecute reports
						// with a message and the refresh button.
						return Data.getOffersForRating(params[0]);
					} catch (Exception e) {
						logException(e);
					}
					return null;
				}

				protected void onPostExecute(Pair<List<Offer>, List<Offer>> offers) {
					hideLoadingIndicator();
					if (offers == null) {
						showMessage(-1, R.string.offers_refresh_failed, false);
						showRefreshButton();
					} else {
						// Stored on the rating fetched for, so later setRating calls skip the fetch;
						// shown only if that rating is still the one set.
						requested.offers = offers;
						if (rating == requested) {
							setRating(requested);
						}
					}
				}
			};

			task.execute(rating);
		}
	}
}
