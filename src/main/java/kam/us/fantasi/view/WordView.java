package kam.us.fantasi.view;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main screen's word list: one headword a row, the selected one highlighted and kept in view.
 */
public final class WordView extends Widget {

   public WordView(int x, int y, int w, int h) {
      super(x, y, w, h);
      words = new String[0];
   }

   /**
    * Called by LookupThread; null (no file covers the query) gives an empty list. The first word
    * is selected.
    */
   public final synchronized void setWords(String[] words) {
      this.words = (words == null) ? new String[0] : words;
      selected = 0;
      top = 0;
   }

   /**
    * Moves the selection by step rows within the list, scrolling so that it stays in view.
    */
   public final synchronized void moveSelection(int step) {
      if (selected + step < 0 || selected + step >= words.length)
         return;
      selected += step;
      int rows = height / FONT.getHeight();
      if (selected < top)
         top = selected;
      else if (selected >= top + rows)
         top = selected - rows + 1;
   }

   /**
    * The selected headword, or null when the list is empty.
    */
   public final synchronized String getSelectedWord() {
      return (words.length == 0) ? null : words[selected];
   }

   public final synchronized void paint(Graphics g) {
      int rowHeight = FONT.getHeight();
      g.setFont(FONT);
      for (int i = top; i < words.length && (i - top + 1) * rowHeight <= height; i++) {
         int y = posY + (i - top) * rowHeight;
         if (i == selected) {
            g.setColor(0, 0, 128);
            g.fillRect(posX, y, width, rowHeight);
            g.setColor(255, 255, 255);
         } else g.setColor(0);
         g.drawString(words[i], posX + 2, y, Graphics.LEFT | Graphics.TOP);
      }
   }

   private static final Font FONT =
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   private String[] words;
   private int selected, top;
}
