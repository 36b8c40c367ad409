/*
 * Persists entities for the signed-in user in a per-user RMS record store and serves them through
 * an in-memory ObjectCache. Reads check the cache first, then call findRecords, which enumerates
 * records matching a type and an optional id, deserializes them and drops unreadable ones. Writes
 * go through storeEntity and saveRecord, which use the same lookup to choose between updating a
 * record and adding one. Every store-bound call derives the store name from userId, so setUser or
 * restoreLastUser must run first. Per-user free-form fields live in one shared store keyed by
 * owner id, and the screen size drives the card and content width calculations.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;
import com.alvarex.mobile.midlet.ImageResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class EntityStore extends DataService {
  /**
   * Current user; null until setUser or restoreLastUser succeeds, and every record-store method
   * reads it to pick the store name.
   */
  private EntityId userId = null;
  private final int screenWidth;
  private final int screenHeight;
  private static String leftBadgeText;
  private static String rightBadgeText;
  private static int badgeGap = 5;
  private static final Version applicationVersion = new Version(0, 0);
  private String languageCode = "en";
  private static boolean initialized = false;


  /**
   * Returns the shared DataService instance cast to EntityStore, throwing IllegalStateException
   * when none is set or it is another DataService subclass.
   */
  public static EntityStore getSingleton() {
    final DataService service = DataService.getInstance();
    if(service == null || !(service instanceof EntityStore)) throw new IllegalStateException("you may only call getSingleton() after setSingleton() was called once to a MobileSpecificOperations object.");
    return (EntityStore)service;
  }

  /**
   * Each construction registers the sync, login and update handlers again and clears the static
   * initialized flag, which all instances share.
   */
  public EntityStore(final int screenW, final int screenH) {
    super();
    screenWidth = screenW;
    screenHeight = screenH;
    initialized = false;
    HandlerRegistry.getInstance().register(SyncAction.create());
    HandlerRegistry.getInstance().register(LoginAction.create());
    HandlerRegistry.getInstance().register(UpdateAppAction.create());
  }

  /**
   * Looks up the session for the current user and builds a fresh one when none is found; returns
   * null only when no user is set.
   */
  public final UserSession getUser() {
    UserSession r = null;
    if (userId != null) {
      r = UserSession.findByKey(userId);
      if (r == null) r = new UserSession(userId);
    }
    return r;
  }

  /**
   * Maps each supported type to its entity class; an unsupported type or a constructor failure
   * surfaces as EntityCreationException.
   */
  public final Entity createInstance(EntityType  type, EntityId id) {
    if (type == null) throw new EntityCreationException("a type must be provided to create an entity.");
    if (id == null) throw new EntityCreationException(new StringBuffer().append("an id must be provided to create an entity of type: ").append(type.toString()).toString());
    try {
      Entity entity;
      if(type == EntityType.USER) entity = new UserSession(id);
      else if(type == EntityType.CARD) entity = new Card(id);
      else if(type == EntityType.IMAGE_ENTITY) entity = new ImageEntity(id);
      else if(type == EntityType.BARCODE_IMAGE_ENTITY) entity = new PngImageAsset(id);
      else if(type == EntityType.MESSAGE_ENTITY) entity = new EntityRecord(id);
        else if(type == EntityType.DYNAMIC_IMAGES_ENTITY) entity = new DynamicImagesEntity(id);
      else throw new EntityCreationException(StringTemplate.format("createInstance is not implemented for type #0.", type.toString()));

      return entity;
    }catch(final EntityCreationException ex){
      throw ex;
    }catch(final Exception ex){
      // Any other failure is wrapped with the type and id, keeping the original exception as the
      // cause.
      throw new EntityCreationException(StringTemplate.format("a problem occurred while instantiating an entity of type #0 and id #1.", type.toString(), id.toString()), ex);
    }
  }

  /**
   * Returns the first stored entity with this type and id, or null when none exists or the store
   * cannot be read.
   */
  public final Entity loadEntity(final EntityType type, final EntityId id) {
    Constrained.checkNotNull(type, "entityType");
    Constrained.checkNotNull(id, "entityId");

    // A hit returns without touching the record store; reset is what clears this cache.
    Entity r = ObjectCache.getInstance().get(type, id);
    if(r != null) return r;

    final String storeName = getStoreName(userId);
    final ActionList results = findRecords(storeName, type, id, true);
    // No match, a missing store or a store error all end here without caching, so the next call
    // reads the store again.
    if(results == null) return null;

    r = null;
    if(results.entities != null && results.entities.length > 0) r = results.entities[0];

    ObjectCache.getInstance().put(type, id, r);

    return r;
  }

  /**
   * Removes every record of this type and id from the current user's store and returns true when
   * at least one was removed.
   */
  public final boolean deleteEntity(final EntityType type, final EntityId id) {
    Constrained.checkNotNull(type, "entityType");
    Constrained.checkNotNull(id, "entityId");

    final String storeName = getStoreName(userId);
    // This full read also purges unreadable records; when nothing readable matches, false is
    // returned before the store is opened again.
    final ActionList results = findRecords(storeName, type, id, true);
    if(results == null) return false;

    RecordStore rs = null;
    try {
      // Closed in finally, like the one in findRecords.
      rs = RecordStore.openRecordStore(storeName, false);
      // Uses the same filter as findRecords, so each record counted there is deleted here.
      final RecordEnumeration e = rs.enumerateRecords(new PrefixRecordFilter(type, id), null, false);
      int searchHits = 0;
      while(e.hasNextElement()) {
        ++searchHits;
        rs.deleteRecord(e.nextRecordId());
      }

      // Every match is deleted; only no match at all reports false.
      if(searchHits < 1) {
        System.out.println("This was not supposed to happen! Here it must find 1 and only 1 result!");
        return false;
      }

      // Clears the object cache so the deleted entity is no longer served from it, and reloads the
      // card index for the user.
      reset();

      return true;
    } catch (RecordStoreFullException ex) {
      ex.printStackTrace();
    } catch (RecordStoreNotFoundException ex) {
      // record store not found, nothing to do
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      try {
        if(rs != null) rs.closeRecordStore();
      } catch(RecordStoreException ex) {
        ex.printStackTrace();
      }
    }
    return false;
  }

  /**
   * A null id makes the filter match every record of the type; an empty array is returned instead
   * of null when none match.
   */
  public final Entity[] listEntities(final EntityType type) {
    Constrained.checkNotNull(type, "entityType");
    final String storeName = getStoreName(userId);
    final ActionList result = findRecords(storeName, type, null, true);
    if(result == null) return new Entity[0];
    return result.entities;
  }

  /**
   * Enumerates records of the given type, limited to one id when limitedId is non-null, and
   * returns an ActionList holding them and the first matching record id, or null when nothing
   * matches or the store fails. With fullRecord false nothing is deserialized and the list holds
   * nulls, which is enough for saveRecord to learn whether a record exists and where.
   */
  private ActionList findRecords(final String storeName, final EntityType type, final EntityId limitedId, final boolean fullRecord) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(storeName, false);

      final RecordEnumeration e = rs.enumerateRecords(new PrefixRecordFilter(type, limitedId), null, false);
      final Vector items = new Vector();
      int firstRecordId = -1;

      while(e.hasNextElement()) {
        final int index = e.nextRecordId();
        Entity entity = null;

        if(fullRecord)
        {
          try {
            byte[] rec = rs.getRecord(index);
            EntityReader entityReader = new EntityReader(rec);
            entity = entityReader.readEntity(null);
          }
          catch(SerializationException2 ex) {
            // An unreadable record is deleted from the store and left out of the result, so a
            // corrupt entry disappears on the next read.
            rs.deleteRecord(index);
            continue;
          }
        }
        items.addElement(entity);

        // Keeps the id of the first record in enumeration order; saveRecord overwrites this record
        // when the entity already exists.
        if (firstRecordId < 0) firstRecordId = index;
      }

      ActionList cl = null;

      final int count = items.size();
      if (count > 0)
        cl = new ActionList(this, firstRecordId, ScreenLayout.toEntityArray(items));

      return cl;
    } catch (RecordStoreFullException ex) {
      ex.printStackTrace();
    } catch (RecordStoreNotFoundException ex) {
      // record store not found, nothing to do
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    }catch (IOException ex) {
      ex.printStackTrace();
    }finally {
      if(rs != null) {
        try {
          rs.closeRecordStore();
        }catch(RecordStoreNotOpenException ex) {
          ex.printStackTrace();
        } catch(RecordStoreException ex) {
          ex.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * One store per user, named by a fixed prefix plus the id value; userId is passed to
   * Constrained.checkNotNull first.
   */
  private static String getStoreName(final EntityId userId) {
    Constrained.checkNotNull(userId, "userId");
    return new StringBuffer().append("AlvarexTableUser_").append(userId.getValue()).toString();
  }

  public final Version getApplicationVersion() {
    return applicationVersion;
  }

  public final AppType getAppType() {
    return AppType.mobileMidp2App;
  }

  /**
   * Saves each non-null entity to the current user's store, adding or replacing its record; null
   * or empty input does nothing.
   */
  public final void storeEntities(final Entity[] entities) {
    final EntityId id = userId;
    Constrained.checkNotNull(id, "userId");
    if(entities == null) return;

    final int count = entities.length;
    if(count <= 0) return;

    // Holds one open handle per store for the whole batch. RMS counts opens, so the store stays
    // open while each saveRecord opens and closes it, and closeStores releases these handles at
    // the end.
    Hashtable/*<String, RecordStore>*/ stores = new Hashtable();
    for (int i = 0; i < count; i++) {

      Entity entity = entities[i];
      if(entity != null) {
        storeEntity(stores, entity, id);
      }
    }
    closeStores(stores);
  }

  private static void closeStores(Hashtable/*<String, RecordStore>*/ stores) {
    for(Enumeration e = stores.elements(); e.hasMoreElements(); ) {
      RecordStore rs = (RecordStore)e.nextElement();
      if(rs != null) {
        try {
          rs.closeRecordStore();
        }catch(RecordStoreNotOpenException ex) {
          ex.printStackTrace();
        } catch(RecordStoreException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Opens the user's store once per batch and records it in stores, then writes the entity. A full
   * store becomes CardStorageFullException and any other failure becomes SerializationException,
   * so callers see unchecked exceptions only.
   */
  private void storeEntity(Hashtable/*<String, RecordStore>*/ stores, Entity entity, EntityId userId) {
    if(entity == null) return;
    Constrained.checkNotNull(userId, "userId");
    try {
      final String storeName = getStoreName(userId);
      if(storeName == null) return;
      if(stores != null && !stores.containsKey(storeName)) {
        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        if(rs != null) stores.put(storeName, rs);
      }
      saveRecord(storeName, entity);
    }catch(final RecordStoreFullException ex) {
      throw new CardStorageFullException(ex);
    }catch(final Exception ex) {
      throw new SerializationException("could not save entities to record store", ex);
    }
  }

  /**
   * Writes one entity: an id-only lookup without deserialization decides whether to replace the
   * first matching record or add a new one.
   */
  private void saveRecord(String storeName, Entity entity) throws RecordStoreException, IOException {
    if(storeName==null || entity==null) return;

    final EntityType entityType = entity.getEntityType();
    final EntityId entityId = entity.getId();
    final ActionList result = findRecords(storeName, entityType, entityId, false);

    RecordStore rs = RecordStore.openRecordStore(storeName, true);

    // Sets private access mode with writing enabled for the duration of the write; the finally
    // block turns writing off and closes this handle even when encoding fails.
    rs.setMode(0, true);
    try{
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      EntityEncoder.writeEntity(entity, out);

      byte[] data = out.toByteArray();
      // add new one if new item
      if(result == null) rs.addRecord(data, 0, data.length);
      else rs.setRecord(result.firstRecordId, data, 0, data.length);
    }
    catch(final RuntimeException ex){
      throw ex;
    }
    catch(final IOException ex){
      throw ex;
    }
    finally {
      rs.setMode(0, false);
      rs.closeRecordStore();
    }
  }

  /**
   * Deletes the whole record store of the current user; a missing store or any record-store error
   * is ignored, and the object cache is left as it is.
   */
  public final void clearCache() {
    final String storeName = getStoreName(userId);
    try {
      RecordStore.deleteRecordStore(storeName);
    }catch(RecordStoreNotFoundException ex) {
    }catch(RecordStoreException ex) {
    }
  }

  public final int getCardWidth() {
    // 4/7 of the screen width, narrowed when the matching height exceeds 2/5 of the screen height,
    // then rounded up to a multiple of 10 (below 80) or 20, at least 40
    double percent = 0.5714285714285714;
    int width = (int)(screenWidth*0.5714285714285714);
    int height = (int)(width*0.635888502);
    int maxHeight = (screenHeight*2)/5;
    // Example for a 320 by 240 screen: width is 182, height is 115 and maxHeight is 96, so percent
    // becomes about 0.477, result is 152 and rounds up to 160. For 240 by 320, the height of 87
    // fits under 128, so result is 137 and rounds up to 140.
    if(height > maxHeight) {
      percent = 0.5714285714285714 * maxHeight / height;
    }
    int result = (int)(screenWidth*percent);
    int step = result < 80 ? 10 : 20;
    if(result % step != 0) result = step * (result/step + 1);
    if(result < 40) result = 40;
    return result;
  }

  /**
   * Empties the object cache and, when a card index exists, starts loading it again for the
   * current user, which may be null.
   */
  public final void reset() {
    final ObjectCache cache = ObjectCache.getInstance();
    cache.clear();
    final CardIndex cl = CardIndex.getInstance();
    if (cl != null) {
      cl.startLoad(getUser());
    }
  }

  public final int getLabelFontHeight() {
    return ImageResources.labelFont.getHeight();
  }

  /**
   * Stores one string per user in a shared store, each record beginning with the owner id followed
   * by the string. The first record matching the owner is overwritten, or a new one is added; a
   * null value deletes that record. Every record-store and IO failure is ignored.
   */
  public static void setUserFieldValue(final EntityId userId, final String value) {
    if(userId == null) return;

    try {
      final RecordStore rs = RecordStore.openRecordStore("AlvarexUserWritableFields", true);
      rs.setMode(0, true);
      final RecordEnumeration e = rs.enumerateRecords(new OwnerRecordFilter(userId), null, false);
      Integer index = null;
      if(e.hasNextElement()) {
        index = new Integer(e.nextRecordId());
      }

      if(value == null) {
        if(index != null) rs.deleteRecord(index.intValue());
      }
      else {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        EntityEncoder.writeEntityId(out, userId);
        EntityEncoder.writeString(out, value);

        byte[] data = out.toByteArray();

        out.close();
        // add new one if new item
        if(index == null) rs.addRecord(data, 0, data.length);
        else rs.setRecord(index.intValue(), data, 0, data.length);
      }
      rs.setMode(0, false);
      rs.closeRecordStore();
    }
    catch(final RecordStoreFullException ex){
    }
    catch(final RecordStoreNotFoundException ex){
    }
    catch(final RecordStoreNotOpenException ex){
    }
    catch(final InvalidRecordIDException ex){
    }
    catch(final RecordStoreException ex){
    }
    catch(final IOException ex){
    }
  }

  /**
   * Returns the raw record for the owner, id prefix included, which the UserAttributes constructor
   * reads back; null when there is no user, no record or a store error.
   */
  public static byte[] getUserFieldValue(final EntityId userId) {
    byte[] result = null;
    if(userId == null) return result;

    try {
      final RecordStore rs = RecordStore.openRecordStore("AlvarexUserWritableFields", false);
      final RecordEnumeration e = rs.enumerateRecords(new OwnerRecordFilter(userId), null, false);

      if(e.hasNextElement()) {        
        result = e.nextRecord();
      }

      rs.closeRecordStore();
    }
    catch(final RecordStoreFullException ex){ }
    catch(final RecordStoreNotFoundException ex){ }
    catch(final RecordStoreNotOpenException ex){ }
    catch(final InvalidRecordIDException ex){ }
    catch(final RecordStoreException ex){ }
    return result;
  }

  /**
   * Reads every record in the shared field store into a table from owner id to raw bytes; a
   * missing store gives an empty table.
   */
  public static Hashtable/*<EntityId, byte[]>*/ loadAllUserFields() {
    Hashtable result = new Hashtable();

    try {
      final RecordStore rs = RecordStore.openRecordStore("AlvarexUserWritableFields", false);
      final RecordEnumeration e = rs.enumerateRecords(null, null, false);

      while(e.hasNextElement()) {        
        final byte[] data = e.nextRecord();
        try{
          if(data != null) {
            final SerializedStreamReader r = new SerializedStreamReader(data);
            EntityId ownerId = r.readId();
            // Records whose id can't be read are skipped, and a later record for the same owner
            // replaces an earlier one in the table.
            if(ownerId != null) result.put(ownerId, data);
          }
        }catch(final SerializationException2 ex){
        }
      }

      rs.closeRecordStore();
    }
    catch(final RecordStoreFullException ex){ }
    catch(final RecordStoreNotFoundException ex){ }
    catch(final RecordStoreNotOpenException ex){ }
    catch(final InvalidRecordIDException ex){ }
    catch(final RecordStoreException ex){ }
    return result;
  }

  /**
   * userId is assigned before getUser because getUser reads it. A null id, token or password
   * undoes the assignment and clears the auto-login id, leaving no user set.
   */
  public final void setUser(EntityId internalUserId, String email, String token, String internalPassword) {
    userId = internalUserId;
    final UserSession u = getUser();
    if(internalUserId == null || token == null || internalPassword == null || u == null) {
      userId = null;
      UserSession.setAutoLoginId((EntityId)null);
      return;
    }
    u.setTokenForUser(token);
    u.setInternalPassword(internalPassword);
    UserSession.setAutoLoginId(internalUserId);
    // The email is optional; without it only the token, password and auto-login id are stored.
    if(email != null) {
      UserSession.setEmailToken(email, token);
      UserSession.setLastLoginEmail(email);
    }
  }

  /**
   * Reselects the user saved as the auto-login id and reloads the cache and card index; returns
   * false when none is saved.
   */
  public final boolean restoreLastUser() {
    EntityId id = UserSession.getAutoLoginId();
    if(id == null) return false;
    userId = id;
    reset();
    return true;
  }

  /**
   * The URL is saved even without a version so that getLastUpdateUrl can return it later; the
   * alert is shown only when both are present.
   */
  public final void offerUpdate(final String version, final String url) {
    if(url != null) PreferenceStore.getInstance().putSharedValue("LAST_USED_JAD_UPDATE_URL", url);
    if(url != null && version != null) {
      final String installedVersion = getMidletVersion();
      // The installed-version sentence is left empty when the MIDlet reports no version.
      final String strDesc = installedVersion == null ? "" : StringTemplate.format(Defaults.instance.installedVersionMessage(), installedVersion);
      final Alert alert = new Alert("",
                          StringTemplate.format(Defaults.instance.newerVersionAvailableMessage(), version, strDesc),
                          null,
                          AlertType.INFO);
      alert.addCommand(MainMidlet.installCommand);
      alert.addCommand(MainMidlet.cancelCommand);
      final LinkCommandListener listener = new LinkCommandListener(url, null);
      alert.setCommandListener(listener);
      MainMidlet.showDisplayable(alert, true);
      // The caller waits here on the listener before offerUpdate returns.
      listener.waitUntilDone();
    }
  }

  public final String getMidletVersion() {
    return MainMidlet.instance.getVersion();
  }

  /**
   * Falls back to CommManager.jadUrl when no update URL was ever saved.
   */
  public static String getLastUpdateUrl() {
    String r =  PreferenceStore.getInstance().getSharedValue("LAST_USED_JAD_UPDATE_URL");
    if(r == null) r = CommManager.jadUrl;
    return r;
  }

  public static String getLastLanguageCode() {
    return PreferenceStore.getInstance().getSharedValue("LAST_SELECTED_LANGUAGE_CODE");
  }

  public final void setLanguageCode(final String languageCode) {
    this.languageCode = languageCode;
    if(languageCode != null) PreferenceStore.getInstance().putSharedValue("LAST_SELECTED_LANGUAGE_CODE", languageCode);
  }

  public final String getLanguageCode() {
    return languageCode;
  }

  public final String getAutoUpdateId() {
    return ((MIDlet) MainMidlet.instance).getAppProperty("com_alvarex_autoupdateid");
  }

  public static String getLastSyncedEmail() {
    return PreferenceStore.getInstance().getSharedValue("LAST_SYNCED_EMAIL");
  }

  public static void setLastSyncedEmail(final String email) {
    PreferenceStore.getInstance().putSharedValue("LAST_SYNCED_EMAIL", email);
  }

  public final String getLocale() {
    return MainMidlet.instance.getVersion();
  }

  public final int getMaxScreenSide() {
    return Math.max(screenHeight, screenWidth);
  }

  /**
   * Width of the unread badge: icon width plus count text width plus 6 pixels, or 0 when nothing
   * is unread. Also stores the count text in leftBadgeText as a side effect.
   */
  public static int getLeftBadgeWidth() {
    leftBadgeText = Integer.toString(UserSession.unreadCount);
    if(UserSession.unreadCount > 0)  return UserSession.getPrimaryImage().getWidth() + ImageResources.badgeFont.stringWidth(leftBadgeText) + 6;//+extra space
    else return 0;
  }

  /**
   * Same layout for pending items, with badgeGap added in front and 4 pixels at the end.
   */
  public static int getRightBadgeWidth() {
    rightBadgeText = Integer.toString(UserSession.pendingCount);
    if(UserSession.pendingCount > 0)  return badgeGap + UserSession.getSecondaryImage().getWidth() + ImageResources.badgeFont.stringWidth(rightBadgeText) + 4;
    else return 0;
  }
  /**
   * Screen width minus 7 percent, minus half of that again, minus both badge widths; for a
   * 240-pixel screen without badges that is 240 - 16.8 - 8.4 = 214.8, truncated to 214.
   */
  public final int getContentWidth() {
    return (int) (screenWidth - (screenWidth*7/100.) - (screenWidth*7/100.)/2 -  getLeftBadgeWidth() - getRightBadgeWidth());
  }

  public final String getReadMessages() {
    return PreferenceStore.getInstance().getValue("READ_MESSAGES");
  }

  public final String getFavoriteCheckedCards() {
    return PreferenceStore.getInstance().getValue("FAVORITE_CHECKED_CARDS");
  }

  public final String getFavoriteUncheckedCards() {
    return PreferenceStore.getInstance().getValue("FAVORITE_UNCHECKED_CARDS");
  }
}
