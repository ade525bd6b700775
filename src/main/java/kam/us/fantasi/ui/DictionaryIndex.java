/*
 * Finds dictionary headwords and definitions stored in resource text files, each covering an
 * alphabetical range. Each row of entries holds a range's first word, last word and resource file
 * name; LookupThread.loadTable fills the rows and sets encoding before any lookup. A file holds
 * one entry per line: the headword, a '#', then the definition text. findWords gathers up to 30
 * prefix matches across each file whose range covers the query, and findDefinition returns the
 * definition of the exact headword from the first file whose range contains it.
 */
package kam.us.fantasi.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class DictionaryIndex {
    /**
     * Rows of three strings (first word, last word, resource name), scanned in order by both
     * lookups.
     */
    String[][] entries;
    String encoding;

    /**
     * Returns up to 30 headwords starting with the word, read in turn from each file whose range
     * covers it. Returns null when no row matches.
     */
    public final String[] findWords(String word) {
        boolean loaded = false;
        String[] ret = null;

        for (int i = 0; i < entries.length; i++) {
            String s = entries[i][0];
            // Cuts the range's first word to the query's length so that a short prefix still
            // selects the file: for the first word "apple" and the query "ap", s becomes "ap" and
            // the compare gives 0.
            if (s.length() > word.length())
                s = s.substring(0, word.length());
            if (word.compareTo(s) >= 0 &&
                    word.compareTo(entries[i][1]) <= 0) {
                try {
                    if (!loaded) {
                        ret = readWords(word, entries[i][2], 30);
                        loaded = true;
                        if (ret.length == 30)
                            break;
                    } else {
                        if (ret == null)
                            continue;

                        // Later files only fill the remainder, so 12 words from the first file
                        // leave a request for 18 from this one.
                        String[] moreWords =
                                readWords(word, entries[i][2], 30 - ret.length);
                        String[] firstWords = ret;
                        if (ret == null || moreWords == null) {
                            return null;
                        }

                        // Builds a fresh array holding the earlier words followed by this file's
                        // words.
                        ret = new String[firstWords.length + moreWords.length];
                        int len = firstWords.length;
                        for (int j = 0; j < firstWords.length; j++)
                            ret[j] = firstWords[j];
                        for (int k = 0; k < moreWords.length; k++)
                            ret[len + k] = moreWords[k];
                        if (ret.length == 30)
                            break;
                    }
                } catch (IOException e) {
                    // A file that fails to read is reported and skipped, and matches from the
                    // other files are still returned.
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Scans one file character by character, keeping the current line's headword in buf until its
     * '#'. headwordChecked makes the headword be compared once per line and every later character
     * up to the newline be skipped. The scan stops once max matches are found; the result is never
     * null and is empty when nothing matches.
     */
    private String[] readWords(String prefix, String fileName, int max)
            throws IOException {
        String[] ret = null;
        InputStream istream = null;
        Reader r;
        StringBuffer buf;
        int read;
        short count = 0;
        boolean headwordChecked, inDefinition = false;
        Vector words = new Vector(20, 10);


        istream =
                this.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
        buf = new StringBuffer();
        headwordChecked = false;
        try {
            // Falls back to UTF-8 when the platform does not support the configured encoding name.
            r = new InputStreamReader(istream, encoding);
        } catch (UnsupportedEncodingException e) {
            r = new InputStreamReader(istream, "UTF-8");
        }
        read = 0;
        while ((read = r.read()) > -1) {
            if (read == '\n') {
                buf.setLength(0);
                inDefinition = false;
                headwordChecked = false;
                continue;
            }
            if (read == '#' || inDefinition) {
                if (headwordChecked)
                    continue;
                inDefinition = true;
                // Matches when the headword starts with the prefix, e.g. headword "apple" against
                // prefix "ap"; the length check rejects shorter headwords before substring could
                // throw.
                if (buf.length() >= prefix.length() &&
                        prefix.compareTo(buf.toString().substring(0, prefix.length())) == 0) {
                    words.addElement(buf.toString());
                    count++;
                    // max is at least 1 here, because findWords only asks for 30 minus a count
                    // below 30.
                    if (count == max)
                        break;
                }
                headwordChecked = true;
                continue;
            }
            buf.append((char) read);
        }


        istream.close();

        ret = new String[words.size()];
        for (int i = 0; i < words.size(); i++)
            ret[i] = (String) words.elementAt(i);
        return ret;
    }

    /**
     * Uses only the first row whose full range contains the word, and returns null when none does.
     * buf collects each line's headword; on the '#' after an exact match it is cleared so that it
     * collects the definition, and the next newline ends the scan.
     */
    public final String findDefinition(String word)
            throws IOException {
        String fileName = null;
        InputStream istream = null;
        boolean found = false;
        Reader r = null;
        StringBuffer buf = null;

        for (int i = 0; i < entries.length; i++) {
            if (word.compareTo(entries[i][0]) >= 0 &&
                    word.compareTo(entries[i][1]) <= 0) {
                fileName = entries[i][2];
                break;
            }
        }

        if (fileName == null)
            return null;

        buf = new StringBuffer(13);
        int read;
        found =
                false;

        istream =
                this.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
        try {
            r = new InputStreamReader(istream, encoding);
        } catch (UnsupportedEncodingException e) {
            r = new InputStreamReader(istream, "UTF-8");
        }
        read = 0;
        while ((read = r.read()) > -1) {
            if (read == '\n') {
                if (found)
                    break;
                else {
                    buf.setLength(0);
                    found = false;
                    continue;
                }
            }
            if (read == '#') {
                if (buf.toString().compareTo(word) == 0) {
                    found = true;
                    buf.setLength(0);
                }
                continue;
            }
            buf.append((char) read);
        }


        istream.close();

        // When the headword is absent and the file ends with a newline, buf was just cleared, so
        // the result is an empty string rather than null.
        return buf.toString();
    }
}
