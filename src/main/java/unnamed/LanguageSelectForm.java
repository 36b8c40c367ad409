package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lets the user pick the interface language, then moves on to the given next screen.
 */
public final class LanguageSelectForm extends List implements DisplayableProvider, CommandListener {

    //language name -> LANGUAGECODE
    private final Hashtable languageCodes = new Hashtable();

    //Next Displayable to display once a language has been chosen
    private final Displayable nextDisplayable;

    // Displayable provider methods

    public final Displayable getDisplayable() {
        // Builds a fresh list so its labels use the current string set.
        return new LanguageSelectForm(nextDisplayable);
    }

    //Commands
    private Command selectCommand = null;

    //Constructor
    public LanguageSelectForm(Displayable nextDisp) {
        super(Defaults.instance.selectLanguageTitle(), List.IMPLICIT);
        //Initialize commands
        selectCommand = new Command(Defaults.instance.selectLabel(), Command.ITEM, 1);

        Constrained.checkNotNull(nextDisp, "nextDisp");
        nextDisplayable = nextDisp;

        //Set commands and commandlisteners
        setSelectCommand(selectCommand);
        setCommandListener(this);

        //Populate list with available languages
        addLanguage("English", "en"); //$NON-NLS-2$
        addLanguage("Espa\u00f1ol", "es"); //$NON-NLS-2$ 
        addLanguage("Fran\u00e7ais", "fr"); //$NON-NLS-2$
        addLanguage("Portugu\u00eas", "pt"); //$NON-NLS-2$ 
    }

    /**
     * Adds a language to the language code map.
     * 
     * @param language
     *            A language translation of the language
     * @param languageCode
     *            ISO language code of the language
     */
    private void addLanguage(String language, String languageCode) {
        // Null or empty names are not listed.
        if ((language != null) && (language.length() > 0)) {
            append(language, null);
            languageCodes.put(language, languageCode);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == selectCommand) {
            //Get selected language name
            final String languageKey = getString(getSelectedIndex());

            //Look up the language code of the selected language
            String languageCode = (languageKey != null) ? (String) languageCodes.get(languageKey) : null;
            switchLanguage(nextDisplayable, languageCode);
        }
    }

    /**
     * An unknown code is still stored but leaves the current strings in place; a null code stores
     * nothing. The next screen is rebuilt if it is a provider, so it uses the new strings.
     */
    public static void switchLanguage(Displayable nextDisplayable, String languageKey) {
        TextResources stringSet = null;

        if (languageKey != null) {
            //Store language key in all-lowercase
            languageKey = languageKey.toLowerCase();

            //Load appropriate strings
            if (languageKey.equals("en")) {
                stringSet = new TextResources();
            } else if (languageKey.equals("pt")) {
                stringSet = new PortugueseStrings();
            } else if (languageKey.equals("es")) {
                stringSet = new SpanishStrings();
            } else if (languageKey.equals("fr")) {
                stringSet = new FrenchStrings();
            }

            //Store language configuration in storage
            EntityStore.getSingleton().setLanguageCode(languageKey);
        }

        if (stringSet != null) {
            //Set new language strings
            Defaults.instance = stringSet;
        }

        MainMidlet.initCommands();

        // Checked only after the language is already switched and stored.
        Constrained.checkNotNull(nextDisplayable, "nextDisp");

        Displayable next = nextDisplayable;

        // Create form if provider
        if (nextDisplayable instanceof DisplayableProvider) {
            next = ((DisplayableProvider) nextDisplayable).getDisplayable();
        }

        //Display next Displayable
        MainMidlet.showDisplayable(next, false);
    }
}
