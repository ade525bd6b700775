/*
 * Full-screen view of one selected word and its definitions. setWord stores the word with its
 * first letter capitalised, and setDefinitions splits a definition string at each '<' into
 * separate entries. paint draws the word as a bold heading wrapped by TextWrapper, then word-wraps
 * each entry below it, shifted by the inherited scrollOffset. Keys scroll the entries or return to
 * the main screen, and the commands go back to the main screen or exit.
 */
package kam.us.fantasi.view;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import kam.us.fantasi.ui.Kamusku;

public final class ResultCanvas extends BaseCanvas
   implements CommandListener {

   public ResultCanvas(Kamusku app) {
      this.app = app;

      backCommand = new Command("Back", Command.BACK, 2);
      exitCommand = new Command("Exit", Command.EXIT, 1);
      this.addCommand(backCommand);
      this.addCommand(exitCommand);
      this.setCommandListener(this);

      definitions = new Vector();
      // Number of small-font lines that fit below the heading, e.g. (200 - 16) / 12 = 15;
      // keyPressed then scrolls by viewHeight / linesPerPage pixels, which is 13 in that case.
      linesPerPage =
         (viewHeight -
            Font.getFont(Font.FACE_PROPORTIONAL,
                         Font.STYLE_BOLD, Font.SIZE_MEDIUM).
            getHeight()) /
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                      Font.SIZE_SMALL).getHeight();
   }

   /**
    * word must not be null; an empty word shows a placeholder heading.
    */
   public final void setWord(String word) {
      if (word.length() > 0)
         this.word = new StringBuffer().append(word.substring(0, 1)
            .toUpperCase()).append(word.substring(1, word.length())).toString();
      else this.word = "No word selected yet";
   }

   /**
    * null keeps the previous entries. The trimmed length only bounds the number of splits:
    * "noun<verb" yields "noun" and then "verb", and text that is empty after trimming yields no
    * entries.
    */
   public final void setDefinitions(String definitions) {
      if (definitions != null) {
         Vector defs = new Vector();
         int pos = definitions.trim().length();
         String rest = definitions;
         while (pos-- != 0) {
            int delimIdx = rest.indexOf("<");
            if (delimIdx < 0) {
               defs.addElement(rest);
               break;
            } else {
               defs.addElement(rest.substring(0, delimIdx));
               rest = rest.substring(delimIdx + 1, rest.length());
            }
         }

         this.definitions = defs;
      }
   }

   protected final void paint(Graphics g) {
      TextWrapper tw;

      g.setColor(200, 255, 205);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0);
      int y = 2;
      Font font =
         Font.getFont(Font.FACE_PROPORTIONAL,
                      Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      g.setFont(font);
      for (tw =
              new TextWrapper(font, word, this.getWidth() - 38); tw.
         hasMoreElements();) {
         g.drawString(tw.nextElement().toString(), 2, y,
                      Graphics.LEFT | Graphics.TOP);
         y += font.getHeight();
      }

      // Entries start below the heading's last line and move up as scrollOffset goes negative.
      contentBottom = y;
      g.setColor(21, 21, 21);
      Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_MEDIUM);
      g.setFont(f);
      y = scrollOffset + contentBottom;
      int textWidth = this.getWidth() - 5;
      for (Enumeration e = definitions.elements(); e.hasMoreElements();) {
         String s = (String) e.nextElement();
         g.setFont(f);
         Vector lines = new Vector();
         if (s != null) {
            boolean lineBreak = false;
            int start = 0;
            int end = -1;
            // Greedy wrap: end jumps from space to space while the text from start still fits.
            // When it no longer fits, the text up to and including the previous space becomes a
            // line, and the next line starts after it. Reaching the last character flushes the
            // rest, and an empty entry gives one blank line.
            while (!lineBreak) {
               int prevEnd;
               prevEnd = end;
               if (end == s.length() - 1) {
                  // last word reached: flush the remaining text as a line
                  lineBreak = true;
               } else {
                  end = s.indexOf(' ', end + 1);
                  if (end == -1) end = s.length() - 1;
                  if (f.substringWidth(s, start, end - start)
                     <= textWidth) continue;
               }
               lines.
                  addElement(s.substring(start, prevEnd + 1));
               start = prevEnd + 1;
            }
         }
         // Leaves a one-pixel gap before each entry.
         y++;
         for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 1,
                         y + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
         }
         y += lines.size() * f.getHeight();
      }

   }

   protected final void keyPressed(int keyCode) {
      switch (this.getGameAction(keyCode)) {
         // getGameAction gives 0 for keys with no game action, and any such key returns to the
         // main screen.
         case 0:
            Display.getDisplay(app).setCurrent(app.mainScreen);
            break;
         case Canvas.UP:
            scrollOffset += viewHeight / linesPerPage;
            this.repaint();
            break;
         case Canvas.DOWN:
            scrollOffset -= viewHeight / linesPerPage;
            break;
      }
      // Keeps the text from scrolling above its top position; scrolling down has no lower bound.
      if (scrollOffset > 0) scrollOffset = 0;
      repaint();
   }

   public final void commandAction(Command c,
                                   Displayable d) {
      // Every command other than Back, here Exit, closes the app.
      if (c == backCommand)
         Display.getDisplay(app).setCurrent(app.mainScreen);
      else app.exit();
   }

   private int linesPerPage, contentBottom;
   private String word;
   private Kamusku app;
   private Command backCommand, exitCommand;
   private Vector definitions;
}
