package unnamed;

/**
 * The application's data service, used as a singleton.
 */
public abstract class DataService {

  private static DataService instance = null;

  /**
   * Sets the singleton instance of the {@code DataService}.
   *
   * @param dataService the {@code DataService} service to use.
   */
  public static void setInstance(DataService dataService) {
    // Null is rejected. A later call replaces the current instance.
    Constrained.checkNotNull(dataService, "newSingleton");
    instance = dataService;
  }

  /**
   * Returns the singleton instance of the {@code DataService}.
   *
   * @return the {@code DataService} instance to use.
   */
  public static DataService getInstance() {
    // Every caller fails until setInstance has run once, so the startup code must set it first.
    if (instance == null) {
      throw new IllegalStateException(
          "you may only call getSingleton() after setSingleton() was called once.");
    }
    return instance;
  }

  /**
   * Creates a new {@code DataService} instance.
   */
  protected DataService() {
    super();
  }

  /**
   * Each subclass supplies storage, session and device data through these methods. The contracts
   * are not restated here.
   */
  public abstract Entity loadEntity(EntityType entityType,
                                     EntityId key);

  public abstract Entity[] listEntities(EntityType entityType);

  public abstract Entity createInstance(EntityType entityType,
                                    EntityId key);

  public abstract AppType getAppType();

  public abstract Version getApplicationVersion();

  public abstract void storeEntities(Entity[] entities);

  public abstract void clearCache();

  public abstract int getCardWidth();

  public abstract int getLabelFontHeight();

  public abstract void reset();

  public abstract void setUser(EntityId userId, String email, String token, String internalPassword);

  public abstract String getMidletVersion();

  public abstract void offerUpdate(String version, String url);

  public abstract String getLanguageCode();

  public abstract String getAutoUpdateId();

  public abstract String getLocale();

  public abstract int getMaxScreenSide();

  public abstract String getReadMessages();

  public abstract String getFavoriteCheckedCards();

  public abstract String getFavoriteUncheckedCards();

}
