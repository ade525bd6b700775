/*
 * Abstract base that holds a rectangular element's position, size and selection flag; each widget
 * starts active, and nothing here clears that.
 */
package kam.us.fantasi.view;

public abstract class Widget {
	public int posX, posY, width, height;
	private boolean selected, active;

	public Widget(int x, int y, int w, int h) {
		posX = x;
		posY = y;
		width = w;
		height = h;
		active = true;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void select(boolean flag) {
		selected = flag;
	}
}
