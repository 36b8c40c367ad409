package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image cache that keeps two images, found by their width.
 */
final class ImageCache {


	/** Ring of cached images. */
	private Image images[] = new Image[2];

	/** Flag stored with each image.  An image stored with the flag set does
	 * not replace an image of similar width stored without it. */
	private boolean[] flags = new boolean[2];

	/** Index of the slot most recently found or written. */
	private int current = 0;

	/** Searches for an Image whose width is within tolerance of the
	 * width provided.
	 *
	 * @param width of desired image
	 * @return Image object that is entirely within tolerance or null
	 */
	public synchronized Image getImage(int width)
	{
		int index = indexForWidth(width);

		if (index >= 0) {
			this.current = index;
			return this.images[index];

		}
		return null;
	}

	/**
	 * Searches linearly for an image with a width that is within
	 * tolerance of the one set forth as a parameter.
	 *
	 * @param nWidth where we are looking
	 * @return Index of the matching image, or -1 if none matches.
	 */
	private int indexForWidth(int nWidth)
	{
		int max = this.images.length;
		// Widths within 3 pixels count as a match: 100 matches 97 through 103.
		int WTOL = 3;
		int widthDiff = 0;
		Image image = null;

		// Where is it already in our cache?
		int index = -1;
		int iMin = 0;
		for (int i=iMin; i < max; ++i)
		{
			image = this.images[i];
			if (image != null) {
				widthDiff = Math.abs((image.getWidth() - nWidth));
				if (widthDiff <= WTOL) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Stores an Image to the cache.  Uses a ring data structure.
	 */
	public synchronized void store(Image incomingImage, boolean isTemp)
	{
		if (incomingImage != null) {
			int incomingWidth = incomingImage.getWidth();
			int index = indexForWidth(incomingWidth);
			if (index >= 0)
			{
				// Reuse the slot holding an image of similar width.
				this.current = index;

				// A flagged image does not replace an unflagged one of similar width; the reverse
				// replacement is allowed.
				if (isTemp && !flags[this.current]) {

					// A flagged image never replaces an unflagged one.
					return;
				}

			} else {

				// With no match the next slot round the ring is overwritten, so the older of the
				// two images is dropped first.
				this.current = (this.current+1) % images.length;
			}

			this.images[this.current] = incomingImage;
			this.flags[this.current] = isTemp;
		}
	}

	/** Tells whether an image of about this width is cached without the
	 * flag set. */
	public boolean isAvailable(int width)
	{
		boolean available = false;
		int index = indexForWidth(width);
		if (index >= 0 && !this.flags[index]) {
			available = true;
		}

		return available;
	}

	/**
	 * Drops the cached images.
	 */
	public void reset() {
		// The cache is empty afterwards and can be used again.
		this.images = new Image[2];

	}

	/** Hidden constructor for private use only. */
	ImageCache() {}

}
