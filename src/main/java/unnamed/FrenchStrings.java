/*
 * Supplies French user-interface text by overriding the TextResources accessors, one method per
 * label, message, title or help page. Every method returns a fixed literal and keeps no state, so
 * callers may invoke them in any order and any number of times. Short labels name commands,
 * matching hints invite a tap, and the long help texts describe each screen in turn. A few strings
 * hold markers such as #0 and #1 where values belong in the sentence.
 */
package unnamed;

/**
 * Declared final with final methods, so these texts cannot be changed further by subclassing.
 */
public final class FrenchStrings extends TextResources {

	public final String backLabel() {
		return "Retour"; 
	}

	public final String continueLabel() {
		// LoginForm uses this as the OK command on the data-charges alert that goes on with the
		// login.
		return "Continue"; 
	}

	public final String noInternetMessage() {
		// Shown when no Internet connection could be opened; it asks the user to have their
		// operator configure network access for Java applications.
		return "Il était impossible de se connecter à l’Internet. Votre téléphone peut ne pas être correctement configuré pour accéder à l'Internet à partir d’applications java. S’il vous plaît contactez votre opérateur qui a normalement des methodes automatisées pour effectuer cette configuration.";
	}

	public final String wrongPinMessage() {
		return "PIN faux"; 
	}

	public final String definePinQuestion() {
		// A yes/no question offering to set a PIN that guards entry to the application.
		return "Voulez-vous définir un code PIN pour accéder à l’application Loyalix?"; 
	}

	public final String wrongCredentialsMessage() {
		return "Utilisateur/mot de passé incorrect. S’il vous plaît essayez de nouveau.";
	}

	public final String waitBeforeRetryText() {
		// Reads as the start of a sentence that secondsToRetryText finishes, with a seconds count
		// between them.
		return "Vous devez attendre";
	}

	public final String newerVersionMayFixMessage() {
		// Asks whether to install a newer version because it may resolve the problem just
		// reported.
		return "Ce problème a pu être résolu dans une version plus récente de l’application. Voulez-vous essayer d’installer une nouvelle version maintenant?";
	}

	public final String installedVersionMessage() {
		// #0 marks where the installed version number goes in the sentence.
		return "La version installée sur ce telephone est: #0.";
	}

	public final String synchronizingCardsMessage() {
		return "Synchronisation de vos cartes ...";
	}

	public final String loginLabel() {
		// LoginForm uses this for its login command and as the text of its login hyperlink.
		return "Connecter"; 
	}

	public final String noServerConnectionMessage() {
		return "Il était impossible de se connecter au serveur. S’il vous plaît essayer de nouveau dans quelques minutes.";
	}

	public final String pinChangeHint() {
		// Points to the Settings menu, whose title settingsLabel supplies.
		return "Le code PIN peut être changé dans le menu Paramètres";
	}

	public final String serverErrorMessage() {
		// Its last sentence is the same text that contactSupportMessage returns on its own.
		return "Une erreur inespéré s’est produite dans le serveur au moment de la vérification de votre identité. S’il vous plaît essayer de nouveau dans quelques minutes. Si vous voyez ce message d’erreur à nouveau, s’il vous plaît contacter l’équipe de Loyalix à l’adresse www.loyalix.example.";
	}

	public final String contactSupportMessage() {
		// Identical to the tail of serverErrorMessage, so an edit to one should be mirrored in the
		// other.
		return "Si vous voyez ce message d’erreur à nouveau, s’il vous plaît contacter l’équipe de Loyalix à l’adresse www.loyalix.example.";
	}

	public final String saveLabel() {
		return "Sauver"; 
	}

	public final String trademarkNotice() {
		return "Les logos et l’images sont la proprieté de leurs marques respectives.";
	}

	public final String installFailedMessage() {
		// Installation failure, pointing to other update methods described on the website.
		return "Il n’était pas passible d’installer l’application. S’il vous plaît essayez les methods décrites dans d’autres mise à jour www.loyalix.example";
	}

	public final String disablePinHint() {
		// Hint for disabling the PIN; disablePinLabel holds the matching command text.
		return "Cliquez ici pour désactiver le code PIN";
	}

