package unnamed;

/**
 * The class is final, so a different wording means editing these literals or writing another
 * TextResources subclass rather than extending this one.
 */
public final class SpanishStrings extends TextResources
{
    public final String okLabel()
    {
        return "OK";
    }

    public final String yesLabel()
    {
        return "S\u00ed";
    }

    public final String continueLabel()
    {
        return "Continuar";
    }

    public final String noLabel()
    {
        return "No";
    }

    public final String backLabel()
    {
        return "Atr\u00e1s";
    }

    public final String cancelLabel()
    {
        return "Cancelar";
    }

    public final String emailLabel()
    {
        return "Correo electr\u00f3nico";
    }

    public final String passwordLabel()
    {
        return "Contrase\u00f1a";
    }

    public final String clearLabel()
    {
        return "Borrar";
    }

    public final String quitLabel()
    {
        return "Salir";
    }

    public final String loginLabel()
    {
        // loginLabel and enterLabel return the same word but are separate literals, so editing one
        // leaves the other unchanged; both must be edited if the two buttons have to match.
        return "Entrar";
    }

    public final String versionLabel()
    {
        return "Versi\u00f3n";
    }

    public final String pleaseWaitText()
    {
        return "Espere por favor";
    }

    public final String successLabel()
    {
        return "\u00c9xito";
    }

    public final String selectLabel()
    {
        return "Seleccionar";
    }

    public final String saveLabel()
    {
        return "Guardar";
    }

    public final String noCardsFoundMessage()
    {
        // The trailing dots are part of the literal and are shown exactly as returned; the same
        // holds for searchingCardsMessage.
        return "Ninguna tarjeta encontrada...";
    }

    public final String searchingCardsMessage()
    {
        return "Buscando tarjetas...";
    }

    public final String cardDetailsTitle()
    {
        return "Detalles tarjeta";
    }

    public final String synchronizeCardsLabel()
    {
        return "Sincronizar tarjetas";
    }

    public final String aboutTitle()
    {
        return "Sobre Walleto";
    }

    public final String changeUserLabel()
    {
        return "Cambiar de utilizador";
    }

    public final String extraInfoLabel()
    {
        return "Informaci\u00f3n extra";
    }

    public final String selectLanguageTitle()
    {
        return "Seleccionar idioma";
    }

    public final String changeLanguageDialogLabel()
    {
        return "Cambiar de idioma...";
    }

    public final String changeLanguageLabel()
    {
        return "Cambiar de idioma";
    }

    public final String viewTextListLabel()
    {
        return "Ver en lista";
    }

    public final String viewThumbnailsLabel()
    {
        return "Ver miniaturas";
    }

    public final String textListLabel()
    {
        // These lowercase single words are separate from the two "Ver ..." labels above, so
        // renaming a view means editing both the label and this word.
        return "lista";
    }

    public final String thumbnailsLabel()
    {
        return "miniaturas";
    }

    public final String dataChargesWarning()
    {
        return "This service uses data and you are responsible for any data charges"
            + " incurred. To manage your data charges, AT&T recommends that you"
            + " subscribe to a monthly data plan. To add a data plan, please"
            + " login to your account at att.com/mywireless or call Customer"
            + " Service at 611 or 1-800-331-0500.";
    }

    public final String changeUserHint()
    {
        return "Pulsar aqu\u00ed para cambiar de utilizador";
    }

    public final String changeUserConfirmation()
    {
        return "Si desea regresar a esta cuenta tendr\u00e1 que sincronizar de nuevo sus tarjetas con el servidor."
            + " \u00bfEst\u00e1 seguro de que desea cambiar de utilizador?";
    }

    public final String madeByNotice()
    {
        return "Hecho por: Walleto Labs S.L.";
    }

    public final String copyrightNotice()
    {
        return "\u00a92010 Todos los Derechos Reservados.";
    }

    public final String trademarkNotice()
    {
        return "Los logotipos e im\u00e1genes son propiedad de las respectivas marcas.";
    }

    public final String installedVersionMessage()
    {
        // The #0 marker is returned as is; whatever inserts the installed version number has to
        // work on the returned string.
        return "La versi\u00f3n instalada en este telefono m\u00f3vil \u00e9s: #0.";
    }

