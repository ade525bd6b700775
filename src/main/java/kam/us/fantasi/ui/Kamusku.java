/*
 * MIDlet entry point that builds the main screen and keeps the device registration state. On a
 * fresh start, startApp reads the device id, activation code and user name from record 1 of the
 * "inger" record store. If no id is stored, it derives a six-digit one and saves it with
 * saveRecord, which writes the three strings in the same order. The app counts as registered when
 * KeyHasher.hash of the device id equals the stored activation code. pauseApp sets a flag so that
 * a later startApp skips this reload.
 */
package kam.us.fantasi.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import kam.us.fantasi.view.KeyHasher;
import kam.us.fantasi.view.MainScreen;

public class Kamusku extends MIDlet {
   public MainScreen mainScreen;
   private Display display;

   public Kamusku() {
      paused = false;
      deviceId = "";
      activationCode = "";
      userName = "";
      seedCounter = 1;

      registered = false;
      display = Display.getDisplay(this);

      mainScreen = new MainScreen(display, this);
      mainScreen.initialize();
   }

   public final String getIdLength() {
      return idLength;
   }

   public void startApp() {
      // Runs only on a fresh start; a resume after pauseApp just clears the flag below.
      if (!paused) {
         try {
            RecordStore db;
            byte[] record;
            ByteArrayInputStream in;
            DataInputStream in1;


            db = RecordStore.openRecordStore("inger", true);
            // On a first run the new store has no record 1, so this throws, and the catch block
            // creates the device id.
            record = db.getRecord(1);
            in = new ByteArrayInputStream(record);
            in1 = new DataInputStream(in);
            deviceId = in1.readUTF();
            activationCode = in1.readUTF();
            userName = in1.readUTF();
            db.closeRecordStore();

            if (deviceId.equals("")) {
               this.readDeviceId();
               this.saveRecord();
            }
         } catch (Exception e) {
            if (deviceId.equals("")) {
               this.readDeviceId();
               this.saveRecord();
            }
            e.printStackTrace();
         }
         // Only ever sets registered; a mismatch leaves it as it was.
         if (KeyHasher.hash(deviceId).equals(activationCode))
            this.registered = true;

         display.setCurrent(mainScreen);
      }
      paused = false;
   }

   /**
    * Later properties override earlier ones, so the last non-null one in this list wins and "IMEI"
    * takes precedence. Only the digits are kept, cut to six: "35-209900-176148-1" gives "352099".
    */
   private void readDeviceId() {
      String mict = System.getProperty("com.siemens.IMEI");
      String ica = System.getProperty("phone.imei");
      String neokia = System.getProperty("com.nokia.mid.imei");
      String sony = System.getProperty("com.sonyericsson.IMEI");
      String sony2 = System.getProperty("com.sonyericsson.imei");
      String neokia2 = System.getProperty("com.nokia.IMEI");
      String ime = System.getProperty("IMEI");

      if (mict != null)
         deviceId = mict;
      if (ica != null)
         deviceId = ica;
      if (neokia != null)
         deviceId = neokia;
      if (sony != null)
         deviceId = sony;
      if (sony2 != null)
         deviceId = sony2;
      if (neokia2 != null)
         deviceId = neokia2;
      if (ime != null)
         deviceId = ime;

      char[] chars = deviceId.toLowerCase().toCharArray();
      String digits = "";
      for (int i = 0; i < deviceId.length(); i++) {
         if (Character.isDigit(chars[i]))
            digits =
               new StringBuffer().append(digits).
                  append(deviceId.substring(i, i + 1)).toString();
      }

      if (digits.length() > 6)
         deviceId = digits.substring(0, 6);
      else deviceId = digits;

      // no usable IMEI: fall back to six random digits
      if (deviceId.equals("")) {
         // Each digit uses a fresh Random whose seed mixes the time with seedCounter. The counter
         // rises on every pass, so two digits drawn in the same millisecond still get different
         // seeds. The unsigned shift makes the value non-negative, which gives a digit from 0 to
         // 9.
         for (; deviceId.length() < 6;) {
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis() ^ seedCounter);
            ++seedCounter;
            deviceId = new StringBuffer().append(deviceId).
               append(Integer.toString(Math.abs(rand.nextInt() >>> 1) % 10)).
               toString();
         }
      }
   }

   public final boolean saveRecord() {
      try {
         RecordStore db;
         ByteArrayOutputStream out;
         DataOutputStream dos;
         byte[] data;

         db = RecordStore.openRecordStore("inger", true);

         out = new ByteArrayOutputStream();
         dos = new DataOutputStream(out);

         dos.writeUTF(deviceId);
         dos.writeUTF(activationCode);
         dos.writeUTF(userName);

         data = out.toByteArray();
         // Overwrites record 1 once the store has a record; otherwise it adds the first record,
         // which the store numbers 1, where startApp reads it.
         if (db.getNumRecords() > 0)
            db.setRecord(1, data, 0, data.length);
         else db.addRecord(data, 0, data.length);

         db.closeRecordStore();

         return true;
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // false means the record may not have been written; the error is only printed.
      return false;
   }

   public void pauseApp() {
      paused = true;
   }

   public void destroyApp(boolean unconditional) {
      ;
   }

   public final void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }

   private boolean paused;
   private String idLength = "6";
   public String deviceId, activationCode, userName;
   private int seedCounter;
   public boolean registered;
}