	public final String thankYouMessage() {
		return "Merci d’utiliser notre service!";
	}

	public final String yesLabel() {
		return "Oui"; 
	}

	public final String successLabel() {
		return "Succès"; 
	}

	public final String clickToEnterHint() {
		return "Cliquez ici pour entrer";
	}

	public final String attemptsExceededMessage() {
		// Lockout notice after too many password attempts: the account is blocked for a few
		// minutes.
		return "Vous avez excedé le nombre de tentatives d’introduire le mot de passe. Pour des raisons de securité votre compte sera bloquée pendant quelques minutes.";
	}

	public final String pinDisabledMessage() {
		return "PIN désactivés!";
	}

	public final String cancelLabel() {
		// LoginForm gives this EXIT type on the data-charges alert, where choosing it quits the
		// application.
		return "Annuler"; 
	}

	public final String userLabel() {
		return "Utilisateur:";
	}

	public final String madeByNotice() {
		return "Faite par: Loyalix Ltd.";
	}

	public final String okLabel() {
		return "OK"; 
	}

	public final String pinLengthMessage() {
		// Demands exactly four digits; pinDigitsOnlyMessage covers input that is not made of
		// digits.
		return "Code PIN doit avoir quatre chiffres";
	}

	public final String noLabel() {
		return "Non"; 
	}

	public final String versionLabel() {
		return "Version"; 
	}

	public final String newerVersionAvailableMessage() {
		// #0 marks where the newer version goes and #1 a second inserted value before the install
		// question.
		return "Il y en a une version plus récente de cette aplication: #0. #1 Voulez-vous installer la dernière version maintenant?";
	}

	public final String clearLabel() {
		return "Effacer"; 
	}

	public final String passwordLabel() {
		// Caption of the LoginForm password field.
		return "Mot de passe"; 
	}

	public final String storageFullMessage() {
		// Storage-full warning: some cards may not have synchronised correctly.
		return "Le stockage du téléphone est plein. Certaines cartes peuvent ne pas avoir été correctement synchronisées.";
	}

	public final String disablePinLabel() {
		return "Désactiver le code PIN";
	}

	public final String verifyingIdentityMessage() {
		return "Vérification de votre identité...";
	}

	public final String copyrightNotice() {
		return "©2010 Tous droits réserves.";
	}

	public final String pinIsLabel() {
		return "Code PIN est:";
	}

	public final String resetPinHint() {
		// Hint for resetting the PIN; resetPinLabel holds the matching command text.
		return "Cliquez ici pour réinitialiser PIN";
	}

	public final String quitLabel() {
		// LoginForm uses this for its EXIT command, which ends the application.
		return "Sortir"; 
	}

	public final String dataFormatErrorMessage() {
		return "Il y avait une incohérence dans le format des données à transférer.";
	}

	public final String pinDigitsOnlyMessage() {
		return "Code PIN doit être composé par des numéros";
	}

	public final String selectLabel() {
		return "Sélectionner"; 
	}

	public final String allowInternetMessage() {
		// The operation failed because Internet access was refused; some phones need a restart
		// before they ask again.
		return "Il était impossible de terminer cette operation. Vous devez autorizer la connexion à l’Internet. Certains téléphones exigent que l'application redémarre pour fournir une réponse différente à cette question.";
	}

	public final String pleaseWaitText() {
		return "Attendre s’il vous plaît"; 
	}

	public final String enterPinLabel() {
		// Short prompt; enterPinCodeTitle is the longer title form.
		return "Introduire PIN";
	}

	public final String enterCredentialsMessage() {
		// Intro text at the top of LoginForm, asking for the registered e-mail and password.
		return "S’il vous plaît entrez l’e-mail et mot de passe que vous avez enregistré sur www.loyalix.example";
	}

	public final String pinDefinedMessage() {
		return "PIN défini avec succès!";
	}

	public final String emailLabel() {
		// Caption of the LoginForm e-mail field.
		return "E-mail"; 
	}

