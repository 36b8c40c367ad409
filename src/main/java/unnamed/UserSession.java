/*
 * Holds a signed-in user's session entity plus static UI state shared by every instance: the set
 * of read message ids, checked and unchecked favorite cards, unread and pending counters and the
 * selected card. Attributes come through CardTier descriptors, and cards are built from the stored
 * entity query. The three hashtables are persisted to PreferenceStore as strings joined with "||",
 * with favorite values wrapped in square brackets. refreshReadState must run first to load these
 * tables from storage; isMessageRead and updateUnreadCounts otherwise see an empty read set. Other
 * helpers read and write per-user or shared preference keys.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.alvarex.mobile.midlet.ImageResources;

public final class UserSession extends Entity {

    /**
     * Set only by updateUnreadCounts: unread hidden-type messages and unread pending-type messages
     * over all cards.
     */
    public static int unreadCount = 0;
    public static int pendingCount = 0;
    /**
     * Kept in memory only and never written to preferences, so it is lost when the class is
     * reloaded.
     */
    private static Long selectedCardId = null;

    private static Image primaryImage;
    private static Image secondaryImage;
    private static Image tertiaryImage;
    private static Image quaternaryImage;
    private static Image quinaryImage;

    /**
     * The static cache is only replaced when entity 1 is found; if a later lookup fails the last
     * loaded image is returned instead of the icon. The cast throws ClassCastException if that id
     * holds another entity type.
     */
    public static Image getPrimaryImage(){

        DynamicImagesEntity images = null;
        Entity entity = DynamicImagesEntity.fromEntityId(new EntityId(1L));
        if (entity != null) {
            images = (DynamicImagesEntity) entity;
            if (images != null){
                primaryImage = images.getImage1();
            }
        }
        if(primaryImage == null){
            primaryImage = ImageResources.discountSymbolIcon;
        }
        return primaryImage;
    }

    /**
     * Same lookup and fallback as getPrimaryImage, using entity 2, its second image and
     * discountIcon.
     */
    public static Image getSecondaryImage(){

        DynamicImagesEntity images = null;
        Entity entity = DynamicImagesEntity.fromEntityId(new EntityId(2L));
        if (entity != null) {
            images = (DynamicImagesEntity) entity;
            if (images != null){
                secondaryImage = images.getImage2();
            }
        }
        if(secondaryImage == null){
            secondaryImage = ImageResources.discountIcon;
        }
        return secondaryImage;
    }

    /**
     * Same pattern with entity 3, its third image and infoSymbolIcon.
     */
    public static Image getTertiaryImage(){

        DynamicImagesEntity images = null;
        Entity entity = DynamicImagesEntity.fromEntityId(new EntityId(3L));
        if (entity != null) {
            images = (DynamicImagesEntity) entity;
            if (images != null){
                tertiaryImage = images.getImage3();
            }
        }
        if(tertiaryImage == null){
            tertiaryImage = ImageResources.infoSymbolIcon;
        }
        return tertiaryImage;
    }

    /**
     * Same pattern with entity 4, its fourth image and infoIcon.
     */
    public static Image getQuaternaryImage(){

        DynamicImagesEntity images = null;
        Entity entity = DynamicImagesEntity.fromEntityId(new EntityId(4L));
        if (entity != null) {
            images = (DynamicImagesEntity) entity;
            if (images != null){
                quaternaryImage = images.getImage4();
            }
        }
        if(quaternaryImage == null){
            quaternaryImage = ImageResources.infoIcon;
        }
        return quaternaryImage;
    }

    /**
     * Same pattern with entity 5, its fifth image and starIcon.
     */
    public static Image getQuinaryImage(){

        DynamicImagesEntity images = null;
        Entity entity = DynamicImagesEntity.fromEntityId(new EntityId(5L));
        if (entity != null) {
            images = (DynamicImagesEntity) entity;
            if (images != null){
                quinaryImage = images.getImage5();
            }
        }
        if(quinaryImage == null){
            quinaryImage = ImageResources.starIcon;
        }
        return quinaryImage;
    }

    // UI data
    private static Hashtable readMessages = new Hashtable();
    /**
     * Both favorite maps key a card id string to a timestamp, a Long when set in this session or a
     * String when loaded from preferences.
     */
    private static Hashtable checkedFavorites = new Hashtable();
    private static Hashtable uncheckedFavorites = new Hashtable();
    
    public UserSession(final EntityId id) {
        super(CardTier.entityType, CardTier.defaultVersion, CardTier.getInstances(),
             id);
    }

    /**
     * Returns null both when nothing is stored and when the stored entity of that type is not a
     * UserSession.
     */
    public static UserSession findByKey(final EntityId id) {
        try {
            return (UserSession) DataService.getInstance().loadEntity(
                CardTier.entityType, id);
        } catch (final ClassCastException e) {
            return null;
        }
    }

    public final String getEmail() {
        return (String)getAttribute(CardTier.email);
    }

    /**
     * Never returns null: a missing query, a null result, a non-card entity or a serialization
     * failure all give an empty array.
     */
    public final Card[] getCards() {
        try {
            final EntityQuery query = (EntityQuery) getAttribute(
                CardTier.cards);

            if (query == null) {
                return new Card[0];
            }

            Entity[] cardsEnt = query.getEntitiesOfType(EntityType.CARD);
            if (cardsEnt == null) {
                return new Card[0];
            }

            Card[] cards = new Card[cardsEnt.length];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = (Card) cardsEnt[i];
            }

            return cards;
        } catch (final ClassCastException e) {
            return new Card[0];
        } catch (final SerializationException2 ex) {
            return new Card[0];
        }
    }

    /**
     * The same array from getCards is returned, so sortByName must reorder it in place.
     */
    public final Card[] getSortedCards() {
        Card[] cards = this.getCards();
        Card.sortByName(cards);
        return cards;
    }

    public final boolean equals(final Object obj) {
        if ((obj != null) && (obj instanceof UserSession)) {
            final UserSession session = (UserSession) obj;

            // Two sessions that both lack an id are equal only when they are the same object; a
            // session with an id never equals one without.
            if ((session.getId() == null) && (this.getId() == null)) {
                if (session == this) {
                    return true;
                } else {
                    return false;
                }
            }

            if ((session.getId() != null) && (this.getId() != null)) {
                return session.getId()
                              .equals(this.getId());
            }

            return false;
        }

        return false;
    }
    
    /**
     * Rebuilds readMessages from preferences, then either merges saved favorites or, when
     * clearFavorites is true, wipes them in memory and storage; expired messages are deleted from
     * the store.
     */
    public final void refreshReadState(final boolean clearFavorites) {
        final Card[] cards = this.getCards();

        // A new table replaces the old one, so ids marked read only in memory are dropped unless
        // they were saved.
        readMessages = new Hashtable();

        final String messages = PreferenceStore.getInstance()
                                               .getValue("READ_MESSAGES");
        final String[] keys = ScreenLayout.splitString(messages, "||");

        for (int i = 0; i < keys.length; i++) {
            readMessages.put(keys[i], "");
        }

        if (!clearFavorites) {
            final String[] checked = loadCheckedCards();
            // Entries are read as id then timestamp pairs, so the stored list must have an even
            // number of entries; they are merged into the existing maps rather than replacing
            // them.
            for (int i = 0; i < checked.length; i = i + 2) {
                checkedFavorites.put(checked[i], checked[i + 1]);
            }

            final String[] unchecked = loadUncheckedCards();
            for (int i = 0; i < unchecked.length; i = i + 2) {
                uncheckedFavorites.put(unchecked[i], unchecked[i + 1]);
            }
        } else {
            // The saves below store empty strings, so the wipe also holds after a reload.
            checkedFavorites = new Hashtable();
            uncheckedFavorites = new Hashtable();

            saveCheckedCards(null);
            saveUncheckedCards(null);
        }

        // Removed expired messages
        for (int i = 0; i < cards.length; i++) {
            // today is taken before the Calendar below, which keeps the current time of day, so a
            // message whose expiry day is today is not yet treated as expired.
            final Date today = new Date(System.currentTimeMillis());

            EntityRecord[] promotions = cards[i].getPromotions();
            for (int j = 0; j < promotions.length; j++) {
                if (promotions[j].getEntityType()
                                 .equals(EntityType.MESSAGE_ENTITY)) {
                    final EntityRecord promotion = promotions[j];
                    Date expired = null;
                    // Messages without an expiry date are neither deleted nor marked read here.
                    if (promotion.getExpiryDate() != null) {
                        // expiry date as month/day/two-digit year
                        final String date = promotion.getExpiryDate();
                        // Expects month/day/two-digit year: the first part minus one is the
                        // zero-based Calendar month and the third part is offset by 2000. Fewer
                        // than three parts or a non-numeric part throws.
                        final String[] parsed = ScreenLayout.splitString(date,
                                "/");
                        final Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.MONTH, Integer.parseInt(parsed[0]) -
                            1);
                        cal.set(Calendar.DATE, Integer.parseInt(parsed[1]));
                        cal.set(Calendar.YEAR, 2000 +
                            Integer.parseInt(parsed[2]));
                        expired = cal.getTime();
                    }

                    if (expired != null) {
                        if (expired.getTime() < today.getTime()) {
                            // Loads the message again from the store and deletes it only if the
                            // stored entity is itself a message.
                            final Entity e = EntityStore.getSingleton()
                                                        .loadEntity(EntityType.MESSAGE_ENTITY,
                                    promotions[j].getId());
                            if (e.getEntityType()
                                     .equals(EntityType.MESSAGE_ENTITY)) {
                                final EntityRecord message = (EntityRecord) e;
                                EntityStore.getSingleton()
                                           .deleteEntity(EntityType.MESSAGE_ENTITY,
                                    message.getId());
                            }
                        } else {
                            // Active messages that have not expired are marked read.
                            if (promotion.isActive()) {
                                readMessages.put(String.valueOf(
                                        promotion.getId()
                                                 .getValue()), "");
                            }
                        }
                    }
                }
            }
        }

        // Persists every id now in the table, loaded and newly added.
        saveReadMessages(readMessages);        
    }

    /**
     * Type ZERO means hidden and ONE means pending; card flags are only ever set to true here,
     * never cleared.
     */
    public final void updateUnreadCounts(final Card[] cards) {
        // The counters are zero while the loop runs and get their totals only at the end.
        unreadCount = 0;
        pendingCount = 0;

        int newUnreadCount = 0;
        int newPendingCount = 0;

        for (int i = 0; i < cards.length; i++) {
            int hidden = 0;
            int unreadHidden = 0;
            int unreadPending = 0;
            int pending = 0;

            EntityRecord[] promotions = cards[i].getPromotions();
            for (int j = 0; j < promotions.length; j++) {
                if (promotions[j].getEntityType()
                                 .equals(EntityType.MESSAGE_ENTITY)) {
                    final EntityRecord promotion = promotions[j];
                    // Example: a card with two type ZERO messages, one of them read, and one
                    // unread type ONE message adds 1 to each total and sets its checked, favorite
                    // and hidden flags.
                    if (promotion.getMessageType()
                                 .equals(CodedType.ZERO)) {
                        hidden = hidden + 1;
                        if (!isMessageRead(promotion)) {
                            unreadHidden = unreadHidden + 1;
                        }
                    } else if (promotion.getMessageType()
                                        .equals(CodedType.ONE)) {
                        pending = pending + 1;
                        if (!isMessageRead(promotion)) {
                            unreadPending = unreadPending + 1;
                        }
                    }
                }
            }

            // Checked means the card has an unread pending message; favorite only needs any
            // pending message, read or not.
            if (unreadPending > 0) {
                cards[i].setChecked(true);
            }

            if (pending > 0) {
                cards[i].setFavorite(true);
            }

            if (hidden > 0) {
                cards[i].setHidden(true);
            }

            // Read hidden and read pending messages set flags but add nothing to the totals.
            newUnreadCount = newUnreadCount + unreadHidden;
            newPendingCount = newPendingCount + unreadPending;
        }

        unreadCount = newUnreadCount;
        pendingCount = newPendingCount;
    }

    public final String getTokenForUser() {
        return PreferenceStore.getInstance()
                              .getValue(tokenKey());
    }

    public final void setTokenForUser(final String value) {
        PreferenceStore.getInstance()
                       .putValue(tokenKey(), value);
    }

    public final String getInternalPassword() {
        return PreferenceStore.getInstance()
                              .getValue(internalPassKey());
    }

    public final void setInternalPassword(final String value) {
        PreferenceStore.getInstance()
                       .putValue(internalPassKey(), value);
    }

    /**
     * Example: a session with id 42 uses key MOBILE_SESSION_TOKEN_USER_ID_42; a session without an
     * id gives a null key.
     */
    private String tokenKey() {
        final EntityId id = this.getId();
        String key = null;
        if (id != null) {
            key = new StringBuffer("MOBILE_SESSION_TOKEN_USER_ID_").append(id.getValue())
                                        .toString();
        }
        return key;
    }

    /**
     * Same scheme as tokenKey with the internal password prefix; null when the session has no id.
     */
    private String internalPassKey() {
        final EntityId id = this.getId();
        String key = null;
        if (id != null) {
            key = new StringBuffer("MOBILE_SESSION_INTERNAL_PASS_USER_ID_").append(id.getValue())
                                        .toString();
        }
        return key;
    }

    public static String getEmailToken(final String email) {
        return PreferenceStore.getInstance()
                              .getSharedValue(emailTokenKey(email));
    }

    public static void setEmailToken(final String email, final String token) {
        PreferenceStore.getInstance()
                       .putSharedValue(emailTokenKey(email), token);
    }

    /**
     * The address is trimmed, so padded and unpadded forms of the same address share a token; a
     * null address gives a null key.
     */
    private static String emailTokenKey(final String email) {
        String key = null;
        if (email != null) {
            key = new StringBuffer("SESSION_TOKEN_FOR_EMAIL_").append(email.trim())
                                        .toString();
        }
        return key;
    }

    public static String getLastLoginEmail() {
        return PreferenceStore.getInstance()
                              .getSharedValue("LAST_LOGIN_EMAIL");
    }

    /**
     * A null address is ignored, so this cannot clear the stored value.
     */
    public static void setLastLoginEmail(final String email) {
        if (email != null) {
            PreferenceStore.getInstance()
                           .putSharedValue("LAST_LOGIN_EMAIL", email);
        }
    }

    /**
     * A missing or non-numeric stored value gives null rather than an exception.
     */
    public static EntityId getAutoLoginId() {
        final String id = PreferenceStore.getInstance()
                                         .getSharedValue("AUTO_LOGIN_ID");
        if (id != null) {
            try {
                long autoLoginId = Long.parseLong(id);
                return new EntityId(autoLoginId);
            } catch (final NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null id is passed on as a null value to putSharedValue.
     */
    public static void setAutoLoginId(final EntityId id) {
        String strValue = null;
        if (id != null) {
            strValue = Long.toString(id.getValue());
        }
        PreferenceStore.getInstance()
                       .putSharedValue("AUTO_LOGIN_ID", strValue);
    }

    public static EntityId getSelectedCardId() {
        Long cardId = selectedCardId;
        if (cardId != null) {
            try {
                long id = Long.parseLong(cardId.toString());
                return new EntityId(id);
            } catch (final NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null id throws NullPointerException here.
     */
    public static void setSelectedCardId(final EntityId id) {
        selectedCardId = new Long(id.getValue());
    }

    /**
     * Three states: true for FISHEYE, false for TEXTLIST, matched ignoring case, and null for a
     * missing or other value.
     */
    public static Boolean getLastUsedCardsView() {
        final String value = PreferenceStore.getInstance()
                                            .getValue("LAST_USED_CARDS_VIEW");
        if (value != null) {
            if (value.equalsIgnoreCase("FISHEYE")) {
                return new Boolean(true);
            } else if (value.equalsIgnoreCase("TEXTLIST")) {
                return new Boolean(false);
            }
        }
        return null;
    }

    public static void setLastUsedCardsView(final boolean value) {
        final String cardsView = (value) ? "FISHEYE" : "TEXTLIST";
        PreferenceStore.getInstance()
                       .putValue("LAST_USED_CARDS_VIEW", cardsView);
    }

    public static String getQuickPinCode() {
        return PreferenceStore.getInstance()
                              .getValue("QUICK_PIN_CODE");
    }

    public static void setQuickPinCode(final String quickPin) {
        PreferenceStore.getInstance()
                       .putValue("QUICK_PIN_CODE", quickPin);
    }

    public static String getSleepValue() {
        return PreferenceStore.getInstance()
                              .getValue("SLEEP_VALUE");
    }

    /**
     * Stores the value, a semicolon and the current time in milliseconds; a null value is written
     * as the text null.
     */
    public static void setSleepValue(final String value) {
        String date = String.valueOf(new Date().getTime());
        String content = new StringBuffer(String.valueOf(value)).append(";")
                                                                .append(date)
                                                                .toString();
        PreferenceStore.getInstance()
                       .putValue("SLEEP_VALUE", content);
    }

    /**
     * Only the text true, in any case, counts as disabled; a missing value means enabled.
     */
    public static boolean isQuickPinDisabled() {
        String value = PreferenceStore.getInstance()
                                      .getValue("DISABLED_QUICK_PIN");
        if ((value != null) && (value.equalsIgnoreCase("true"))) {
            return true;
        }
        return false;
    }

    public static void setQuickPinDisabled(final String quickPinDisabled) {
        PreferenceStore.getInstance()
                       .putValue("DISABLED_QUICK_PIN", quickPinDisabled);
    }

    /**
     * Keys are joined with "||" and no trailing separator in Hashtable enumeration order, so ids 7
     * and 9 give either 7||9 or 9||7; an empty table stores an empty string.
     */
    private static void saveReadMessages(final Hashtable messages) {
        final String[] strMessages = new String[messages.size()];
        int count = 0;
        for (final Enumeration keys = messages.keys(); keys.hasMoreElements();
             count++) {
            strMessages[count] = keys.nextElement()
                                     .toString();
        }

        final StringBuffer msgs = new StringBuffer();
        for (int i = 0; i < strMessages.length; i++) {
            msgs.append(strMessages[i]);
            if (i != (strMessages.length - 1)) {
                msgs.append("||");
            }
        }

        PreferenceStore.getInstance()
                       .putValue("READ_MESSAGES", msgs.toString());
    }

    /**
     * The whole read set is saved even when the message was already read.
     */
    public final void markMessageRead(final EntityRecord promotion) {
        if (!isMessageRead(promotion)) {
            readMessages.put(String.valueOf(promotion.getId().getValue()), "");
        }
        saveReadMessages(readMessages);
    }

    /**
     * Looks up the string form of the id's value, the same form refreshReadState and
     * markMessageRead store.
     */
    public static boolean isMessageRead(final EntityRecord promotion) {
        return readMessages.containsKey(String.valueOf(
                promotion.getId()
                         .getValue()));
    }

    /**
     * The stored text has the form id||[time]||id||[time]; only entries wrapped in brackets, the
     * timestamps, are unwrapped, so the result alternates id and bare time.
     */
    private static String[] loadCheckedCards() {
        final String checked = PreferenceStore.getInstance()
                                              .getValue("FAVORITE_CHECKED_CARDS");
        final String[] checkedArray = ScreenLayout.splitString(checked, "||");
        for (int i = 0; i < checkedArray.length; i++) {
            if (checkedArray[i].startsWith("[") &&
                    checkedArray[i].endsWith("]")) {
                checkedArray[i] = checkedArray[i].substring(1,
                        checkedArray[i].length() - 1);
            }
        }

        return checkedArray;
    }

    /**
     * Same parsing as loadCheckedCards for the unchecked favorites key.
     */
    private static String[] loadUncheckedCards() {
        final String unchecked = PreferenceStore.getInstance()
                                                .getValue("FAVORITE_UNCHECKED_CARDS");
        final String[] uncheckedArray = ScreenLayout.splitString(unchecked,
                "||");
        for (int i = 0; i < uncheckedArray.length; i++) {
            if (uncheckedArray[i].startsWith("[") &&
                    uncheckedArray[i].endsWith("]")) {
                uncheckedArray[i] = uncheckedArray[i].substring(1,
                        uncheckedArray[i].length() - 1);
            }
        }

        return uncheckedArray;
    }

    /**
     * A null table stores an empty string, which is how refreshReadState wipes saved favorites.
     */
    private static void saveCheckedCards(final Hashtable checkedCards) {
        final StringBuffer favs = new StringBuffer();
        if (checkedCards != null) {
            // Holds keys at even indexes and values at odd ones; count advances twice per entry,
            // once in the body and once in the loop update.
            final String[] favorites = new String[checkedCards.size() * 2];
            int count = 0;
            for (final Enumeration keys = checkedCards.keys();
                 keys.hasMoreElements(); count++) {
                favorites[count] = keys.nextElement()
                                       .toString();
                count++;
                favorites[count] = checkedCards.get(favorites[count - 1])
                                               .toString();
            }

            // Example: {12 → 1000, 15 → 2000} is written as 12||[1000]||15||[2000], possibly with
            // the pairs swapped by enumeration order.
            for (int i = 0; i < favorites.length; i++) {
                favs.append(favorites[i]);
                i++;
                favs.append("||");
                favs.append("[");
                favs.append(favorites[i]);
                favs.append("]");
                if (i != (favorites.length - 1)) {
                    favs.append("||");
                }
            }
        } else {
            favs.append("");
        }

        PreferenceStore.getInstance()
                       .putValue("FAVORITE_CHECKED_CARDS", favs.toString());
    }

    /**
     * Same format and null handling as saveCheckedCards, under the unchecked favorites key.
     */
    private static void saveUncheckedCards(final Hashtable uncheckedCards) {
        final StringBuffer favs = new StringBuffer();
        if (uncheckedCards != null) {
            final String[] favorites = new String[uncheckedCards.size() * 2];
            int count = 0;
            for (final Enumeration keys = uncheckedCards.keys();
                 keys.hasMoreElements(); count++) {
                favorites[count] = keys.nextElement()
                                       .toString();
                count++;
                favorites[count] = uncheckedCards.get(favorites[count - 1])
                                                 .toString();
            }

            for (int i = 0; i < favorites.length; i++) {
                favs.append(favorites[i]);
                i++;
                favs.append("||");
                favs.append("[");
                favs.append(favorites[i]);
                favs.append("]");
                if (i != (favorites.length - 1)) {
                    favs.append("||");
                }
            }
        } else {
            favs.append("");
        }

        PreferenceStore.getInstance()
                       .putValue("FAVORITE_UNCHECKED_CARDS", favs.toString());
    }

    public final void setFavoriteChecked(final Card card) {
        final long time = new Date().getTime();
        final Long value = new Long(time);
        // An already checked card keeps its first timestamp.
        if (!isFavoriteChecked(card)) {
            checkedFavorites.put(String.valueOf(card.getId().getValue()),
                value);
        }
        // A card is removed from the unchecked set, so it never stays in both sets through this
        // method; both maps are saved.
        uncheckedFavorites.remove(String.valueOf(card.getId().getValue()));

        saveUncheckedCards(uncheckedFavorites);
        saveCheckedCards(checkedFavorites);
    }

    /**
     * Mirror of setFavoriteChecked: keeps any earlier unchecked timestamp, drops the card from the
     * checked set and saves both.
     */
    public final void setFavoriteUnchecked(final Card card) {
        final long time = new Date().getTime();
        final Long value = new Long(time);
        if (!isFavoriteUnchecked(card)) {
            uncheckedFavorites.put(String.valueOf(card.getId().getValue()),
                value);
        }
        checkedFavorites.remove(String.valueOf(card.getId().getValue()));

        saveCheckedCards(checkedFavorites);
        saveUncheckedCards(uncheckedFavorites);
    }

    /**
     * Both lookups use the string form of the card id's value, the form the favorite maps are
     * keyed by.
     */
    public static boolean isFavoriteChecked(final Card card) {
        return checkedFavorites.containsKey(String.valueOf(
                card.getId()
                    .getValue()));
    }

    public static boolean isFavoriteUnchecked(final Card card) {
        return uncheckedFavorites.containsKey(String.valueOf(
                card.getId()
                    .getValue()));
    }
}
