/*
 * A title-less dialog that hosts one AbstractBaseView at a given size and passes back presses to
 * that view's activity.
 */
package pl.evsavia.ui;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class AbstractBaseViewDialog extends Dialog {
	
	private AbstractBaseView view;
	
	public AbstractBaseViewDialog(AbstractBaseActivity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
	}
	
	public AbstractBaseView getView() {
		return view;
	}
	
	public void setView(AbstractBaseView view, int w, int h) {
		this.view = view;
		setContentView(view, new FrameLayout.LayoutParams(w, h));
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to the activity instead of the default dialog handling; with no view set it
		// does nothing.
		if (view != null) {
			view.activity.onBackPressed();
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
}
