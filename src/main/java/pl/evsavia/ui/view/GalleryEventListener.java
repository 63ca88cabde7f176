/*
 * Callbacks for a tap on the left arrow, on the right arrow or anywhere else on the gallery image.
 */
package pl.evsavia.ui.view;

public interface GalleryEventListener {
	public void onLeftClicked();
	public void onRightClicked();
	public void onClicked();
}