	public final String changeUserTitle() {
		// Title LoginForm uses when built with fromStartup true; changeUserLabel returns the same
		// text.
		return "Changer l’utilisateur";
	}

	public final String selectUserLabel() {
		// Title LoginForm uses when fromStartup is false.
		return "Sélectionner l’utilisateur";
	}

	public final String synchronizeAfterAuthQuestion() {
		// Offers to synchronise cards too, since a connection was already opened for
		// authentication.
		return "Puisque vous avez déjà établi une connexion pour l’authentification, voulez-vous aussi synchroniser vos cartes?";
	}

	public final String loginHint() {
		// LoginForm shows this before the login hyperlink, with a space appended.
		return "Cliquez ici pour vous connecter";
	}

	public final String pinLabel() {
		return "PIN";
	}

	public final String secondsToRetryText() {
		// Lowercase because it continues the sentence begun by waitBeforeRetryText.
		return "secondes pour essayer un autre code PIN";
	}

	public final String antiAttackLabel() {
		return "Protection anti-attaque:";
	}

	public final String enterLabel() {
		return "Entrez";
	}

	public final String definePinLabel() {
		return "Définir le code PIN:";
	}

	public final String enterNewPinPrompt() {
		// Prompt for a new PIN that replaces the current one.
		return "Introduire nouveau code PIN pour le changer:";
	}

	public final String resetPinLabel() {
		return "Réinitialiser PIN";
	}

	public final String changeUserHint() {
		return "Cliquez ici pour changer l’utilisateur";
	}

	public final String invalidBarcodeNumberMessage() {
		// The barcode cannot be drawn because the number is invalid, for example a wrong length or
		// an invalid character.
		return "Impossible de montrer le code à barres, parce que le numéro n’est pas valide. (ex: numéro incorrect de caractères, caractère invalide ou une erreur de frappe)";
	}

	public final String searchingCardsMessage() {
		return "Chercher cartes...";
	}

	public final String cardDetailsTitle() {
		return "Détails de la carte";
	}

	public final String enterPinCodeTitle() {
		return "Introduire le code PIN";
	}

	public final String synchronizeCardsLabel() {
		return "Sync les cartes";
	}

	public final String synchronizationTitle() {
		return "Synchronisation";
	}

	public final String changeUserConfirmation() {
		// Confirmation before switching user, warning that returning to this account needs another
		// synchronisation.
		return "Si vous souhaitez revenir à ce compte vous devrez synchroniser vos cartes avec le serveur. Avez-vous la certitude que vous voulez changer l'utilisateur?";
	}

	public final String synchronizationText() {
		// Help for the first step: cards are downloaded to the phone on first use and can later be
		// synchronised again for new cards, promotions and messages.
		return "La première étape pour utiliser cette application est de télécharger vos cartes de Loyalix pour votre téléphone. Vous devez le faire la première fois que vous ouvrez l’apllication et c’est pourquoi vous avez inseré votre email et mot de passe pour Loyalix. Vos cartes seront stockées sur votre téléphone mais vous pouvez synchroniser à nouveau pour obtenir nouveau/modifiées cartes du site Web, ainsi que de nouveaux promotions et messages envoyées à votre carte.";
	}

	public final String identityVerifiedAndSyncedMessage() {
		// Success after both the identity check and the card sync; identityVerifiedMessage and
		// cardsSyncedMessage cover each step alone.
		return "Vérification de l’identité et des cartes de synchronisation avec succès!";
	}

	public final String noCardsFoundMessage() {
		return "Pas de cartes trouvées...";
	}

	public final String aboutTitle() {
		return "Sur Loyalix";
	}

	public final String cardsSyncedMessage() {
		return "Cartes synchronisées avec succès!";
	}

	public final String connectionErrorMessage() {
		return "Il y a eu une erreur de connexion à l'Internet. S’il vous plaît essayer de nouveau dans quelques minutes.";
	}

	public final String changeUserLabel() {
		return "Changer l’utilisateur";
	}

	public final String identityVerifiedMessage() {
		return "Vérification de l’identité avec succès!";
	}

	public final String extraInfoLabel() {
		return "Info supplémentaire";
	}

