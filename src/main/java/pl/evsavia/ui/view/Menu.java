/*
 * Tree node holding an id, a drawable resource, a name resource, a list of items and a list of
 * child menus. Both lists are created on the first add, so their getters return null until then
 * and callers must check for null, as ActionBarView does. Null arguments to the add methods are
 * ignored.
 */
package pl.evsavia.ui.view;

import java.util.ArrayList;
import java.util.List;

public class Menu {

	public int id;
	public int drawableResId;
	public int nameResId;

	private List<MenuItem> items;
	private List<Menu> menus;

	public Menu(int id, int drawableResId, int nameResId) {
		this.id = id;
		this.drawableResId = drawableResId;
		this.nameResId = nameResId;
	}

	public List<Menu> getSubMenus() {
		return menus;
	}

	public void addSubMenu(final Menu menu) {
		if (menu != null) {
			if (menus == null) {
				menus = new ArrayList<Menu>();
			}
			menus.add(menu);
		}
	}

	public List<MenuItem> getMenuItems() {
		return items;
	}

	public void addMenuItem(final MenuItem item) {
		if (item != null) {
			if (items == null) {
				items = new ArrayList<MenuItem>();
			}
			items.add(item);
		}
	}

}
