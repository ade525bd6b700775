package kam.us.fantasi.view;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;

/**
 * The lines of a text broken at spaces, each as wide as fits the width in the font; a word wider
 * than the width stands on a line of its own.
 */
public final class TextWrapper implements Enumeration {

   public TextWrapper(Font font, String text, int width) {
      this.font = font;
      this.text = text;
      this.width = width;
   }

   public final boolean hasMoreElements() {
      return pos < text.length();
   }

   public final Object nextElement() {
      int start = pos;
      int end = text.indexOf(' ', start);
      if (end < 0) end = text.length();
      // Takes the next word as long as the line with it still fits.
      for (int next; end < text.length(); end = next) {
         next = text.indexOf(' ', end + 1);
         if (next < 0) next = text.length();
         if (font.substringWidth(text, start, next - start) > width) break;
      }
      pos = end + 1;
      return text.substring(start, end);
   }

   private Font font;
   private String text;
   private int width, pos;
}
