package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.alvarex.mobile.midlet.MainMidlet;

/**
 * Boots the real MainMidlet in MicroEmulator, headless and in this JVM, on a file record store
 * under user.home (a fresh one for each test JVM), and drives its screens through their own
 * commands and keys.
 */
public final class AppHarness {

  public static final long TIMEOUT = 20000;

  private static boolean cleaned = false;

  private AppHarness() {
  }

  /** Starts the MIDlet with the shipped JAD's properties. */
  public static void boot() throws Exception {
    boot("");
  }

  /** Starts the MIDlet with the shipped JAD's properties plus the given JAD lines. */
  public static void boot(String extraJadLines) throws Exception {
    File home = new File(System.getProperty("user.home"));
    if (!cleaned) {
      delete(new File(home, ".microemulator"));
      cleaned = true;
    }
    home.mkdirs();
    File jad = new File(home, "test.jad");
    String base = new String(java.nio.file.Files.readAllBytes(new File("src/main/jad/cardwallet.jad").toPath()), "UTF-8");
    FileWriter w = new FileWriter(jad);
    w.write(base + extraJadLines);
    w.close();
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getAbsolutePath(),
        "com.alvarex.mobile.midlet.MainMidlet"});
    long end = System.currentTimeMillis() + TIMEOUT;
    while (MainMidlet.instance == null || current() == null) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the MIDlet did not show a screen");
      }
      Thread.sleep(50);
    }
  }

  private static void delete(File f) {
    File[] children = f.listFiles();
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        delete(children[i]);
      }
    }
    f.delete();
  }

  /** The screen shown now. */
  public static Displayable current() {
    return Display.getDisplay(MainMidlet.instance).getCurrent();
  }

  /** True once the MIDlet has called notifyDestroyed. */
  public static boolean destroyed() {
    return MIDletBridge.getCurrentMIDlet() != MainMidlet.instance;
  }

  /** Waits until the current screen is of the given class. */
  public static Displayable waitFor(Class type) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT;
    while (true) {
      Displayable d = current();
      if (d != null && type.isInstance(d)) {
        Thread.sleep(100);
        return d;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("expected a " + type.getName() + " but shown: " + describe(d));
      }
      Thread.sleep(50);
    }
  }

  /** Waits until the current screen's text holds the given text. */
  public static Displayable waitForText(String text) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT;
    while (true) {
      Displayable d = current();
      if (d != null && text(d).indexOf(text) >= 0) {
        Thread.sleep(100);
        return d;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("expected '" + text + "' but shown: " + describe(d));
      }
      Thread.sleep(50);
    }
  }

  public static String describe(Displayable d) {
    return d == null ? "nothing" : d.getClass().getName() + " [" + text(d) + "]";
  }

  /** The title and every text a screen holds: alert text, item labels and texts, choices. */
  public static String text(Displayable d) {
    StringBuffer sb = new StringBuffer();
    if (d.getTitle() != null) {
      sb.append(d.getTitle()).append('\n');
    }
    if (d instanceof Alert && ((Alert) d).getString() != null) {
      sb.append(((Alert) d).getString()).append('\n');
    }
    if (d instanceof List) {
      appendChoices(sb, (List) d);
    }
    if (d instanceof Form) {
      Form f = (Form) d;
      for (int i = 0; i < f.size(); i++) {
        Item item = f.get(i);
        if (item.getLabel() != null) {
          sb.append(item.getLabel()).append('\n');
        }
        if (item instanceof StringItem && ((StringItem) item).getText() != null) {
          sb.append(((StringItem) item).getText()).append('\n');
        } else if (item instanceof TextField) {
          sb.append(((TextField) item).getString()).append('\n');
        } else if (item instanceof ChoiceGroup) {
          appendChoices(sb, (ChoiceGroup) item);
        } else if (item instanceof ImageItem && ((ImageItem) item).getAltText() != null) {
          sb.append(((ImageItem) item).getAltText()).append('\n');
        }
      }
    }
    return sb.toString();
  }

  private static void appendChoices(StringBuffer sb, Choice c) {
    for (int i = 0; i < c.size(); i++) {
      sb.append(c.getString(i)).append('\n');
    }
  }

  /** The labels of the current screen's commands and of its items' commands. */
  public static String commands() throws Exception {
    StringBuffer sb = new StringBuffer();
    Vector all = allCommands(current());
    for (int i = 0; i < all.size(); i++) {
      sb.append(((Command) ((Object[]) all.elementAt(i))[0]).getLabel()).append('|');
    }
    return sb.toString();
  }

  /** Each element: {Command, Item or null}. */
  private static Vector allCommands(Displayable d) throws Exception {
    Vector all = new Vector();
    Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
    m.setAccessible(true);
    Vector v = (Vector) m.invoke(d, new Object[0]);
    for (int i = 0; v != null && i < v.size(); i++) {
      Object c = v.elementAt(i);
      all.addElement(new Object[] {c, null});
    }
    if (d instanceof Form) {
      Field f = Item.class.getDeclaredField("commands");
      f.setAccessible(true);
      Form form = (Form) d;
      for (int i = 0; i < form.size(); i++) {
        Vector ic = (Vector) f.get(form.get(i));
        for (int j = 0; ic != null && j < ic.size(); j++) {
          all.addElement(new Object[] {ic.elementAt(j), form.get(i)});
        }
      }
    }
    return all;
  }

  /** Fires the command with this label (on the screen or on one of its items). */
  public static void command(String label) throws Exception {
    Displayable d = current();
    Vector all = allCommands(d);
    for (int i = 0; i < all.size(); i++) {
      Object[] pair = (Object[]) all.elementAt(i);
      Command c = (Command) pair[0];
      if (label.equals(c.getLabel())) {
        fire(d, c, (Item) pair[1]);
        return;
      }
    }
    throw new AssertionError("no command '" + label + "' on " + describe(d) + " commands: " + commands());
  }

  /** Fires the command of this item (the first one). */
  public static void fire(Displayable d, Command c, Item item) throws Exception {
    if (item != null) {
      Field f = Item.class.getDeclaredField("commandListener");
      f.setAccessible(true);
      ((ItemCommandListener) f.get(item)).commandAction(c, item);
      return;
    }
    Method m = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
    m.setAccessible(true);
    ((CommandListener) m.invoke(d, new Object[0])).commandAction(c, d);
  }

  /** Selects the entry with this text in the current List and fires its select command. */
  public static void select(String entry) throws Exception {
    List list = (List) current();
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(entry)) {
        list.setSelectedIndex(i, true);
        Field f = List.class.getDeclaredField("selCommand");
        f.setAccessible(true);
        fire(list, (Command) f.get(list), null);
        return;
      }
    }
    throw new AssertionError("no entry '" + entry + "' in " + describe(list));
  }

  /** Sets the text of the current form's text field with this label. */
  public static void type(String label, String value) {
    Form form = (Form) current();
    for (int i = 0; i < form.size(); i++) {
      if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
        ((TextField) form.get(i)).setString(value);
        return;
      }
    }
    throw new AssertionError("no field '" + label + "' in " + describe(form));
  }

  /** Presses and releases a key on the current screen. */
  public static void key(int keyCode) throws Exception {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    Thread.sleep(100);
  }

  /**
   * Starts the app again in a new JVM on the same record store, as a phone does, and there
   * returns what the given static method of the given class (a no-argument method returning a
   * String) answers once the app has started.
   */
  public static String restart(Class type, String method) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    ProcessBuilder pb = new ProcessBuilder(new String[] {java, "-cp", System.getProperty("java.class.path"),
        "-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"),
        AppHarness.class.getName(), type.getName(), method});
    pb.redirectErrorStream(true);
    Process p = pb.start();
    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
    String line;
    String answer = null;
    StringBuffer all = new StringBuffer();
    while ((line = r.readLine()) != null) {
      all.append(line).append('\n');
      if (line.startsWith("ANSWER:")) {
        answer = line.substring(7);
      }
    }
    p.waitFor();
    if (answer == null) {
      throw new AssertionError("the restarted app gave no answer:\n" + all);
    }
    return answer;
  }

  /** The child JVM of restart: boots on the kept record store and prints the answer. */
  public static void main(String[] args) throws Exception {
    cleaned = true;
    String answer;
    try {
      boot();
      Method m = Class.forName(args[0]).getMethod(args[1], new Class[0]);
      answer = String.valueOf(m.invoke(null, new Object[0])).replace('\n', '|');
    } catch (Throwable t) {
      t.printStackTrace();
      answer = "failed: " + t;
    }
    System.out.println("ANSWER:" + answer);
    System.out.flush();
    System.exit(0);
  }
}
