/*
 * Supplies fixed English text for labels, titles, messages and help pages, as public methods that
 * each return a string literal. The class holds no state and its methods take no parameters, so
 * each call returns the same text. Because neither the class nor its methods are final or static,
 * a subclass can override any method to supply other text. Many method names match those
 * CardScreen calls on Defaults.instance, such as backLabel and viewCardTitle.
 */
package unnamed;

public class TextResources {


	/**
	 * Short single-word labels that fit command buttons.
	 */
	public String okLabel() {
		return "OK";
	}

	public String yesLabel() {
		return "Yes";
	}

	public String continueLabel() {
		return "Continue";
	}

	public String noLabel() {
		return "No";
	}


	/**
	 * CardScreen reads a method of this name for its back command label.
	 */
	public String backLabel() {
		return "Back";
	}

	public String cancelLabel() {
		return "Cancel";
	}

	/**
	 * Field labels returned without a trailing colon, unlike userLabel, pinIsLabel and
	 * definePinLabel, which include one.
	 */
	public String emailLabel() {
		return "Email";
	}
	
	public String passwordLabel() {
		return "Password";
	}
	
	public String clearLabel() {
		return "Clear";
	}

	/**
	 * CardScreen reads a method of this name for its exit command label.
	 */
	public String quitLabel() {
		return "Quit";
	}

	public String loginLabel() {
		return "Login";
	}

	public String versionLabel() {
		return "Version";
	}

	/**
	 * Returned without trailing dots, unlike the status texts below that end in "...".
	 */
	public String pleaseWaitText() {
		return "Please wait";
	}
	
	public String successLabel() {
		return "Success";
	}

	public String selectLabel() {
		return "Select";
	}

	public String saveLabel() {
		return "Save";
	}

	/**
	 * Status texts for the card list, each ending in an ellipsis.
	 */
	public String noCardsFoundMessage() {
		return "No cards found...";
	}
	
	public String searchingCardsMessage() {
		return "Searching cards...";
	}

	/**
	 * Title text, capitalised as a heading.
	 */
	public String cardDetailsTitle() {
		return "Card details";
	}

	public String synchronizeCardsLabel() {
		return "Synchronize cards";
	}

	/**
	 * About title, naming the application.
	 */
	public String aboutTitle() {
		return "About PocketPass";
	}
	
	public String changeUserLabel() {
		return "Change user";
	}

	/**
	 * CardScreen reads a method of this name for the command that opens its extra-info view.
	 */
	public String extraInfoLabel() {
		return "Extra info";
	}

	/**
	 * The language texts differ only in wording and the trailing "..." on the dialog label.
	 */
	public String selectLanguageTitle() {
		return "Select language";
	}

	public String changeLanguageDialogLabel() {
		return "Change language...";
	}

	public String changeLanguageLabel() {
		return "Change language";
	}

	/**
	 * Menu labels for switching between the two card list views.
	 */
	public String viewTextListLabel() {
		return "View text list";
	}
	
	public String viewThumbnailsLabel() {
		return "View thumbnails";
	}
	
	/**
	 * Lowercase words, unlike the capitalised menu labels above.
	 */
	public String textListLabel() {
		return "text list";
	}
	
	public String thumbnailsLabel() {
		return "thumbnails";
	}
	
	/**
	 * A single long notice returned as one literal; any screen showing it has to wrap the text.
	 */
	public String dataChargesWarning() {
		return "This service uses data and you are responsible for any data charges incurred. To manage your data charges, Example Mobile recommends that you subscribe to a monthly data plan. To add a data plan, please login to your account at carrier.example/mywireless or call Customer Service at 611 or 1-800-555-0100.";
	}

	/**
	 * changeUserTitle and changeUserLabel return the same words as separate methods.
	 */
	public String changeUserHint() {
		return "Click here to change user";
	}
	
	public String changeUserConfirmation() {
		return "If you want to return to this account you will have to synchronize your cards with the server. Are you sure you want to change user?";
	}

	/**
	 * Three separate notices, each returned as its own string.
	 */
	public String madeByNotice() {
		return "Made by: PocketPass Labs";
	}

	public String copyrightNotice() {
		return "\u00a92010 All Rights Reserved.";
	}

