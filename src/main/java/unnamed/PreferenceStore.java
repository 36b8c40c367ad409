/*
 * Keeps string preferences in UserAttributes loaded from EntityStore by user id. Plain values
 * belong to the user EntityStore currently reports, and that user's attributes are cached until
 * the user changes. Shared values belong to a fixed pseudo user with id Long.MIN_VALUE and are
 * reloaded on every call. With no current user, putValue does nothing and getValue returns null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PreferenceStore {

    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private static final UserSession MIN_KEY = new UserSession(
        new EntityId(Long.MIN_VALUE));

    private UserAttributes cachedStore = null;

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    // public services

    public final void putValue(String key, String value) {
        final UserAttributes attributes = currentStore();
        if (attributes != null) {
            attributes.setAttribute(key, value);
        }
    }

    public final void putSharedValue(String key, String value) {
        final UserAttributes attributes = sharedStore();
        if (attributes != null) {
            attributes.setAttribute(key, value);
        }
    }

    public final String getValue(String key) {
        final UserAttributes attributes = currentStore();
        return (attributes != null)
            ? attributes.getAttribute(key)
            : null;
    }

    public final String getSharedValue(String key) {
        final UserAttributes attributes = sharedStore();
        return (attributes != null)
            ? attributes.getAttribute(key)
            : null;
    }

    // private services

    private UserAttributes currentStore() {
        final EntityStore store = EntityStore.getSingleton();
        final UserSession user = store.getUser();
        if (user != null) {
            UserAttributes s = this.cachedStore;
            // The cache is replaced whenever its owner differs from the current user, so a
            // different user never gets the previous user's attributes.
            if ((s == null) || !s.owner.equals(user)) {
                s = loadStore(user);
                // Missing or unreadable stored data gives a newly built attributes object for that
                // user.
                if (s == null) {
                    s = new UserAttributes(this, user);
                }
                this.cachedStore = s;
            }
            return s;
        } else {
            return null;
        }
    }

    private UserAttributes sharedStore() {
        final UserSession minKey = MIN_KEY;
        // The shared store is not cached, so each shared read or write loads the stored bytes
        // again.
        UserAttributes s = loadStore(minKey);
        if (s == null) {
            s = new UserAttributes(this, minKey);
        }
        return s;
    }

    private UserAttributes loadStore(UserSession user) {
        final EntityStore store = EntityStore.getSingleton();
        final byte[] value = EntityStore.getUserFieldValue(user.getId());
        if (value != null) {
            try {
                return new UserAttributes(this, user, value);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    private UserAttributes[] loadAllStores() {
        final EntityStore store = EntityStore.getSingleton();
        final Hashtable uf = EntityStore.loadAllUserFields();
        if (uf == null) {
            // No stored fields gives an empty array instead of null.
            return new UserAttributes[0];
        }
        final Vector tmp = new Vector();
        for (Enumeration e = uf.keys(); e.hasMoreElements();) {
            try {
                final EntityId userId = (EntityId) e.nextElement();
                // Null ids and entries that fail to load are skipped silently, so one bad record
                // does not stop the rest.
                if (userId == null) {
                    continue;
                }
                final byte[] value = (byte[]) uf.get(userId);
                if (value != null) {
                    UserAttributes s = new UserAttributes(this,
                        new UserSession(userId), value);
                    tmp.addElement(s);
                }
            } catch (Exception ex) {
            }
        }
        final UserAttributes[] r = new UserAttributes[tmp.size()];
        for (int i = 0; i < r.length; ++i) {
            r[i] = (UserAttributes) tmp.elementAt(i);
        }
        return r;
    }

    public final void clearKeysStartingWith(String keyBeginning) {
        Constrained.checkNotEmpty(keyBeginning, "keyBeginning");
        final UserAttributes[] stores = loadAllStores();
        final int n = stores.length;
        // The cache is dropped so the next currentStore call reloads the current user's attributes
        // after the removal.
        this.cachedStore = null;
        for (int i = 0; i < n; ++i) {
            final UserAttributes s = stores[i];
            if (s != null) {
                s.removeAttributesWithPrefix(keyBeginning);
            }
        }
    }

}