	public final String selectLanguageTitle() {
		return "Sélectionner la langue";
	}

	public final String dataChargesWarning() {
		// LoginForm shows this in an alert when login is chosen, fromStartup is false and
		// CommManager.attEnabled is set.
		return "This service uses data and you are responsible for any data charges incurred. To manage your data charges, ExampleTel recommends that you subscribe to a monthly data plan. To add a data plan, please login to your account at exampletel.example/mywireless or call Customer Service at 611 or 1-800-555-0100.";
	}

	public final String changeLanguageDialogLabel() {
		// LoginForm uses this for the language command and as the caption of its language icon.
		return "Changer la langue...";
	}

	public final String changeLanguageLabel() {
		return "Changer la langue";
	}

	public final String viewThumbnailsLabel() {
		// Menu text for the thumbnail view; thumbnailsLabel is the bare noun.
		return "Voir miniatures";
	}

	public final String viewTextListLabel() {
		// Menu text for the list view; textListLabel is the bare noun.
		return "Voir liste";
	}

	public final String textListLabel() {
		return "liste";
	}

	public final String thumbnailsLabel() {
		return "miniatures";
	}

	public final String viewCardTitle() {
		return "Voir Carte"; 
	}

	public final String cardNumberLabel() {
		return "Numéro de Carte"; 
	}

	public final String cardNameLabel() {
		return "Nom de la Carte"; 
	}

	public final String companyNameLabel() {
		return "Nom de l’Entreprise"; 
	}

	public final String cardExtraInfoTitle() {
		return "Info supplémentaire de la Carte";
	}

	public final String expirationLabel() {
		// Short validity caption; expirationDateLabel is the longer form.
		return "Validité"; 
	}

	public final String noExtraInfoMessage() {
		return "Cette carte ne contient pas plus d'infos supplémentaires.";
	}

	public final String fullscreenBarcodeLabel() {
		return "Code à barres (plein écran)";
	}

	public final String barcodeViewLabel() {
		return "Voir le code à barres"; 
	}

	public final String smallScreenBarcodeWarning() {
		// Warns that the screen is smaller than average, so the barcode may not scan correctly.
		return "L’écran est plus petit que la moyenne, nous ne pouvons pas garantir que le code à barres sera lu correctement.";
	}

	public final String clickToViewLabel() {
		return "Cliquez pour voir";
	}

	public final String addToFavoritesLabel() {
		return "Ajouter aux favoris";
	}

	public final String removeFromFavoritesLabel() {
		return "Supprimer des favoris";
	}

	public final String messagesLabel() {
		// Same text as messagesHeading.
		return "Messages";
	}

	public final String messagesViewLabel() {
		return "Écran de Messages"; 
	}

	public final String discountsLabel() {
		return "Remises";
	}

	public final String messagesHeading() {
		return "Messages";
	}

	public final String showMessageLabel() {
		return "Voir le message"; 
	}

	public final String showAllDiscountsHint() {
		// Hint for showing all discounts; showAllDiscountsLabel is the command text.
		return "Cliquez ici pour voire toutes las Remises";
	}

	public final String showAllDiscountsLabel() {
		return "Voire des Remises";
	}

	public final String showAllMessagesHint() {
		// Hint for showing all messages; showAllMessagesLabel is the command text.
		return "Cliquez ici pour voire touts les Messages";
	}

	public final String showAllMessagesLabel() {
		return "Voire des Messages";
	}

	public final String expirationDateLabel() {
		return "Date de validité";
	}

	public final String sentDateLabel() {
		return "Envoyé le";
	}

	public final String helpLabel() {
		// The help pages follow as title and text pairs, from introductionTitle through
		// messagesScreenText.
		return "Aide";
	}

	public final String introductionTitle() {
		return "Introduction";
	}

	public final String introductionText() {
		return "Loyalix est un service qui vous permet de virtualiser toutes vos cartes de fidelité y avoir succès n’importe oú en usant votre téléphone mobile, sans avoir transporter toutes les cartes plastiques avec vous. Vous pouvez savoir plus sur le service, et gérer vos cartes online à l’adresse www.loyalix.example.";
	}