    public final String newerVersionAvailableMessage()
    {
        // Two markers, #0 and #1, appear in this order, with #1 standing alone between the
        // sentences; any marker that is not replaced stays visible in the shown text.
        return "Est\u00e1 disponible una versi\u00f3n m\u00e1s reciente de esta aplicaci\u00f3n: #0."
            + " #1"
            + " \u00bfDesea instalar la versi\u00f3n m\u00e1s reciente en este momento?";
    }

    public final String installFailedMessage()
    {
        return "No ha sido posible actualizar la aplicaci\u00f3n. Por favor recurra a otro de los m\u00e9todos de actualizaci\u00f3n a partir de www.walleto.example";
    }

    public final String changeUserTitle()
    {
        return "Cambiar utilizador";
    }

    public final String selectUserLabel()
    {
        return "Definir utilizador";
    }

    public final String enterCredentialsMessage()
    {
        return "Por favor introduzca el correo electr\u00f3nico y la contrase\u00f1a con los que se registr\u00f3 em www.walleto.example";
    }

    public final String loginHint()
    {
        return "Pulse aqu\u00ed para entrar";
    }

    public final String attemptsExceededMessage()
    {
        // The lock time is described in words, not as a number, so a change to the actual waiting
        // period does not contradict this text.
        return "Excedido el n\u00famero m\u00e1ximo de intentos para introducir la contrase\u00f1a."
            + " Por motivos de seguridad su cuenta ha sido bloqueada por breves minutos.";
    }

    public final String serverErrorMessage()
    {
        // The third sentence is the same text that contactSupportMessage returns, but it is a
        // separate literal, so an edit to one does not reach the other.
        return "Error inesperado en el servidor al intentar comprobar su nombre"
            + " de utilizador y contrase\u00f1a. Por favor int\u00e9ntelo de nuevo dentro de unos instantes."
            + " En caso de que el error persista, por favor entre en contacto con el equipo de Walleto a trav\u00e9s de www.walleto.example.";
    }

    public final String wrongCredentialsMessage()
    {
        return "La combinaci\u00f3n utilizador/contrase\u00f1a introducida no es correcta. Por favor int\u00e9ntelo de nuevo.";
    }

    public final String verifyingIdentityMessage()
    {
        return "Comprobando su identidad...";
    }

    public final String synchronizingCardsMessage()
    {
        return "Sincronizando sus tarjetas...";
    }

    public final String identityVerifiedAndSyncedMessage()
    {
        return "\u00a1Identidad comprobada y tarjetas sincronizadas con \u00e9xito!";
    }

    public final String identityVerifiedMessage()
    {
        return "\u00a1Identidad comprobada con \u00e9xito!";
    }

    public final String cardsSyncedMessage()
    {
        return "\u00a1Tarjetas sincronizadas con \u00e9xito!";
    }

    public final String noInternetMessage()
    {
        return "No ha sido posible aceder a\u00a0Internet. Su tel\u00e9fono m\u00f3vil puede que no est\u00e9 configurado correctamente para acceder a\u00a0Internet a partir de aplicaciones java."
            + " Por favor entre en contacto con su operadora, \u00e9sta normalmente posee m\u00e9todos autom\u00e1ticos para efectuar dicha configuraci\u00f3n.";
    }

    public final String noServerConnectionMessage()
    {
        return "No ha sido posible establecer una conexi\u00f3n con el servidor. Por favor int\u00e9ntelo de nuevo dentro de unos instantes.";
    }

    public final String contactSupportMessage()
    {
        return "En caso de que el error persista, por favor entre en contacto con el equipo de Walleto a trav\u00e9s de www.walleto.example.";
    }

    public final String storageFullMessage()
    {
        return "Ha alcanzado el l\u00edmite de almacenamiento de su tel\u00e9fono m\u00f3vil."
            + " Es posible que algunas tarjetas no hayan sido sincronizadas correctamente.";
    }

    public final String dataFormatErrorMessage()
    {
        return "Se ha verificado una inconsistencia en el formato de los datos al ser transferidos.";
    }

    public final String unexpectedOperationErrorMessage()
    {
        return "Error inesperado durante la operaci\u00f3n.";
    }

    public final String allowInternetMessage()
    {
        // Two sentences joined into one constant; the second starts with a space, which is the
        // only separator between them.
        return "No ha sido posible efectuar esta operaci\u00f3n. Es necesario que autorice la conexi\u00f3n a Internet."
            + " En algunos tel\u00e9fonos m\u00f3viles es necesario reiniciar la aplicaci\u00f3n para que la pregunta sea hecha de nuevo.";
    }

