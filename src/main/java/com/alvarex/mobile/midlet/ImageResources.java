package com.alvarex.mobile.midlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CardCarousel;
import unnamed.ScreenLayout;

/**
 * A set of globally accessible images and associated utilities.
 */
public final class ImageResources extends Canvas {	
	
	// Resolution-dependent images.
	
	public static Image backgroundImage = null;
	public static Image logoImage = null;
	public static Image searchIcon = null;
	
	public static Image discountSymbolIcon = null;
	public static Image infoSymbolIcon = null;
	
	public static Image discountIcon = null;
	public static Image infoIcon = null;
	
	public static Image starIcon = null;
	
	public static Image arrowLeftIcon = null;
	public static Image arrowLeftPressedIcon = null;
	public static Image arrowRightIcon = null;
	public static Image arrowRightPressedIcon = null;
	
	// Basic fonts sized to the device.
	public static Font titleFont = null;
	public static Font labelFont = null;
	// The bold font the card badges are drawn with.
	public static Font badgeFont = null;
	
	// The same sample string is used in all text width measurements.
	private String measureText = "ZZZZZZZZZZZZZZZZZZZZ";

	public static ScreenLayout screenSize;
	
	/**
	 * This canvas is built only to measure the screen and fill the static fonts and images. It is
	 * never shown in this code.
	 */
	public ImageResources() {

		// Initialize the display to use so we can find out how large it is.
		setFullScreenMode(false);
		// The size is taken in normal mode, so it is the area left beside the title and commands.
		setTitle("teste");
	
		// Records the screen size.
		screenSize = new ScreenLayout(this.getWidth(), this.getHeight());
		
		// Decide in runtime whether to use a small title font or a big
		// title font, and whether to use a small or big label font.
		Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		
		// The ratio is the sample text width over 80% of the screen width, e.g. 240 px wide gives
		// 192, and 160 px of text gives 0.83.
		float mediumRatio = measureTextRatio(mediumFont);
		float largeRatio = measureTextRatio(largeFont);
		
		// Below 0.84 the large title font and the medium label font are used. Otherwise the label
		// font is small, and the title is medium below 1.4 or small above it.
		if (largeRatio < 0.84) {
			// The large font ratio fits acceptably in this screen width ratio.
			titleFont = largeFont;
			
			badgeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		} else {
			badgeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			
			// Small fonts: reset the carousel scale factor.
			CardCarousel.scaleFactor = 0.0;
			
			// The default.
			if (mediumRatio < 1.4) {
				// Ratio 0.84 or more for the large font, but under 1.4 for the medium one.
				titleFont = mediumFont;
			} else {				
				// Still too big, use the smaller fonts.
				titleFont = smallFont;
			}
		}
		
		// Initialize all the images, based on the determined screen size.
		try {
			backgroundImage = Image.createImage("/background.png");
			
			logoImage = Image.createImage("/logo.png");
			
			searchIcon = Image.createImage("/search.png");
			
			discountSymbolIcon = Image.createImage("/discountJustSymbolWhite.png");
			infoSymbolIcon = Image.createImage("/infoJustSymbolWhite.png");
			
			discountIcon = Image.createImage("/discount.png");
			infoIcon = Image.createImage("/info.png");
			
			starIcon = Image.createImage("/star.png");
			
			arrowLeftIcon = Image.createImage("/arrowLeft.png");
			arrowLeftPressedIcon = Image.createImage("/arrowLeftPressed.png");
			arrowRightIcon = Image.createImage("/arrowRight.png");
			arrowRightPressedIcon = Image.createImage("/arrowRightPressed.png");
			
			// True only when both ratios ruled out the larger fonts.
			if (titleFont.getSize() == Font.SIZE_SMALL) {
				// Scale the image so it fits the smaller font better.
				searchIcon = CardCarousel.scaleImage(searchIcon, 0.8f);
			}
			
			// Scale the symbols to the label font height.
			if (labelFont.getHeight() != discountSymbolIcon.getHeight()) {
				// The factor matches the label height, e.g. label 16 px over icon 20 px gives 0.8.
				discountSymbolIcon = CardCarousel.scaleImage(discountSymbolIcon, labelFont.getHeight() / (float) discountSymbolIcon.getHeight());
			}
			if (labelFont.getHeight() != infoSymbolIcon.getHeight()) {
				infoSymbolIcon = CardCarousel.scaleImage(infoSymbolIcon, labelFont.getHeight() / (float) infoSymbolIcon.getHeight());
			}
			
			if (labelFont.getHeight() != discountIcon.getHeight()) {
				discountIcon = CardCarousel.scaleImage(discountIcon, labelFont.getHeight() / (float) discountIcon.getHeight());
			}
			if (labelFont.getHeight() != infoIcon.getHeight()) {
				infoIcon = CardCarousel.scaleImage(infoIcon, labelFont.getHeight() / (float) infoIcon.getHeight());
			}
			
			if (labelFont.getHeight() != starIcon.getHeight()) {
				starIcon = CardCarousel.scaleImage(starIcon, labelFont.getHeight() / (float) starIcon.getHeight());
			}
			
			// Scale the logo by the ratio of screen width to background width.
			if (screenSize.screenWidth != backgroundImage.getWidth()) {
				// Must run before the background is scaled, since the factor uses the background's
				// original width. The logo is scaled both up and down.
				logoImage = CardCarousel.scaleImage(logoImage, screenSize.screenWidth / (float) backgroundImage.getWidth());
			}
			
			// The background is only scaled up.
			if (screenSize.screenWidth > backgroundImage.getWidth()) {
				backgroundImage = CardCarousel.scaleImage(backgroundImage, screenSize.screenWidth / (float) backgroundImage.getWidth());
			}
		} catch (IOException e) {
			// Images after the failed load stay null and no scaling runs. SplashCanvas checks only
			// the background and the logo.
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs screenSize set first. A zero width divides by 0f and gives Infinity, which selects the
	 * small fonts.
	 */
	private float measureTextRatio(Font f) {
		// 80% of the screen width.
		int maxWidth = 8 * screenSize.screenWidth / 10;
		
		// The width of the sample text in this font.
		int textWidth = f.stringWidth(measureText);
		
		// Ratio of the sample text width to that width.
		return textWidth / (float) maxWidth;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected final void paint(Graphics g) {
		// Don't do anything.
	}
}
