/*
 * Hosts a swipeable ViewFlow of detail pages for one rating, with a FlowIndicator marking the
 * current page; setRating stores the rating and makes the adapter rebuild its page list from it.
 */
package pl.evsavia.ui;

import android.view.View;

import org.taptwo.android.widget.FlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import pl.evsavia.R;
import pl.evsavia.data.Rating;

public class RatingDetailsView extends AbstractBaseViewGroup implements ViewFlow.ViewSwitchListener {

	/**
	 * Created with this before the constructor body runs; the adapter's constructor only stores
	 * the reference and reads the rating later through getRating.
	 */
	private final RatingDetailsAdapter adapter = new RatingDetailsAdapter(this);
	private final FlowIndicator detailsFlowIndicator;
	private final ViewFlow detailsFlow;

	private Rating rating;


	public RatingDetailsView(AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.rating_details, this);
		this.detailsFlow = (ViewFlow) findViewById(R.id.rating_details_flow);
		this.detailsFlow.setAdapter(this.adapter);
		this.detailsFlow.setOnViewSwitchListener(this);
		this.detailsFlowIndicator = (FlowIndicator) findViewById(R.id.rating_details_flow_indicator);
		this.detailsFlow.setFlowIndicator(this.detailsFlowIndicator);
	}

	@Override
	public AbstractBaseView getMainView() {
		// The selected page is cast directly, so each page class the adapter creates must extend
		// AbstractBaseView.
		return (AbstractBaseView) this.detailsFlow.getSelectedView();
	}

	public Rating getRating() {
		return this.rating;
	}

	public void setRating(Rating rating) {
		this.rating = rating;
		// The rating is stored first because the adapter reads it through getRating while it
		// rebuilds.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onSwitched(View view, int position) {
		topViewChanged(getTopView());
	}
}