    public final String newerVersionMayFixMessage()
    {
        return "Existe la posibilidad de que el problema que aparece ya haya sido"
            + " resuelto en una versi\u00f3n m\u00e1s reciente. \u00bfDesea instalar una nueva versi\u00f3n?";
    }

    public final String connectionErrorMessage()
    {
        // Uses the same no-break space before "Internet" as noInternetMessage.
        return "Error de conexi\u00f3n a\u00a0Internet. Por favor int\u00e9ntelo de nuevo dentro de unos instantes.";
    }

    public final String viewCardTitle()
    {
        return "Visualizar Tarjeta";
    }

    public final String cardNumberLabel()
    {
        return "N\u00famero de Tarjeta";
    }

    public final String cardNameLabel()
    {
        return "Nombre de la Tarjeta";
    }

    public final String companyNameLabel()
    {
        return "Empresa";
    }

    public final String cardExtraInfoTitle()
    {
        return "Informaci\u00f3n Extra de la Tarjeta";
    }

    public final String expirationLabel()
    {
        // expirationLabel and expirationDateLabel return identical text from separate literals;
        // changing the wording needs both edited.
        return "Caduca el";
    }

    public final String noExtraInfoMessage()
    {
        return "Esta tarjeta no posee m\u00e1s informaci\u00f3n extra";
    }

    public final String fullscreenBarcodeLabel()
    {
        return "C\u00f3digo de barras (pantalla completa)";
    }

    public final String barcodeViewLabel()
    {
        return "Ver c\u00f3digo de barras";
    }

    public final String smallScreenBarcodeWarning()
    {
        // The warning gives no screen size in figures, so it stays valid whatever size threshold
        // triggers it.
        return "La pantalla de su dispositivo es menor que el tama\u00f1o medio y por ello no garantizamos que sea le\u00eddo correctamente";
    }

    public final String invalidBarcodeNumberMessage()
    {
        // The examples in parentheses are part of one literal, so the whole explanation is shown
        // at once.
        return "No es posible mostrar el c\u00f3digo de barras porque el n\u00famero es inv\u00e1lido (ej: n\u00famero de caracteres incorrecto, car\u00e1cter inv\u00e1lido o cambiado)";
    }

    public final String clickToViewLabel()
    {
        return "Pulsar para ver";
    }

    public final String addToFavoritesLabel()
    {
        return "A\u00f1adir a favoritos";
    }

    public final String removeFromFavoritesLabel()
    {
        return "Eliminar de favoritos";
    }

    public final String messagesLabel()
    {
        // messagesLabel and messagesHeading return the same word from separate literals.
        return "Mensajes";
    }

    public final String messagesViewLabel()
    {
        return "Pantalla de mensajes";
    }

    public final String discountsLabel()
    {
        return "Promociones";
    }

    public final String messagesHeading()
    {
        return "Mensajes";
    }

    public final String showMessageLabel()
    {
        return "Mostrar mensaje";
    }

    public final String showAllDiscountsHint()
    {
        return "Pulsar aqu\u00ed para mostrar todas las Promociones";
    }

    public final String showAllDiscountsLabel()
    {
        return "Mostrar todas las Promociones";
    }

    public final String showAllMessagesHint()
    {
        return "Pulsar aqu\u00ed para mostrar todos los Mensajes";
    }

    public final String showAllMessagesLabel()
    {
        return "Mostrar todos los Mensajes";
    }

    public final String expirationDateLabel()
    {
        return "Caduca el";
    }

    public final String sentDateLabel()
    {
        return "Enviado el";
    }

    public final String helpLabel()
    {
        return "Ayuda";
    }

    public final String introductionTitle()
    {
        return "Introducci\u00f3n";
    }

    public final String introductionText()
    {
        // Built from concatenated literals in which every piece after the first begins with a
        // space, the only separator between sentences; dropping it would run sentences together.
        return "Walleto es el servicio que le permite virtualizar todas sus tarjetas de fidelizaci\u00f3n,"
            + " y acceder a ellas a trav\u00e8s de su tel\u00e9fono m\u00f3vil, en cualquier lugar y sin necesidad de llevarlas con usted."
            + " Si quiere m\u00e1s informaci\u00f3n sobre el servicio e incluso gestionar sus tarjetas visite www.walleto.example.";
    }