	public String trademarkNotice() {
		return "Images and brands are owned by the respective companies.";
	}
	
	/**
	 * The #0 and #1 markers are returned as literal text; nothing in this class replaces them.
	 */
	public String installedVersionMessage() {
		return "The version installed in this phone is #0.";
	}
	
	public String newerVersionAvailableMessage() {
		return "A more recent version of this application is available: #0. #1 Do you want to install the most recent version now?";
	}
	
	/**
	 * Several messages embed the same web address, so changing it means editing each of them.
	 */
	public String installFailedMessage() {
		return "It was not possible to install the application. Please try the other update methods described in www.pocketpass.example";
	}

	public String changeUserTitle() {
		return "Change user";
	}

	public String selectUserLabel() {
		return "Select user";
	}

	public String enterCredentialsMessage() {
		return "Please enter the email and password that you registered in www.pocketpass.example";
	}

	public String loginHint() {
		return "Click here to login";
	}
	
	/**
	 * Login failure texts, one per outcome: too many attempts, a server error, and wrong
	 * credentials.
	 */
	public String attemptsExceededMessage() {
		return "You have exceeded the number of incorrect login attempts. For security reasons your account will be blocked for a few minutes.";
	}
	
	public String serverErrorMessage() {
		return "An unexpected error occurred in the server while verifying your identity. Please try again in a few moments. If you see this error again, please contact PocketPass's team at www.pocketpass.example.";
	}
	
	public String wrongCredentialsMessage() {
		return "Wrong user/password combination. Please try again.";
	}
	
	/**
	 * Progress texts, each ending with "...".
	 */
	public String verifyingIdentityMessage() {
		return "Verifying your identity...";
	}
	
	public String synchronizingCardsMessage() {
		return "Synchronizing your cards...";
	}
	
	/**
	 * Success texts for the identity check and synchronisation, alone or combined.
	 */
	public String identityVerifiedAndSyncedMessage() {
		return "Identity verified and cards synchronized successfully!";
	}
	
	public String identityVerifiedMessage() {
		return "Identity verified successfully!";
	}
	
	public String cardsSyncedMessage() {
		return "Cards synchronized successfully!";
	}
	
	/**
	 * Built with + from literals, which Java joins at compile time into one constant; each piece
	 * but the last ends with a space so the sentences stay apart.
	 */
	public String noInternetMessage() {
		return "It was impossible to connect to the Internet. "
			+ "Your phone may not be correctly configured for Internet access from java application. "
			+ "Please contact your carrier. "
			+ "Carriers often provide automatic configuration mechanisms.";
	}
	
	public String noServerConnectionMessage() {
		return "It was impossible to connect to the server. Please try again in a few moments.";
	}
	
	/**
	 * Same sentence as the end of serverErrorMessage.
	 */
	public String contactSupportMessage() {
		return "If you see this error again, please contact PocketPass's team at www.pocketpass.example.";
	}

	public String storageFullMessage() {
		return "Phone storage is full. Some cards may have not been correctly synchronized.";
	}
	
	public String dataFormatErrorMessage() {
		return "An error in communication data format was found.";
	}
	
	public String unexpectedOperationErrorMessage() {
		return "An unexpected error occurred during this operation.";
	}
	
	/**
	 * Same pattern as noInternetMessage: pieces joined at compile time, each but the last with a
	 * trailing space.
	 */
	public String allowInternetMessage() {
		return "It was impossible to complete this operation. "
			+ "You will have to allow connecting to the Internet. "
			+ "Some phones require restarting the application to provide a different answer to this question.";
	}
	
	/**
	 * Phrased as a yes/no question.
	 */
	public String newerVersionMayFixMessage() {
		return "This problem may have been solved in a more recent version of the application. Do you want to try to install a new version now?";
	}

	public String connectionErrorMessage() {
		return "There was an error connecting to the Internet. Please try again in a few moments.";
	}

	/**
	 * CardScreen reads methods of these names for its mode 1 title and field labels.
	 */
	public String viewCardTitle() {
		return "View Card";
	}
	
	public String cardNumberLabel() {
		return "Card Number";
	}
	
	public String cardNameLabel() {
		return "Card Name";
	}

