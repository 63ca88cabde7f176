// Stand-in for the outside library ViewFlow's FlowIndicator (org.taptwo), written from its callers
// here: a view that a ViewFlow keeps told of its pages and of the page shown.
package org.taptwo.android.widget;

/**
 * No onScrolled callback here, unlike ViewFlow's.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/** The flow whose pages are indicated; its child count is the page count. */
	void setViewFlow(ViewFlow viewFlow);
}