    public final String synchronizationTitle()
    {
        return "Sincronizaci\u00f3n";
    }

    public final String synchronizationText()
    {
        return "El primer paso para usar esta aplicaci\u00f3n es descargar sus tarjetas desde Walleto a su tel\u00e9fono m\u00f3vil."
            + " Debe hacer esto la primera vez que abre la aplicaci\u00f3n, para ello tuvo que introducir su correo electr\u00f3nico y contrase\u00f1a en Walleto."
            + " Sus tarjetas ser\u00e1n guardadas en su tel\u00e9fono m\u00f3vil, si lo desea podr\u00e1"
            + " sincronizar de nuevo para obtener tarjetas nuevas/alteradas a partir del website, as\u00ed como nuevos promociones y mensajes"
            + " enviados a su tarjeta.";
    }

    public final String mainScreenTitle()
    {
        return "Pantalla principal";
    }

    public final String mainScreenText()
    {
        // Key use, such as pressing * twice or the left and right keys, is described in prose
        // only; nothing here follows the real key handling, so a change there needs a matching
        // edit here.
        return "Tras la primera utilizaci\u00f3n, la aplicaci\u00f3n se abrir\u00e1 siempre en esta pantalla,"
            + " mostrando las tarjetas favoritas en primer lugar. Puede usar esta pantalla para ver todas sus tarjetas."
            + " Para encontrar r\u00e1pidamente una tarjeta"
            + " le recomendamos que use la b\u00fasqueda: basta con escribir cualquier letra que \u00e9sta aparecer\u00e1 en la caja de texto de la b\u00fasqueda,"
            + " y sus tarjetas ser\u00e1n r\u00e1pidamente filtradas. Adem\u00e1s siempre puede usar los botones de izquierda y derecha para hacer circular las tarjetas."
            + " Puede tambi\u00e9n alterar la vista de las tarjetas a modo lista pulsando dos veces en la tecla *."
            + " Puede usar la tecla de selecci\u00f3n o el men\u00fa Detalles para ver el n\u00famero y m\u00e1s informaci\u00f3n sobre la tarjeta seleccionada.";
    }

    public final String detailsScreenTitle()
    {
        return "Pantalla de detalles";
    }

    public final String detailsScreenText()
    {
        // The + sits at line ends from the third piece on, but each piece after the first still
        // starts with a space, which keeps the sentences apart.
        return "Esta pantalla muestra m\u00e1s informaci\u00f3n sobre la tarjeta seleccionada."
            + " Ej: n\u00famero, promociones y mensajes (si es que existen para la tarjeta seleccionada)," +
            " imagen de c\u00f3digo de barras (si est\u00e1 definido en el servidor), fecha de validez (si se aplica), nombre de la tarjeta." +
            " Otras informaciones c\u00f3mo nombre de la empresa, tel\u00e9fonos," +
            " direcciones, correos electr\u00f3nicos, etc. pueden ser vistas en el men\u00fa Extra Info de esta pantalla." +
            " Algunas tarjetas pueden disponibilizar m\u00e1s informaci\u00f3n que otras. Tambi\u00e9n puede a\u00f1adir o eliminar la tarjeta seleccionada de los favoritos.";
    }

    public final String mainMenuTitle()
    {
        return "Men\u00fa principal";
    }

    public final String mainMenuText()
    {
        // Menu items are separated by " | " inside one string and written out here instead of
        // being taken from the label methods, so renaming a menu item means editing this text too.
        return "El men\u00fa principal (disponible a partir de la pantalla principal) ofrece funcionalidades extra: " +
            "Detalles de la tarjeta | A\u00f1adir/eliminar de los favoritos - agrega/quita la tarjeta seleccionada de los favoritos " +
            "| Ver en lista - altera la vista de las tarjetas al modo lista | Sincronizaci\u00f3n | Cambiar idioma - " +
            "(es posible que nombres de marcas y programas no aparezcan traduzidos ya que con frecuencia dependen de un pa\u00eds) " +
            "| Cambiar utilizador - se sincroniza con otra cuenta (para volver a la cuenta actual deber\u00e1 volver a sincronizar) " +
            "| Definiciones | Sobre Walleto | Ayuda | Salir - cierra la aplicaci\u00f3n.";
    }

    public final String settingsLabel()
    {
        return "Definiciones";
    }

