/*
 * Plain holder pairing a menu entry id with its drawable and name resource ids.
 */
package pl.evsavia.ui.view;

public class MenuItem
{
	public MenuItem(int id, int drawable, int name)
	{
		this.id = id;
		this.drawableResId = drawable;
		this.nameResId = name;
	}
	
	public int id;
	public int drawableResId;
	public int nameResId;
}
