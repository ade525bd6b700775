/*
 * Background thread that turns the current query into a list of matching headwords for the word
 * view. run loops forever. When the query is non-empty and lookup is not paused, it stores up to
 * 30 matches from DictionaryIndex.findWords in the WordView and repaints, then it waits on the
 * screen's monitor until notified. loadTable must run first, because it builds the range table
 * that every lookup scans.
 */
package kam.us.fantasi.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import kam.us.fantasi.view.MainScreen;
import kam.us.fantasi.view.WordView;

public final class LookupThread extends Thread {

   public LookupThread(MainScreen mainScreen) {
      screen = mainScreen;
      suspended = false;
      running = false;
      query = "";
      view = mainScreen.getWordView();
      index = new DictionaryIndex();
   }

   public final void run() {
      while (true) {
         // Snapshot of the query: the thread waits only if the query is unchanged after the
         // lookup, so a query set in the meantime is handled at once instead of being missed.
         lastQuery = new String(query);
         if ((query.compareTo("") == 0) || suspended) {
            // nothing to look up while the query is empty or lookup is paused
         } else {
            view.setWords(index.findWords(query));
            screen.repaint();
         }

         try {
            synchronized (screen) {
               if (lastQuery.compareTo(query) == 0)
                  screen.wait();
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Reads the table as tokens split at each newline or '#' and groups them by threes, so
    * "a#m#d1.txt\nn#z#d2.txt" gives two rows. Tokens beyond a multiple of three are dropped by the
    * integer division.
    */
   public final void loadTable(String dictName) {
      try {
         Vector rows = new Vector(50, 10);
         StringBuffer buf = new StringBuffer(7);
         // Also sets the encoding the index later uses to read each dictionary file.
         index.encoding = "UTF8";
         InputStream istream =
            index.getClass().getResourceAsStream(new StringBuffer().append("/").append(dictName).toString());
         InputStreamReader r;
         try {
            r = new InputStreamReader(istream, index.encoding);
         } catch (UnsupportedEncodingException e) {
            r = new InputStreamReader(istream, "UTF-8");
         }
         int read;
         while ((read = r.read()) > -1) {
            if (read == '\n' || read == '#') {
               rows.addElement(buf.toString());
               buf.setLength(0);
               continue;
            }
            buf.append((char) read);
         }
         r.close();
         if (buf.length() > 0)
            rows.addElement(buf.toString());

         // each table row holds the first word, the last word and the file name
         index.entries = new String[rows.size() / 3][3];
         for (int i = 0; i < index.entries.length * 3; i++)
            index.entries[i / 3][i % 3] = (String) rows.elementAt(i);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final String lookupWord(String word) {
      try {
         if (word == null) return null;

         return index.findDefinition(word);
      } catch (IOException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Also clears any pause, so a new query is looked up on the next pass.
    */
   public final synchronized void setQuery(String q) {
      this.query = q;
      suspended = false;
   }

   public final synchronized void pauseLookup(boolean flag) {
      suspended = flag;
   }

   private MainScreen screen;
   private WordView view;
   private String query, lastQuery;
   private boolean running, suspended;
   private DictionaryIndex index;
}