	public String companyNameLabel() {
		return "Company Name";
	}

	/**
	 * CardScreen reads a method of this name as the title of its mode 2 view.
	 */
	public String cardExtraInfoTitle() {
		return "Card Extra Info";
	}

	public String expirationLabel() {
		return "Expiration";
	}

	/**
	 * CardScreen shows text of this name when a card has no extra-info rows.
	 */
	public String noExtraInfoMessage() {
		return "This card does not contain further extra info";
	}
	
	/**
	 * CardScreen uses text of this name as the fullscreen command label and also as the label and
	 * alternate text of the barcode image.
	 */
	public String fullscreenBarcodeLabel() {
		return "Barcode (fullscreen)";
	}
	
	public String barcodeViewLabel() {
		return "Barcode view";
	}
	
	/**
	 * CardScreen shows text of this name when the screen's larger side is under 150 pixels.
	 */
	public String smallScreenBarcodeWarning() {
		return "The screen is smaller than average, we cannot garanty that the barcode will be correctly read";
	}
	
	public String invalidBarcodeNumberMessage() {
		return "Unable to display the barcode because the number is not valid (ex: wrong length, invalid character or typo)";
	}
	
	/**
	 * CardScreen uses text of this name to label the count bar when the card has records.
	 */
	public String clickToViewLabel() {
		return "Click to view";
	}
	
	/**
	 * CardScreen swaps the commands bearing these two labels after each favorite toggle, and gives
	 * both the same priority.
	 */
	public String addToFavoritesLabel() {
		return "Add to favorites";
	}
	
	public String removeFromFavoritesLabel() {
		return "Remove from favorites";
	}
	
	/**
	 * messagesLabel and messagesHeading return identical text but are separate methods.
	 */
	public String messagesLabel() {
		return "Messages";
	}
	
	public String messagesViewLabel() {
		return "Messages view";
	}
	
	public String discountsLabel() {
		return "Discounts";
	}
	
	public String messagesHeading() {
		return "Messages";
	}

	public String showMessageLabel() {
		return "Show message";
	}

	/**
	 * Each hint pairs with a shorter label for the same action.
	 */
	public String showAllDiscountsHint() {
		return "Click here to show all Discounts";
	}
	
	public String showAllDiscountsLabel() {
		return "Show all Discounts";
	}
	
	public String showAllMessagesHint() {
		return "Click here to show all Messages";
	}
	
	public String showAllMessagesLabel() {
		return "Show all Messages";
	}

	/**
	 * Date field labels, without a colon.
	 */
	public String expirationDateLabel() {
		return "Expiration date";
	}

	public String sentDateLabel() {
		return "Sent date";
	}

	/**
	 * Help pages: each topic has a title method and a text method.
	 */
	public String helpLabel() {
		return "Help";
	}

	public String introductionTitle() {
		return "Introduction";
	}

	public String introductionText() {
		return "PocketPass is a service that allows you to virtualize all your loyalty cards and access them anywhere using your mobile phone, without having to carry all those plastic cards with you. You can find more about the service, and manage your cards online at www.pocketpass.example.";
	}

	public String synchronizationTitle() {
		return "Synchronization";
	}

	public String synchronizationText() {
		return "The first step to use this application is to download your cards from PocketPass into your phone. You must do this the first time you open the application and that's why you had to provide the email and password for PocketPass. Your cards will then be stored in your phone. You may want to synchronize again to get new/changed cards from the website, as well as new messages and discounts sent to your card.";
	}

	public String mainScreenTitle() {
		return "Main screen";
	}

	/**
	 * Each long help paragraph is a single literal, so a change of wording stays within one
	 * method.
	 */
	public String mainScreenText() {
		return "After the first time your application will always open directly on this screen, showing the favorite cards first. You can use this screen to see all your cards. If you want to find a card quickly, we recommend that you use search: just start typing from anywhere on this screen and the cards will be filtered right away. You can also use the left and right buttons to circle through the cards. You may change cards view to text list mode by pressing * key two times. Use the select key or the Details menu to see the number and other info about the selected card.";
	}

	public String detailsScreenTitle() {
		return "Details screen";
	}