	public final String mainScreenTitle() {
		return "Écran principal";
	}

	public final String mainScreenText() {
		// Main-screen help: typing anywhere filters the cards, the left and right keys cycle them,
		// pressing * twice switches to the list, and select opens the details.
		return "Après la première fois votre application sera toujours ouverte directement sur cet écran, en débutant par présenter les cartes favorites. Vous pouvez utiliser cet écran pour voir toutes vos cartes. Si vous voulez trouver une carte rapidement, nous vous recommandons d’utiliser la recherche: commence à écrire de n’importe oú sur l’écran et les cartes seront filtrés tout de suite. Vous pouvez aussi utiliser les bottoms gauche et droite pour faire circuler les cartes. Vous pouvez changer la vue des cartes à la liste appuyant sur la touche * deux fois. Vous pouvez utiliser la touche de selection ou le menu Détails pour voir le numéro et d’autres informations sur la carte sélectionné.";
	}

	public final String detailsScreenTitle() {
		return "Écran Détails";
	}

	public final String unexpectedOperationErrorMessage() {
		return "Une erreur inattendue s’est produite pendant cette opération.";
	}

	public final String detailsScreenText() {
		// Details-screen help: number, promotions, messages, barcode, validity and name, with
		// further data under the extra information menu.
		return "Cet écran donnes plus info sur la carte sélectionné. Par example: numéro, promotions et messages (s'ils y en a), image de code à barres (si il est défini sur le serveur), date de validité (si applicable), nom de la carte. Autres info commes le nom de l'entreprise, telephones, adresses, e-mails, etc. peuvent êtres accédés du menu informations supplémentaires, disponnibles à partir de cet écran. Certaines cartes peuvent avoir plus d'informations que d'autres. Vous pouvez également ajouter/supprimer la carte sélectionnée des favoris.";
	}

	public final String mainMenuTitle() {
		return "Menu principal";
	}

	public final String mainMenuText() {
		// Main-menu help written as one paragraph, with the menu items separated by vertical bars.
		return "Le menu principal (disponible depuis l’écran principal) offre des fonctionnalités supplémentaires: Carte Détails – déjà décrite | Ajouter/supprimer des favoris – cette action ajoute /supprime la carte sélectionnée des favoris | Voir liste – changer voir les cartes à mode liste | Synchronisation - déjà décrite | Changer le langue – changer le langue pour menus, nom de domaines, etc. (bien que possible, les noms de programmes et des marques ne sont généralement pas traduits parce qu’ils sont fréquemment propres à chaques pays) | Changer l’utilisateur – se synchronise avec un autre compte d’utilisateur (pour revenir sur le compte courant, vous devrez re-synchroniser) | Paramètres – décrites ci-dessous | Á propos de l’écran | Aide – cette page | Sortir – fermer l’application.";
	}

	public final String settingsLabel() {
		return "Paramètres";
	}

	public final String settingsText() {
		// Settings help: define a PIN when none exists, otherwise disable it or change it.
		return "Cet écran vous permet à definer, désactiver ou changer le code PIN pour acéder à cette application. Dans le cas où il n’y a pas un code PIN défini, vous pouvez definer ici. Si vous avez déjà un code PIN, vous avez la possibilité de le désactiver ou le changer pour un nouveau.";
	}

	public final String messagesScreenTitle() {
		return "Écran Promotions e Messages";
	}

	public final String messagesScreenText() {
		// Up to three promotions and three messages are listed, each showing only its beginning,
		// and unread ones carry an asterisk.
		return "Cet écran affiche les promotions e messages disponibles pour la carte sélectionnée, s'ils y en a. Il y en a jusqu'à trois promotions et trois messages répertoriés, montrant que le début de chaque une, laquelle vous pouvez ouvrir pour voir dans son intégralité. Les messages non lus sont marqués d'un astérisque (*).";
	}

	public final String teamSignature() {
		return "L’équipe Loyalix";
	}

	public final String settingsScreenLabel() {
		// Same text as settingsLabel.
		return "Paramètres";
	}

}
