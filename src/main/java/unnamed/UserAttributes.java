/*
 * Keeps a user's free-form string attributes in a Hashtable and mirrors the whole table into
 * EntityStore's per-user field record after every change. The byte[] constructor reads the stored
 * record back (owner id, then one string), checks the id against the owner and splits the string
 * into key/value pairs. saveAttributes writes the pairs with the same two separators, so both
 * literals must stay in step.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class UserAttributes {

  private Hashtable attributes = new Hashtable();
  public final  UserSession owner;

  protected UserAttributes(PreferenceStore preferenceStore, UserSession ownerUser) {
    super();
    Constrained.checkNotNull(ownerUser, "ownerUser");
    Constrained.checkNotNull(ownerUser.getId(), "ownerUser.getId()");
    this.owner = ownerUser;
  }

  public UserAttributes(PreferenceStore preferenceStore, UserSession ownerUser, byte[] buffer) {
    super();
    Constrained.checkNotNull(ownerUser, "ownerUser");
    Constrained.checkNotNull(ownerUser.getId(), "ownerUser.getId()");
    Constrained.checkNotNull(buffer, "contents");
    this.owner = ownerUser;

    final SerializedStreamReader r = new SerializedStreamReader(buffer);

    final EntityId readerId = r.readId();
    // Rejects a record that belongs to a different user.
    if(!ownerUser.getId().equals(readerId)) throw new IllegalArgumentException("ownerUser doesn't match the one from byte[]");
    final String data = r.readString();
    parseAttributes(data);
  }

  private void parseAttributes(String data) {

    // Null data gives no pairs; entries with fewer than two parts or a null key are skipped.
    String[][] array = data == null ? new String[0][2] : ScreenLayout.splitPairs(data, ";|,.'|;", "=,.'=");
    if(array != null) {
      final int count = array.length;
      for(int i = 0; i < count; i++) {
        if(array[i] == null || array[i].length < 2) continue;
        String key = array[i][0];
        String value = array[i][1];
        if(key != null) attributes.put(key, value);
      }
    }
  }

  public final void setAttribute(String key, String value) {
    // A null value removes the key; every change rewrites the stored record.
    if(value == null) attributes.remove(key);
    else attributes.put(key, value);
    saveAttributes();
  }

  private void saveAttributes() {
    // An empty table deletes the user's record instead of saving an empty string; pairs are
    // written in Hashtable order, which is unspecified.
    if(attributes != null && attributes.size() > 0) {
      StringBuffer sb = new StringBuffer();
      boolean first = true;
      for(Enumeration e = attributes.keys(); e.hasMoreElements(); ) {
        String key = (String)e.nextElement();
        String value = (String)attributes.get(key);
        if(key != null && value != null) {
          if(!first) sb.append(";|,.'|;");
          sb.append(key).append("=,.'=").append(value);
          first = false;
        }
      }
      EntityStore.getSingleton().setUserFieldValue(owner.getId(), sb.toString());
    }
    else { EntityStore.getSingleton().setUserFieldValue(owner.getId(), null); }
  }

  public final String getAttribute(String key) {
    if(key == null) return null;

    Object result = attributes.get(key);
    if(result instanceof String) return (String)result;
    else return null;
  }

  public final void removeAttributesWithPrefix(String prefix) {
    Constrained.checkNotEmpty(prefix, "keyBeginning");
    // Keys are collected first so the table is not changed while its keys are enumerated; the
    // record is saved only when something was removed.
    Vector toDeleteKeys = new Vector();
    for(Enumeration e = attributes.keys();e.hasMoreElements();) {
      String key = (String)e.nextElement();
      if(key!=null && key.startsWith(prefix)) {
        toDeleteKeys.addElement(key);
      }
    }
    final int count = toDeleteKeys.size();
    if(count > 0) {
      for(int i=0;i<count;i++) {
      attributes.remove(toDeleteKeys.elementAt(i));
      }
    saveAttributes();
    }
  }
}