	public String detailsScreenText() {
		return "This screen provides more info about the selected card. E.g.: number, discounts and information messages (if the card has any), barcode image (if defined on server),  expiration date (if applicable), card name. Other info like company name, telephones, addresses, emails, etc. can be accessed from the menu Extra Info, available from this screen. Some cards may have more info than others. You may also add/remove the selected card from the favorites.";
	}

	public String mainMenuTitle() {
		return "Main menu";
	}

	public String mainMenuText() {
		return "The main menu (available from the main screen) offers some extra functionality: Card Details - already described | Add/remove from favorites - adds/removes the selected card from the favorites | View text list - changes the cards view to text list mode | Synchronization - already described | Change language - changes the language for menus, field names, etc. (although possible, program and brand names are usually not translated because they are often country specific) | Change user - synchronizes with another user account (to get back to the current account you will have to re-synchronize) | Settings - described below | About screen | Help - this page | Quit - close the application.";
	}
	/**
	 * settingsLabel and settingsScreenLabel return the same text.
	 */
	public String settingsLabel() {
		return "Settings";
	}

	public String settingsText() {
		return "This screen allows you to define, deactivate or change the PIN code to access this application. In case there isn't a PIN code defined, you may define it here. If you already have a PIN code, you have the possibility to deactivate it or change it for a new one.";
	}
	

	public String messagesScreenTitle() {
		return "Messages and discounts screen";
	}

	public String messagesScreenText() {
		return "This screen shows the messages and discounts available for the selected card, if any.\u00a0There are up to three discounts and three messages listed, showing only the beginning of each which you may open to see the view in full.\u00a0The unread messages are marked with an asterisk (*).";
	}

	public String thankYouMessage() {
		return "Thank you for using our service!";
	}
	
	public String teamSignature() {
		return "The PocketPass Team";
	}

	/**
	 * PIN entry and setup texts.
	 */
	public String enterPinCodeTitle() {
		return "Enter PIN code";
	}

	public String pinLabel() {
		return "PIN";
	}
	
	public String resetPinHint() {
		return "Click here to reset PIN";
	}

	public String resetPinLabel() {
		return "Reset PIN";
	}

	public String enterPinLabel() {
		return "Enter PIN";
	}

	public String definePinLabel() {
		return "Define PIN code:";
	}

	public String wrongPinMessage() {
		return "Wrong PIN";
	}

	public String antiAttackLabel() {
		return "Anti-attack protection:";
	}
	
	/**
	 * Two fragments without leading or trailing spaces, so any text placed between them needs its
	 * own separators.
	 */
	public String waitBeforeRetryText() {
		return "you have to wait";
	}
	
	public String secondsToRetryText() {
		return "seconds to try another PIN";
	}
	
	public String pinDigitsOnlyMessage() {
		return "PIN has to be composed by numbers";
	}
	
	/**
	 * The text states a four-digit length; this class only returns the words and enforces nothing.
	 */
	public String pinLengthMessage() {
		return "PIN has to have four digits";
	}
	
	public String pinDefinedMessage() {
		return "PIN defined successfully!";
	}
	
	public String pinIsLabel() {
		return "PIN is:";
	}

	public String clickToEnterHint() {
		return "Click here to enter";
	}

	public String enterLabel() {
		return "Enter";
	}
	
	public String pinDisabledMessage() {
		return "PIN disabled!";
	}
	
	/**
	 * Phrased as a yes/no question.
	 */
	public String definePinQuestion() {
		return "Do you wish to define a PIN to access PocketPass app?";
	}

	public String pinChangeHint() {
		return "Pin can be changed in settings menu";
	}

	public String disablePinLabel() {
		return "Disable PIN";
	}
	
	public String disablePinHint() {
		return "Click here to disable PIN";
	}

	public String enterNewPinPrompt() {
		return "Enter new PIN to change it:";
	}

	/**
	 * Ends with a colon, like pinIsLabel and definePinLabel.
	 */
	public String userLabel() {
		return "User:";
	}
	
	/**
	 * Phrased as a yes/no question.
	 */
	public String synchronizeAfterAuthQuestion() {
		return "Since you already established a connection for authentication, do you also want to synchronize your cards?";
	}
	
	public String settingsScreenLabel() {
		return "Settings";
	}
}
