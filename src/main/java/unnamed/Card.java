/*
 * Wraps one stored card. Its text fields, tags, key/value lists, linked image and barcode entities
 * and promotion messages are read on demand through Entity attribute and link lookups, while
 * display state lives in plain fields. find loads a card through DataService, and isPinned
 * combines per-session favorite overrides from UserSession with the stored pinned byte. sortByRank
 * and sortByName hand a CardSorter to QuickSorter, and compareByName defines the name order with
 * pinned cards first. setPosition stores scroll values that become width and height only when
 * applySnapshot runs, which also stamps the time and marks the card dirty.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A card entity built on the generic Entity attribute store. Its fields fall into two groups:
 * persisted data, read through getAttribute with CardKind keys, and view state held only in memory
 * (scroll, size, thumbnail, rank, scale).
 */
public final class Card extends Entity
{
    /**
     * One placeholder card with id Long.MIN_VALUE, created once and passed to every CardSorter
     * that sort builds, so all sorts share the same instance.
     */
    private static final Card EMPTY_CARD = new Card( new EntityId( Long.MIN_VALUE ) );

    /**
     * hidden, favorite and checked start false and live only in memory; this class never writes
     * them through the attribute store, and isPinned does not read favorite.
     */
    private boolean hidden = false;
    private boolean favorite = false;
    private boolean checked = false;
    private int scrollX;
    private int scrollY;
    private int width;
    private int height;
    private int thumbWidth;
    private int thumbHeight;
    private long lastUsedTime;
    private boolean dirty = false;
    private int rank;
    private Double scale = null;
    private Double balance = null;
    private int labelPosition = 0;

    public Card( EntityId id )
    {
        // Every card is registered with the card entity type, its default version and the shared
        // CardKind instance set; only the id differs between cards.
        super( CardKind.entityType, CardKind.defaultVersion, CardKind.getInstances(), id );
    }

