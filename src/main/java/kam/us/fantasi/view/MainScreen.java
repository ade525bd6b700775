/*
 * Draws the typed query and the word list on one canvas and turns key presses into query edits,
 * selection moves or a switch to the result screen. `initialize` must run before the screen is
 * painted or gets a key, since the word list, result screen and lookup thread are created only
 * there. Each query edit is handed to the lookup thread, which is then woken through this object's
 * monitor. The Register form reuses this object as its command listener, so its OK and Back also
 * arrive in `commandAction`.
 */
package kam.us.fantasi.view;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import kam.us.fantasi.ui.Kamusku;
import kam.us.fantasi.ui.LookupThread;

/**
 * The main screen: the typed query at the top and the headwords that start with it below. It is
 * the monitor that the LookupThread waits on.
 */
public final class MainScreen extends BaseCanvas implements CommandListener {

   /**
    * Only the commands are set up here; `wordView`, `resultCanvas` and `lookupThread` stay null
    * until `initialize`.
    */
   public MainScreen(Display display, Kamusku app) {
      this.display = display;
      this.app = app;
      query = "";

      exitCommand = new Command("Exit", Command.EXIT, 1);
      registerCommand = new Command("Register", Command.SCREEN, 2);
      okCommand = new Command("OK", Command.OK, 1);
      backCommand = new Command("Back", Command.BACK, 1);
      this.addCommand(exitCommand);
      this.addCommand(registerCommand);
      this.setCommandListener(this);
   }

   /**
    * Creates the word list, the result screen and the lookup thread, loads the dictionary index
    * and starts the thread.
    */
   public final void initialize() {
      // The list starts below one line of the bold query font plus 4 pixels, e.g. font height 16
      // gives top 20 and a list height of `viewHeight` minus 20, using the height captured when
      // the canvas was built.
      int top = FONT.getHeight() + 4;
      wordView = new WordView(0, top, this.getWidth(), viewHeight - top);
      resultCanvas = new ResultCanvas(app);
      lookupThread = new LookupThread(this);
      // The index is loaded on the caller's thread before the lookup thread starts.
      lookupThread.loadTable("index.txt");
      lookupThread.start();
   }

   public final WordView getWordView() {
      return wordView;
   }

   protected final void paint(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0);
      g.setFont(FONT);
      // The trailing underscore serves as the cursor after the query.
      g.drawString(query + "_", 2, 2, Graphics.LEFT | Graphics.TOP);
      // The separator is one pixel above the list's top edge set in `initialize`.
      g.drawLine(0, wordView.posY - 1, this.getWidth(), wordView.posY - 1);
      wordView.paint(g);
   }

   /**
    * A letter adds to the query and Clear (-8) takes its last letter off; either wakes the lookup.
    * Up and Down move the selection, Select shows the selected word's senses.
    */
   protected final void keyPressed(int keyCode) {
      char c = Character.toLowerCase((char) keyCode);
      if (keyCode == -8 || (c >= 'a' && c <= 'z')) {
         // Clear on an empty query leaves it empty but still hands it over and wakes the thread.
         if (keyCode != -8)
            query = query + c;
         else if (query.length() > 0)
            query = query.substring(0, query.length() - 1);
         // The new query is set before the notify so the woken thread sees it; `notify` needs the
         // monitor held, hence the `synchronized` block.
         lookupThread.setQuery(query);
         synchronized (this) {
            this.notify();
         }
      } else switch (this.getGameAction(keyCode)) {
         case Canvas.UP:
            wordView.moveSelection(-1);
            break;
         case Canvas.DOWN:
            wordView.moveSelection(1);
            break;
         case Canvas.FIRE:
            // null when the list is empty; then the result screen gets empty strings and no lookup
            // is made.
            String word = wordView.getSelectedWord();
            resultCanvas.setWord(word == null ? "" : word);
            resultCanvas.setDefinitions(word == null ? "" : lookupThread.lookupWord(word));
            // A new entry starts unscrolled.
            resultCanvas.scrollOffset = 0;
            display.setCurrent(resultCanvas);
            break;
      }
      this.repaint();
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == exitCommand)
         app.exit();
      else if (c == registerCommand) {
         // A new form and new fields are built on every Register, so OK reads the fields of the
         // latest form.
         Form form = new Form("Register");
         form.append(new StringItem("Device id: ", app.deviceId));
         nameField = new TextField("Name", app.userName, 32, TextField.ANY);
         // The code is as long as the device id.
         codeField = new TextField("Activation code", app.activationCode,
                                   Integer.parseInt(app.getIdLength()), TextField.NUMERIC);
         form.append(nameField);
         form.append(codeField);
         form.addCommand(okCommand);
         form.addCommand(backCommand);
         form.setCommandListener(this);
         display.setCurrent(form);
      } else if (c == okCommand) {
         // The name and code are saved before they are checked, so a wrong code is stored too.
         app.userName = nameField.getString();
         app.activationCode = codeField.getString();
         app.saveRecord();
         // the same comparison that Kamusku.startApp makes
         app.registered = KeyHasher.hash(app.deviceId).equals(app.activationCode);
         // After the alert is dismissed, the display returns to this screen.
         display.setCurrent(app.registered
            ? new Alert("Register", "Thank you, the code is accepted.", null, AlertType.CONFIRMATION)
            : new Alert("Register", "Wrong activation code.", null, AlertType.ERROR), this);
      } else display.setCurrent(this);
   }

   /**
    * The query font; its height also places the top of the word list.
    */
   private static final Font FONT =
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   private Display display;
   private Kamusku app;
   private String query;
   private WordView wordView;
   private ResultCanvas resultCanvas;
   private LookupThread lookupThread;
   private Command exitCommand, registerCommand, okCommand, backCommand;
   private TextField nameField, codeField;
}