    public final String settingsText()
    {
        // Covers the three PIN cases in turn: none defined yet, turning it off, and replacing it
        // with a new one.
        return "Esta pantalla permite definir, desactivar o alterar el c\u00f3digo PIN de acceso a la aplicaci\u00f3n." +
            " En caso de que no haya definido todav\u00eda el c\u00f3digo PIN, puede definirlo aqu\u00ed." +
            " Si ya tiene c\u00f3digo PIN, esta pantalla le permite desactivarlo o alterarlo por uno nuevo.";
    }

    public final String messagesScreenTitle()
    {
        return "Pantalla de promociones y mensajes";
    }

    public final String messagesScreenText()
    {
        return "Esta pantalla muestra las promociones y mensajes disponibles"
            + " para la tarjeta seleccionada, si los hay.\u00a0Se enumeran hasta tres mensajes y tres descuentos,"
            + " mostrando s\u00f3lo el in\u00edcio de cada uno, que puede abrir para ver en su totalidad.\u00a0Los mensajes"
            + " no le\u00eddos est\u00e1n marcados con un asterisco (*).";
    }

    public final String thankYouMessage()
    {
        return "\u00a1Gracias por usar nuestro servicio!";
    }

    public final String teamSignature()
    {
        return "El equipo de Walleto";
    }

    public final String enterPinCodeTitle()
    {
        return "Introduzca c\u00f3digo PIN";
    }

    public final String pinLabel()
    {
        return "PIN";
    }

    public final String resetPinHint()
    {
        return "Pulsar aqu\u00ed para resetear el PIN";
    }

    public final String resetPinLabel()
    {
        return "Reset PIN";
    }

    public final String enterPinLabel()
    {
        return "Introduzca PIN";
    }

    public final String definePinLabel()
    {
        return "Defina el c\u00f3digo PIN:";
    }

    public final String wrongPinMessage()
    {
        return "PIN incorrecto";
    }

    public final String antiAttackLabel()
    {
        return "Protecci\u00f3n anti-ataque:";
    }

    public final String waitBeforeRetryText()
    {
        // This fragment and secondsToRetryText carry no marker for the number; they read as the
        // parts before and after a count of seconds.
        return "debe esperar";
    }

    public final String secondsToRetryText()
    {
        return "segundos para intentarlo con otro PIN";
    }

    public final String pinDigitsOnlyMessage()
    {
        return "El PIN debe estar compuesto por n\u00fameros";
    }

    public final String pinLengthMessage()
    {
        // The required length appears only as the literal digit 4; if the PIN length rule changes,
        // this text does not follow it.
        return "El PIN debe tener 4 d\u00edgitos";
    }

    public final String pinDefinedMessage()
    {
        return "\u00a1PIN definido con \u00e9xito!";
    }

    public final String pinIsLabel()
    {
        return "=El PIN es:";
    }

    public final String clickToEnterHint()
    {
        return "Pulsar aqu\u00ed para entrar";
    }

    public final String enterLabel()
    {
        return "Entrar";
    }

    public final String pinDisabledMessage()
    {
        return "\u00a1PIN desactivado!";
    }

    public final String definePinQuestion()
    {
        return "\u00bfDesea definir un PIN para acceder a la\u00a0aplicaci\u00f3n Walleto?";
    }

    public final String pinChangeHint()
    {
        return "El PIN puede ser alterado en el men\u00fa 'Definiciones'";
    }

    public final String disablePinLabel()
    {
        return "Desactivar PIN";
    }

    public final String disablePinHint()
    {
        return "Pulse aqu\u00ed para desactivar el PIN";
    }

    public final String enterNewPinPrompt()
    {
        // Ends with a colon like definePinLabel, so it reads as a prompt placed before an input
        // field.
        return "Si desea alterarlo, introduzca el nuevo c\u00f3digo PIN:";
    }

    public final String userLabel()
    {
        return "Utilizador:";
    }

    public final String synchronizeAfterAuthQuestion()
    {
        return "Ya ha se ha conectado para efectuar la autenticaci\u00f3n. \u00bfDesea tambi\u00e9n sincronizar sus tarjetas?";
    }

    public final String settingsScreenLabel()
    {
        // Same text as settingsLabel but a separate literal, so both must be edited together to
        // keep the menu and the screen name matching.
        return "Definiciones";
    }
}
