/*
 * Stand-in for a phone's select key on form items, for MicroEmulator's window only (not part of
 * the app). That window never offers an item's commands, so this launcher starts it and adds an
 * "Items" menu: it lists each item command of the Form shown now and fires the one chosen through
 * the item's ItemCommandListener, on the MIDlet's event thread, as the phone's select key does.
 */
package device;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.microemu.MIDletBridge;

public final class ItemCommandMenu implements MenuListener {

  private final JMenu menu = new JMenu("Items");

  /** Starts MicroEmulator's window with these arguments, then adds the Items menu to it. */
  public static void main(String[] args) throws Exception {
    org.microemu.app.Main.main(args);
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i] instanceof org.microemu.app.Main) {
        final JFrame frame = (JFrame) frames[i];
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            ItemCommandMenu items = new ItemCommandMenu();
            items.menu.addMenuListener(items);
            frame.getJMenuBar().add(items.menu);
            frame.getJMenuBar().revalidate();
          }
        });
      }
    }
  }

  /** Lists the item commands of the Form shown now: each item's default command, then the others; none of an item with no listener. */
  public void menuSelected(MenuEvent e) {
    menu.removeAll();
    Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    Displayable shown = display.getCurrent();
    if (!(shown instanceof Form)) {
      return;
    }
    Form form = (Form) shown;
    for (int i = 0; i < form.size(); i++) {
      Item item = form.get(i);
      if (field(item, "commandListener") == null) {
        continue;
      }
      Command defaultCommand = (Command) field(item, "defaultCommand");
      Vector commands = (Vector) field(item, "commands");
      if (defaultCommand != null && (commands == null || !commands.contains(defaultCommand))) {
        add(display, item, defaultCommand);
      }
      for (int j = 0; commands != null && j < commands.size(); j++) {
        add(display, item, (Command) commands.elementAt(j));
      }
    }
  }

  public void menuDeselected(MenuEvent e) {
  }

  public void menuCanceled(MenuEvent e) {
  }

  /** Adds the entry "item label or text (else its kind): command label", which fires the command on the event thread. */
  private void add(final Display display, final Item item, final Command command) {
    String name = item.getLabel();
    if ((name == null || name.length() == 0) && item instanceof StringItem) {
      name = ((StringItem) item).getText();
    } else if ((name == null || name.length() == 0) && item instanceof ImageItem) {
      name = ((ImageItem) item).getAltText();
    }
    if (name == null || name.length() == 0) {
      name = item.getClass().getName().substring(item.getClass().getName().lastIndexOf('.') + 1);
    }
    JMenuItem entry = new JMenuItem(name + ": " + command.getLabel());
    entry.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        display.callSerially(new Runnable() {
          public void run() {
            ((ItemCommandListener) field(item, "commandListener")).commandAction(command, item);
          }
        });
      }
    });
    menu.add(entry);
  }

  /** MIDP gives no getters for an item's commands and listener: reads MicroEmulator's fields. */
  private static Object field(Item item, String name) {
    try {
      Field f = Item.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(item);
    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    }
  }
}
