/*
 * Starts Kamusku headless in MicroEmulator, drives it with key presses and commands through
 * `DisplayAccess`, and reads private fields by reflection. Results come from the event thread and
 * the lookup thread, so checks poll through `eventually` rather than assert at once. Record stores
 * persist as files between `start` calls, which lets a test restart the app and check what was
 * read back.
 */
package kam.us.fantasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import kam.us.fantasi.view.ResultCanvas;
import kam.us.fantasi.view.WordView;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs Kamusku in MicroEmulator without a display, its record stores in files under the user.home
 * that the build sets.
 */
public class KamuskuTest {

   /**
    * Deleting the emulator directory first makes this a true first start with no record store.
    */
   @Test
   public void firstStartStoresTheImeiDigitsAndASecondStartReadsThemBack() throws Exception {
      delete(new File(System.getProperty("user.home"), ".microemulator"));
      System.setProperty("IMEI", "35-1234-567890");
      Kamusku app = start();
      assertEquals("351234", app.deviceId);
      assertFalse(app.registered);

      // With the property cleared, the second start can only get the id from what the first start
      // stored.
      System.clearProperty("IMEI");
      app = start();
      assertEquals("351234", app.deviceId);
      assertFalse(app.registered);
   }

   @Test
   public void typingListsTheHeadwordsOfBothFilesAndClearTakesALetterOff() throws Exception {
      WordView view = start().mainScreen.getWordView();
      press('b', 'a');
      eventually("[baby, back, bad, bag, bake, ball, banana, bank, bath]", words(view));
      press(-8);
      // The expected value is an `Integer`, matching the boxed array length the callable returns.
      // After Clear the query is "b", which fills the list to the cap of 30.
      eventually(30, () -> ((String[]) field(view, "words")).length);
   }

   @Test
   public void findWordsFillsFromEachCoveringFileUpToThirty() throws Exception {
      // The index is built by hand, with no app running; each row holds two headwords and a file
      // name.
      DictionaryIndex index = new DictionaryIndex();
      index.encoding = "UTF8";
      index.entries = new String[][] {{"able", "bake", "dict1.txt"}, {"ball", "bone", "dict2.txt"},
         {"book", "cup", "dict3.txt"}};
      // 5 words from the first file, 14 from the second, then the third up to "busy"
      String[] words = index.findWords("b");
      assertEquals(30, words.length);
      assertEquals("busy", words[29]);
      // A prefix beyond every row gives null rather than an empty array.
      assertNull(index.findWords("zz"));

      // A word inside a covered range but without an entry gives "", while one past every row
      // gives null.
      assertEquals("", index.findDefinition("bat"));
      assertNull(index.findDefinition("zebra"));
   }

   @Test
   public void selectShowsTheChosenWordsSensesAndBackKeepsTheList() throws Exception {
      Kamusku app = start();
      Canvas main = app.mainScreen;
      // Select is pressed while the list is still empty.
      press(main.getKeyCode(Canvas.FIRE));
      eventually("No word selected yet", current("word"));
      command("Back");

      press('b', 'a', 'n');
      eventually("[banana, bank]", words(app.mainScreen.getWordView()));
      // Down moves from "banana" to "bank" before Select.
      press(main.getKeyCode(Canvas.DOWN), main.getKeyCode(Canvas.FIRE));
      eventually("Bank", current("word"));
      eventually("[bank, tempat menyimpan wang, tebing sungai]", current("definitions"));

      ResultCanvas result = (ResultCanvas) Display.getDisplay(app).getCurrent();
      result.setDefinitions("a<");
      assertEquals("[a, ]", field(result, "definitions").toString());
      // Passing null leaves the previous definitions in place.
      result.setDefinitions(null);
      assertEquals("[a, ]", field(result, "definitions").toString());

      command("Back");
      eventually(main, current(null));
      // The list and its selection survive the trip to the result screen.
      assertEquals("bank", app.mainScreen.getWordView().getSelectedWord());
   }

   @Test
   public void aWrongCodeIsRefusedAndReadBackUnregistered() throws Exception {
      Kamusku app = start();
      command("Register");
      eventually(Form.class, () -> current(null).call().getClass());
      Form form = (Form) Display.getDisplay(app).getCurrent();
      ((TextField) form.get(1)).setString("Ali");
      // five digits: never the six-digit code
      ((TextField) form.get(2)).setString("12345");
      // `commandAction` runs on this thread, so the result can be checked at once.
      command("OK");
      assertFalse(app.registered);
      assertTrue(Display.getDisplay(app).getCurrent() instanceof Alert);

      // A restart reads the wrong code back from the store and still finds the app unregistered.
      app = start();
      assertEquals("Ali", app.userName);
      assertEquals("12345", app.activationCode);
      assertFalse(app.registered);
   }

   private static Kamusku start() throws Exception {
      // File record stores keep data across restarts; the system class loader lets the MIDlet be
      // cast to this test's `Kamusku`.
      Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", Kamusku.class.getName()});
      Kamusku app = (Kamusku) MIDletBridge.getCurrentMIDlet();
      // Returns only once the main screen is current.
      eventually(app.mainScreen, current(null));
      return app;
   }

   private static void press(int... keyCodes) {
      for (int i = 0; i < keyCodes.length; i++)
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCodes[i]);
   }

   private static void command(String label) {
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      // Fires each command of the current screen whose label matches; if none matches, nothing
      // happens.
      for (Object ui : display.getCurrentUI().getCommandsUI()) {
         Command c = ((CommandUI) ui).getCommand();
         if (c.getLabel().equals(label))
            display.commandAction(c, display.getCurrent());
      }
   }

   /** The current screen, or its field of that name. */
   private static Callable<Object> current(String name) {
      return () -> {
         Object screen = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
         // A screen without that field throws, which `eventually` treats as not yet.
         return name == null ? screen : field(screen, name).toString();
      };
   }

   private static Callable<Object> words(WordView view) {
      return () -> Arrays.toString((String[]) field(view, "words"));
   }

   private static Object field(Object o, String name) throws Exception {
      // `getDeclaredField` sees only fields of the runtime class itself, not inherited ones such
      // as `scrollOffset`.
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   /** Waits up to five seconds for the event thread and the lookup thread to show the value. */
   private static void eventually(Object expected, Callable<Object> actual) throws Exception {
      for (int i = 0; i < 100; i++) {
         try {
            if (expected.equals(actual.call()))
               return;
         } catch (Exception notYet) {
            // another screen is still current
         }
         Thread.sleep(50);
      }
      // The last try is outside the catch, so a mismatch or an exception fails the test.
      assertEquals(expected, actual.call());
   }

   private static void delete(File f) {
      // `listFiles` is null for a plain file or a missing path, so only `f.delete` runs for those.
      File[] children = f.listFiles();
      for (int i = 0; children != null && i < children.length; i++)
         delete(children[i]);
      f.delete();
   }
}
