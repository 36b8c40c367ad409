package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * A screen that can build itself again, so LanguageSelectForm can show it in a newly chosen
 * language.
 */
public interface DisplayableProvider {

	/**
	 * Returns the screen to show in place of this one, built with the current texts.
	 */
	Displayable getDisplayable();
}