    public static Card find( EntityId id )
    {
        try
        {
            // loadEntity may return a different Entity subtype for this id. A failed cast is
            // mapped to null, so callers must handle null both for "not found" and for "not a
            // card".
            return ( Card ) DataService.getInstance().loadEntity( CardKind.entityType, id );
        }

        catch ( ClassCastException e )
        {
            return null;
        }
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final void setChecked( boolean value )
    {
        this.checked = value;
    }

    public final boolean isHidden()
    {
        return hidden;
    }

    public final void setHidden( boolean value )
    {
        this.hidden = value;
    }

    public final boolean isFavorite()
    {
        return favorite;
    }

    public final void setFavorite( boolean value )
    {
        this.favorite = value;
    }

    public final String getCardNumber()
    {
        // Each String getter casts the raw attribute: a null value passes through as null, and a
        // stored value of another type throws ClassCastException to the caller.
        return ( String ) getAttribute( CardKind.kindZero );
    }

    public final String getName()
    {
        return ( String ) getAttribute( CardKind.kindNine );
    }

    public final String getCompany()
    {
        return ( String ) getAttribute( CardKind.kindOne );
    }

    public final String getExpiry()
    {
        return ( String ) getAttribute( CardKind.kindFour );
    }

    public final String getNotes()
    {
        return ( String ) getAttribute( CardKind.kindSix );
    }

    public final String[] getTags()
    {
        String tagString = ( String ) getAttribute( CardKind.kindFive );

        // Never returns null: a missing attribute and a null split result both become a
        // zero-length array, so callers can loop without a null check.
        if ( tagString == null ) return new String[ 0 ];

        String[] tags = ScreenLayout.splitString( tagString, ";" );

        if ( tags == null ) return new String[ 0 ];

        return tags;
    }

    public final Image getImage()
    {
        ImageEntity asset = ( ImageEntity ) getLinkedEntity( CardKind.kindTwo, EntityType.IMAGE_ENTITY );

        // Returns null when no image entity is linked; the same holds for getBarcode.
        if ( asset == null ) return null;

        return asset.getImage();
    }

    public final Image getBarcode()
    {
        PngImageAsset barcode = ( PngImageAsset ) getLinkedEntity( CardKind.kindEight, EntityType.BARCODE_IMAGE_ENTITY );

        if ( barcode == null ) return null;

        return barcode.getImage();
    }

    public final boolean hasNoExpiry()
    {
        PngImageAsset barcode = ( PngImageAsset ) getLinkedEntity( CardKind.kindEight, EntityType.BARCODE_IMAGE_ENTITY );

        // True only when a barcode entity is linked and its id value is exactly -1; no linked
        // barcode, a null id or any other id value all give false.
        if ( barcode == null ) return false;

        final EntityId id = barcode.getId();

        return id != null && id.getValue() == -1L;
    }

    public final String[][] getExtraInfo()
    {
        String serializedExtraInfo = ( String ) getAttribute( CardKind.kindThree );

        // With no stored value the result has zero rows; otherwise both separator strings go to
        // ScreenLayout.splitPairs unchanged and its result is returned as is.
        if ( serializedExtraInfo == null )
        {
            return new String[ 0 ][ 2 ];
        }

        return ScreenLayout.splitPairs(
            serializedExtraInfo,
            ";|,.'|;",
            "=,.'="
        );
    }

    public final String[][] getMessageData()
    {
        String serializedMessageData = ( String ) getAttribute( CardKind.kindSeven );

        // Same parsing and separators as getExtraInfo, applied to the kindSeven attribute instead.
        if ( serializedMessageData == null )
        {
            return new String[ 0 ][ 2 ];
        }

        return ScreenLayout.splitPairs(
            serializedMessageData,
            ";|,.'|;",
            "=,.'="
        );
    }

    public final EntityRecord[] getPromotions()
    {
        try
        {
            // The cast sits inside the try, so an attribute of another type is caught below and
            // gives an empty array.
            final EntityQuery discountMessages = ( EntityQuery ) getAttribute( CardKind.kindTen );

            if ( discountMessages == null )
            {
                return new EntityRecord[ 0 ];
            }

            final Entity[] messages = discountMessages.getEntitiesOfType( EntityType.MESSAGE_ENTITY );

            if ( messages == null )
            {
                return new EntityRecord[ 0 ];
            }

            final int count = messages.length;
            final EntityRecord[] result = new EntityRecord[ count ];

            for ( int i = 0; i < count; i++ )
            {
                // One failing cast drops the whole result: the catch below returns an empty array,
                // never a partial list.
                result[ i ] = ( EntityRecord ) messages[ i ];
            }

            return result;
        }

        catch ( ClassCastException e )
        {
            return new EntityRecord[ 0 ];
        }

        catch ( ClientException e )
        {
            // A ClientException from the query also ends here, so this method never returns null
            // and never lets either exception reach the caller.
            return new EntityRecord[ 0 ];
        }
    }

    public static boolean isPinned( final Card card )
    {
        // Session overrides win over the stored flag: a card marked checked in UserSession is
        // pinned and one marked unchecked is not, whatever the attribute holds.
        if ( UserSession.isFavoriteChecked( card ) )
        {
            return true;
        }

        if ( UserSession.isFavoriteUnchecked( card ) )
        {
            return false;
        }

        final Byte isPinnedByte = ( Byte ) card.getAttribute( CardKind.kindEleven );

        // Only a stored byte of exactly 1 counts as pinned; a missing attribute, 0 or any other
        // value gives false.
        return isPinnedByte != null && isPinnedByte.byteValue() == 1;
    }

    public final void setPosition( int x, int y )
    {
        this.scrollX = x;
        this.scrollY = y;
    }

    public final int getScrollX()
    {
        return this.scrollX;
    }

    public final int getScrollY()
    {
        return this.scrollY;
    }

    public final int getThumbWidth()
    {
        return this.thumbWidth;
    }

    public final int getThumbHeight()
    {
        return this.thumbHeight;
    }

    public final int getWidth()
    {
        return this.width;
    }

    public final int getHeight()
    {
        return this.height;
    }

    public final long getLastUsedTime()
    {
        return this.lastUsedTime;
    }

    public final void setDirty( boolean isDirty )
    {
        this.dirty = isDirty;
    }

    public final boolean isDirty()
    {
        return this.dirty;
    }

    public final void setRank( int rank )
    {
        this.rank = rank;
    }

    public final int getRank()
    {
        return this.rank;
    }

    public final void setScale( Double scale )
    {
        this.scale = scale;
    }

    public final Double getScale()
    {
        return this.scale;
    }

    public final void clearBalance( Double balance )
    {
        this.balance = null;
    }

    public static void sortByRank( final Card[] cards )
    {
        // The mode byte is 1 for rank order and 0 for name order. It is passed through unchanged
        // to CardSorter.
        sort( cards, ( byte ) 1 );
    }

    public static void sortByName( final Card[] cards )
    {
        sort( cards, ( byte ) 0 );
    }

    private static void sort( final Card[] cards, final byte mode )
    {
        if ( cards == null )
        {
            // Null, empty and one-element arrays return before any sorter is created.
            return;
        }

        final int count = cards.length;

        if ( count <= 1 )
        {
            return;
        }

        final CardSorter sorter = new CardSorter( EMPTY_CARD, cards, mode );

        QuickSorter.sort( sorter );
    }

    // Pinned cards come first; within the same group, order by company name ignoring case.
    public static boolean compareByName( final Card a, final Card b )
    {
        // Returns true only when a comes strictly before b. A null card or null company on the a
        // side gives false at once; on the b side alone it gives true, so such cards fall behind
        // the rest.
        if ( a == null )
        {
            return false;
        }

        if ( b == null )
        {
            return true;
        }

        String nameA = a.getCompany();

        if ( nameA == null )
        {
            return false;
        }

        String nameB = b.getCompany();

        if ( nameB == null )
        {
            return true;
        }

        final boolean pinnedA = isPinned( a );
        final boolean pinnedB = isPinned( b );

        if ( ( pinnedA && pinnedB ) || ( !pinnedA && !pinnedB ) )
        {
            // Equal pin state uses the name test: "apple" against "Banana" becomes "apple" and
            // "banana", compareTo is negative, so true; without lowercasing, 'a' (97) against 'B'
            // (66) would give false. Equal names give false.
            nameA = nameA.toLowerCase();
            nameB = nameB.toLowerCase();

            final int compare = nameA.compareTo( nameB );

            return compare < 0;
        }
        else if ( pinnedA && !pinnedB )
        {
            // Only a is pinned, so a goes first even when its name sorts later, e.g. pinned "Zoo"
            // before unpinned "Apple".
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void applySnapshot( final int thumbWidth, final int thumbHeight )
    {
        // The pending scroll values become the committed size here, and dirty is raised. A later
        // setPosition call does not change width or height until the next snapshot.
        this.width = this.scrollX;
        this.height = this.scrollY;
        this.lastUsedTime = System.currentTimeMillis();
        // The thumbnail size comes from the arguments, unlike width and height, which come from
        // the pending scroll values.
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.dirty = true;
    }

    public static EntityId keyOf( final Card card )
    {
        // Gives a null key for a null card instead of throwing a NullPointerException.
        if ( card == null )
        {
            return null;
        }
        else
        {
            return card.getId();
        }
    }

    public final void setLabelPosition( int position )
    {
        // Stored and returned as given, with no range check; it starts at 0.
        this.labelPosition = position;
    }

    public final int getLabelPosition()
    {
        return this.labelPosition;
    }
}
