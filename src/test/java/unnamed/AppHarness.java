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

import server.StandInServer;

/**
 * Boots the real MainMidlet in MicroEmulator, headless and in this JVM, on a file record store
 * under user.home (a fresh one for each test JVM), and drives its screens through their own
 * commands and keys.
 */
public final class AppHarness {

  /**
   * Milliseconds. Every wait in this class, and the event-thread handoff, gives up after this
   * long.
   */
  public static final long TIMEOUT = 20000;

  /**
   * The record store is wiped only on the first boot in a JVM, so later boots in the same JVM keep
   * their data. main sets it first, so a restarted child never wipes.
   */
  private static boolean cleaned = false;

  /** The JAD lines the last boot added; restart boots the child with the same JAD. */
  private static String jadLines = "";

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
    // The path is relative to the working directory, so tests must run from the project root.
    String base = new String(java.nio.file.Files.readAllBytes(new File("src/main/jad/cardwallet.jad").toPath()), "UTF-8");
    FileWriter w = new FileWriter(jad);
    // The extra lines are appended as given. The shipped file's last line and the first extra line
    // stay apart only if one of them supplies the newline.
    w.write(base + extraJadLines);
    jadLines = extraJadLines;
    w.close();
    // With the system class loader, the MIDlet runs on the test class path. The
    // MainMidlet.instance read here is then the one the running MIDlet sets.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getAbsolutePath(),
        "com.alvarex.mobile.midlet.MainMidlet"});
    long end = System.currentTimeMillis() + TIMEOUT;
    // Both are needed: the instance is set before the MIDlet has shown its first screen.
    while (MainMidlet.instance == null || current() == null) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the MIDlet did not show a screen");
      }
      Thread.sleep(50);
    }
  }

  private static void delete(File f) {
    File[] children = f.listFiles();
    // listFiles gives null for a plain file or a missing path, so a missing directory is no error.
    // Failed deletes are ignored.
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
        // A short settle after the match, so whatever showed the screen can finish before the
        // caller acts on it.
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
    // Every part ends with a newline, so a searched text matches across two parts only if it
    // contains the newline itself.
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
        // A StringItem with null text, and any other item type, adds only its label.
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
      // Every label is followed by '|', the last one too.
      sb.append(((Command) ((Object[]) all.elementAt(i))[0]).getLabel()).append('|');
    }
    return sb.toString();
  }

  /** Each element: {Command, Item or null}. */
  private static Vector allCommands(Displayable d) throws Exception {
    Vector all = new Vector();
    // getCommands, commands, defaultCommand, commandListener, selCommand and itemStateListener are
    // MicroEmulator's private members. These names must match its lcdui classes.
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
      // MicroEmulator keeps an item's default command apart from its other commands
      Field df = Item.class.getDeclaredField("defaultCommand");
      df.setAccessible(true);
      Form form = (Form) d;
      for (int i = 0; i < form.size(); i++) {
        Vector ic = (Vector) f.get(form.get(i));
        Object dc = df.get(form.get(i));
        // The default command is listed before the item's other commands, and only once when it is
        // also among them.
        if (dc != null && (ic == null || !ic.contains(dc))) {
          all.addElement(new Object[] {dc, form.get(i)});
        }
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
      // The first label match wins: screen commands come before item commands, and items in form
      // order.
      if (label.equals(c.getLabel())) {
        fire(d, c, (Item) pair[1]);
        return;
      }
    }
    throw new AssertionError("no command '" + label + "' on " + describe(d) + " commands: " + commands());
  }

  /** Fires the command of this item (the first one). */
  public static void fire(final Displayable d, final Command c, final Item item) throws Exception {
    serially(new java.util.concurrent.Callable() {
      public Object call() throws Exception {
        // An item command goes to the item's ItemCommandListener, any other to the screen's
        // CommandListener. A missing listener throws NullPointerException, which serially
        // rethrows.
        if (item != null) {
          Field f = Item.class.getDeclaredField("commandListener");
          f.setAccessible(true);
          ((ItemCommandListener) f.get(item)).commandAction(c, item);
          return null;
        }
        Method m = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
        m.setAccessible(true);
        ((CommandListener) m.invoke(d, new Object[0])).commandAction(c, d);
        return null;
      }
    });
  }

  /**
   * Runs the call on MicroEmulator's event thread, where a device delivers commands (and where
   * the emulator paints and updates the command menu, so the two never overlap), waits for it and
   * rethrows what it threw.
   */
  private static void serially(final java.util.concurrent.Callable call) throws Exception {
    // outcome[0] is the done flag and outcome[1] what the call threw. The throwable is written
    // before the synchronized block, so the waiting thread sees it once it sees the flag.
    final Object[] outcome = new Object[2];
    Display.getDisplay(MainMidlet.instance).callSerially(new Runnable() {
      public void run() {
        try {
          call.call();
        } catch (Throwable t) {
          outcome[1] = t;
        }
        synchronized (outcome) {
          outcome[0] = Boolean.TRUE;
          outcome.notifyAll();
        }
      }
    });
    synchronized (outcome) {
      long end = System.currentTimeMillis() + TIMEOUT;
      while (outcome[0] == null && System.currentTimeMillis() < end) {
        // The 100 ms wait only bounds how often the deadline is checked. The flag is read under
        // the lock, so a notify cannot be missed.
        outcome.wait(100);
      }
    }
    if (outcome[0] == null) {
      // The call may still run later. Nothing cancels it.
      throw new AssertionError("the event thread did not run the call");
    }
    if (outcome[1] instanceof Exception) {
      // The Throwable comes back as it was thrown, not wrapped, so tests see the app's own
      // exception.
      throw (Exception) outcome[1];
    }
    if (outcome[1] != null) {
      throw (Error) outcome[1];
    }
  }

  /** Selects the entry with this text in the current List and fires its select command. */
  public static void select(String entry) throws Exception {
    List list = (List) current();
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(entry)) {
        // The entry is selected first, so the listener reads it as the selected one.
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
    // Gives the event thread time to handle the key before the caller goes on.
    Thread.sleep(100);
  }

  /** Asks for a repaint of the current screen and waits until the emulator's event thread has painted it. */
  public static void paint() throws Exception {
    MIDletBridge.getMIDletAccess().getDisplayAccess().repaint();
    MIDletBridge.getMIDletAccess().getDisplayAccess().serviceRepaints();
  }

  /** Ticks the entry with this text in a ChoiceGroup of the current form and tells the form's item listener. */
  public static void tick(String entry) throws Exception {
    Form form = (Form) current();
    for (int i = 0; i < form.size(); i++) {
      if (form.get(i) instanceof ChoiceGroup) {
        ChoiceGroup g = (ChoiceGroup) form.get(i);
        for (int j = 0; j < g.size(); j++) {
          if (g.getString(j).equals(entry)) {
            final ChoiceGroup group = g;
            final Field f = Form.class.getDeclaredField("itemStateListener");
            f.setAccessible(true);
            final Form target = form;
            // A programmatic setSelectedIndex does not notify the ItemStateListener, so the
            // listener is called by hand, on the event thread.
            group.setSelectedIndex(j, true);
            serially(new java.util.concurrent.Callable() {
              public Object call() throws Exception {
                ((javax.microedition.lcdui.ItemStateListener) f.get(target)).itemStateChanged(group);
                return null;
              }
            });
            return;
          }
        }
      }
    }
    throw new AssertionError("no entry '" + entry + "' in " + describe(form));
  }

  /** The running stand-in server and its data file (a temp copy of stubs/data.txt), or null. */
  public static StandInServer server;
  public static File serverData;

  /**
   * Starts the stand-in server on a temp copy of stubs/data.txt and points the app's HTTP
   * connections (java.net.URL under MicroEmulator) at it through the JVM proxy setting.
   */
  public static StandInServer startServer() throws Exception {
    // A temp copy, so whatever the server writes never changes stubs/data.txt. The copy goes when
    // this JVM exits.
    serverData = File.createTempFile("data", ".txt");
    serverData.deleteOnExit();
    java.nio.file.Files.copy(new File("stubs/data.txt").toPath(), serverData.toPath(),
        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    server = StandInServer.start(serverData);
    // restart passes these properties on, so a child JVM talks to the same server.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    return server;
  }

  /** On the login screen: types the credentials and fires its "Login" command. */
  public static void enterLogin(String email, String password) throws Exception {
    waitFor(LoginForm.class);
    type(Defaults.instance.emailLabel(), email);
    type(Defaults.instance.passwordLabel(), password);
    command(Defaults.instance.loginLabel());
  }

  /**
   * From a fresh boot (here unless the app already runs, as in fresh): English on the language
   * list, enterLogin, then waits for the success
   * alert, fires "Continue" and returns the next screen (the PIN question).
   */
  public static Displayable login(String email, String password) throws Exception {
    if (MainMidlet.instance == null) {
      boot();
    }
    waitFor(LanguageSelectForm.class);
    select("English");
    enterLogin(email, password);
    waitForText(Defaults.instance.identityVerifiedAndSyncedMessage());
    command(Defaults.instance.continueLabel());
    long end = System.currentTimeMillis() + TIMEOUT;
    // Skips any alerts and the sync screen that follow Continue, until the next real screen
    // appears.
    while (current() instanceof Alert || current() instanceof SyncForm) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("still shown after Continue: " + describe(current()));
      }
      Thread.sleep(50);
    }
    return current();
  }

  /**
   * Starts the app again in a new JVM on the same record store, as a phone does, and there
   * returns what the given static method of the given class (a no-argument method returning a
   * String) answers once the app has started.
   */
  public static String restart(Class type, String method) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Same class path and user.home, so the child opens the same record store. The proxy is passed
    // as an empty string when unset. jadLines is always the fourth argument, even when empty.
    ProcessBuilder pb = new ProcessBuilder(new String[] {java, "-cp", System.getProperty("java.class.path"),
        "-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"),
        "-Dhttp.proxyHost=" + System.getProperty("http.proxyHost", ""),
        "-Dhttp.proxyPort=" + System.getProperty("http.proxyPort", ""),
        AppHarness.class.getName(), type.getName(), method, jadLines});
    // stderr is merged into stdout, so the child's stack traces reach the failure message and a
    // full stderr pipe cannot stall the child.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
    String line;
    String answer = null;
    StringBuffer all = new StringBuffer();
    while ((line = r.readLine()) != null) {
      all.append(line).append('\n');
      // "ANSWER:" is 7 characters. If several lines carry it, the last one wins.
      if (line.startsWith("ANSWER:")) {
        answer = line.substring(7);
      }
    }
    // readLine returns null only once the child has closed its output. Its exit code is not
    // checked.
    p.waitFor();
    if (answer == null) {
      throw new AssertionError("the restarted app gave no answer:\n" + all);
    }
    return answer;
  }

  /** As restart, but on a fresh record store, so the app there starts as on its first run. */
  public static String fresh(Class type, String method) throws Exception {
    // Only the files are removed. The app running in this JVM is not stopped.
    delete(new File(System.getProperty("user.home"), ".microemulator"));
    return restart(type, method);
  }

  /** The child JVM of restart: boots on the kept record store and prints the answer. */
  public static void main(String[] args) throws Exception {
    cleaned = true;
    String answer;
    try {
      boot(args[2]);
      Method m = Class.forName(args[0]).getMethod(args[1], new Class[0]);
      // Newlines become '|' because restart reads the answer from a single line.
      answer = String.valueOf(m.invoke(null, new Object[0])).replace('\n', '|');
    } catch (Throwable t) {
      if (t instanceof java.lang.reflect.InvocationTargetException) {
        // Unwraps the reflection wrapper, so the method's own exception is reported.
        t = t.getCause();
      }
      t.printStackTrace();
      answer = ("failed: " + t).replace('\n', '|');
    }
    System.out.println("ANSWER:" + answer);
    System.out.flush();
    // Exits outright, so threads the emulator left running cannot keep the child alive and leave
    // restart waiting.
    System.exit(0);
  }
}
