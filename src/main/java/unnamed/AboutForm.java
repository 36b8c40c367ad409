/*
 * Shows a help screen built from title and text pairs taken from the active string set, and goes
 * back to the previous display when its single back command fires.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form containing the help text.
 */

public final class AboutForm extends Form implements DisplayableProvider, CommandListener  {

    // DisplayableProvider methods

    public final Displayable getDisplayable() {
        // Returns a new form rather than this one, so every label and section is read again from
        // the string set Defaults.instance holds at that moment, such as after switchLanguage
        // replaces it.
        return new AboutForm();
    }

    // Fields

    private Command backCommand = null;

    public AboutForm() {
        super(Defaults.instance.helpLabel());

        backCommand = new Command(Defaults.instance.backLabel(),
            Command.BACK , 1);

        setCommandListener( this );
        addCommand( backCommand );

        // Sections appear in the order of these calls, each one appended as a titled field.
        CardScreen.appendField(this, Defaults.instance.introductionTitle(),
            Defaults.instance.introductionText());
        CardScreen.appendField(this, Defaults.instance.synchronizationTitle(),
            Defaults.instance.synchronizationText());
        CardScreen.appendField(this, Defaults.instance.mainScreenTitle(),
            Defaults.instance.mainScreenText());
        CardScreen.appendField(this, Defaults.instance.detailsScreenTitle(),
            Defaults.instance.detailsScreenText());
        CardScreen.appendField(this, Defaults.instance.messagesScreenTitle(),
            Defaults.instance.messagesScreenText());
        CardScreen.appendField(this, Defaults.instance.mainMenuTitle(),
            Defaults.instance.mainMenuText());
        CardScreen.appendField(this, Defaults.instance.settingsLabel(),
            Defaults.instance.settingsText());
        CardScreen.appendField(this, Defaults.instance.thankYouMessage(),
            Defaults.instance.teamSignature());
    }

    //Implementation of CommandListener (method)

    public final void commandAction(Command c, Displayable d) {
        // Identity comparison is enough because backCommand is the only command added to this
        // form.
        if (c == backCommand) {
            //Pop the current screen
            MainMidlet.restoreDisplay();
        }
    }
}
