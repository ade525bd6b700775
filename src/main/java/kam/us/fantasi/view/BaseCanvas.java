package kam.us.fantasi.view;

import javax.microedition.lcdui.Canvas;

/**
 * Base of the full screens: the height the canvas had when it was built, and how far its content
 * is scrolled.
 */
public abstract class BaseCanvas extends Canvas {
   protected int viewHeight, scrollOffset;

   protected BaseCanvas() {
      viewHeight = this.getHeight();
   }
}
