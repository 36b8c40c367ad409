/*
 * Builds the login screen, with e-mail and password fields, a login hyperlink and an optional
 * language picker, and turns a submission into a hashed credential passed to SyncForm.openLogin.
 * The fields and the hyperlink carry loginCommand as their default item command, and those item
 * commands are routed into the Displayable commandAction. Building the form clears the user held
 * by EntityStore, so each instance starts with no user set. The last submitted e-mail is saved in
 * UserSession and prefills the next form.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form implements DisplayableProvider, CommandListener, ItemCommandListener
{
  /**
   * Prefilled with the e-mail saved by the last submitLogin, and limited to 128 characters.
   */
  private final TextField emailField    = new TextField( Defaults.instance.emailLabel(), UserSession.getLastLoginEmail(), 128, TextField.EMAILADDR );
  private final TextField passwordField = new TextField( Defaults.instance.passwordLabel(), "", 64, TextField.PASSWORD );
  /**
   * Chooses the title; when false, the data-charges alert may come before login.
   */
  private final boolean fromStartup;

  /**
   * Set only by submitLogin and kept so the retry command can reopen the same login; null until
   * the first submission.
   */
  private String userName     = null;
  private String passwordHash = null;
  
  private Command loginCommand      = null;
  private Command exitCommand       = null;
  private Command languageCommand   = null;
  private Command continueCommand   = null;
  private Command cancelCommand     = null;

  public final Displayable getDisplayable()
  {
    // Builds a fresh form instead of returning this, so callers get empty fields and the store's
    // user is cleared again.
    return new LoginForm( fromStartup );
  }
  
  public LoginForm(  final boolean fromStartup )
  {
    super( fromStartup ? Defaults.instance.changeUserTitle() : Defaults.instance.selectUserLabel() );
    append( Defaults.instance.enterCredentialsMessage() );
    
	loginCommand    = new Command( Defaults.instance.loginLabel(), Command.OK, 0 );
    exitCommand     = new Command( Defaults.instance.quitLabel(), Command.EXIT, 0 );
    languageCommand = new Command( Defaults.instance.changeLanguageDialogLabel(), Command.ITEM, 5 );
    
    continueCommand = new Command( Defaults.instance.continueLabel(), Command.OK, 0 );
    cancelCommand   = new Command( Defaults.instance.cancelLabel(), Command.EXIT, 0 );
    
    this.fromStartup = fromStartup;
    
    final EntityStore store = EntityStore.getSingleton();
    
    store.setUser( null, null, null, null );
    
    emailField.setDefaultCommand( loginCommand );
    emailField.setItemCommandListener( this );
    append( emailField );
    passwordField.setDefaultCommand( loginCommand );
    passwordField.setItemCommandListener( this );
    append( passwordField );
    
    final StringItem hintText = new StringItem( Defaults.instance.loginHint() + " ", Defaults.instance.loginLabel(), Item.HYPERLINK );
    hintText.setDefaultCommand( loginCommand );
    hintText.setItemCommandListener( this );
    append( hintText );
    
    // If either image fails to load, the rest of the block is skipped: a missing language icon
    // leaves the spacer without the language item, and a missing spacer drops both.
    try
    {
      final Image spaceImage = Image.createImage( "/verticalSpace20px.png" );
      append( new ImageItem( " ", spaceImage, Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE, "" ) );
        
      final Image languageImage = Image.createImage( "/languageIcon.png" );
      final ImageItem languageItem = new ImageItem( Defaults.instance.changeLanguageDialogLabel(), languageImage, Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE, "" );
      languageItem.setDefaultCommand( languageCommand );
      languageItem.setItemCommandListener( this );
      append( languageItem );
    }
    catch ( final IOException ex ) { ; }
    
    // Exit is the only form command; login is reached through the items' default commands.
    addCommand( exitCommand );
    
    setCommandListener( this );
  }
  
  public final void commandAction( final Command c, final Displayable d )
  {
    if ( c == loginCommand )
    {
      // With fromStartup false and CommManager.attEnabled set, login waits on the alert:
      // continueCommand then submits and cancelCommand quits.
      if ( ! fromStartup && CommManager.attEnabled )
      {
        final Alert warn = new Alert( "", Defaults.instance.dataChargesWarning(), null, AlertType.INFO );
        warn.setTimeout( Alert.FOREVER );
        warn.addCommand( continueCommand );
        warn.addCommand( cancelCommand );
        warn.setCommandListener( this );
        MainMidlet.showAlert( warn, null, this );
      }
      else
        submitLogin( emailField.getString(), passwordField.getString() );
    }
    else if ( c == exitCommand )
      MainMidlet.exitApp();
    else if ( c == MainMidlet.retryCommand )
      SyncForm.openLogin( this, userName, passwordHash, false );
    else if ( c == languageCommand )
      MainMidlet.showDisplayable( new LanguageSelectForm( this ), false );
    else if ( c == continueCommand )
      submitLogin( emailField.getString(), passwordField.getString() );
    else if ( c == cancelCommand )
      MainMidlet.exitApp();
  }
  
  public final void commandAction( final Command c, final Item item )
  {
    // Item commands are handled exactly like form commands, with this form as the displayable.
    commandAction( c, this );
  }
  
  private void submitLogin( final String email, final String password )
  {
    // An empty e-mail or password returns silently, with no message shown.
    if ( email == null || email.length() <= 0 )
      return;
    
    if ( password == null || password.length() <= 0 )
      return;
    
    // Only the e-mail is trimmed; the password is hashed exactly as typed.
    userName     = email.trim();
    passwordHash = hashPassword( password );
              
    // The plain password is cleared from the field once it has been hashed.
    passwordField.setString( "" );

    UserSession.setLastLoginEmail( userName );
    
    SyncForm.openLogin( this, userName, passwordHash, false );
  }
  
  // Hex digest of a fixed prefix followed by the password; bytes are not zero-padded.
  public static String hashPassword( final String password )
  {
    if ( password == null )
      return null;
    
    final String aggrPass = "thn20ixigic69qv40fhwy15ozr38qrdtyukm57eghrwbykwf" + password;
    final byte[] passBytes = aggrPass.getBytes();
    final DigestEngine de = new DigestEngine();
    de.update( passBytes );
    final byte[] digest = de.digest();
    final StringBuffer sb = new StringBuffer( );
    for ( int ii = 0; ii < digest.length; ii++ )
      sb.append( Integer.toHexString( 0xFF & digest[ ii ] ) );
    return sb.toString();
  }
}
