/*
 * Loads the default card image, scales it to the DataService card width times an optional factor,
 * and caches the results by width. getCardImage computes the target width, and getScaledImage
 * looks it up in the lazily created static Hashtable before loading and scaling the resource.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class CardImageCache
{
  private static Hashtable cache = null;
    
  public static Image getCardImage( Double scale )
  {
    int defaultImageWidth = DataService.getInstance().getCardWidth();
    
    // A null scale keeps the default width; otherwise the product is truncated, so width 100 with
    // scale 1.5 gives 150, and with 0.333 gives 33.
    if ( scale != null )
      defaultImageWidth = (int) ( defaultImageWidth * scale );
    
    return getScaledImage( defaultImageWidth );
  }

  private static Image getScaledImage( int defaultImageWidth )
  {
    if ( cache != null )
    {
      final Image inCache = (Image) cache.get( new Integer( defaultImageWidth ) );
      
      if ( inCache != null )
        return inCache;
    }
    
    try
    {
      Image defaultImage = Image.createImage( "/defaultCard.png" ); 

      if ( defaultImage == null )
        return null;
            
      final int initialWidth = defaultImage.getWidth();
      
      if ( defaultImageWidth != initialWidth )      
        defaultImage = CardCarousel.scaleImage( defaultImage, (double) defaultImageWidth / (double) initialWidth );
      
      final Image result = defaultImage;
      
      if ( result != null )
      {    
        if ( cache == null )
          cache = new Hashtable();
        
        // Stored under the width of the produced image, while lookups use the requested width.
        cache.put( new Integer( result.getWidth() ), result );
      }
      
      return defaultImage;
    }
    catch ( final IOException ex ) { ex.printStackTrace(); }
    
    // A missing resource yields null, and nothing is cached.
    return null;
  }
}
