/*
 * Supplies the Portuguese texts of the user interface, one public final accessor per text, each
 * returning a fixed string literal. No method takes arguments or reads state, so every call
 * returns the same text. A few texts hold #0 and #1 markers in the same style as the templates
 * passed to StringTemplate.format in Constrained, so a caller can fill them with values. Several
 * accessors return identical literals, and the help texts quote menu labels by name. Each copy is
 * a separate literal, so editing one leaves the others unchanged.
 */
package unnamed;

/**
 * Portuguese texts of the user interface.
 */
public final class PortugueseStrings
    extends TextResources
{

    public final String okLabel()
    {
        return "OK";
    }

	/**
	 * Pairs with noLabel for yes/no choices; both are the only answers offered here, with OK and
	 * Cancel separate.
	 */
	public final String yesLabel()
	{
		return "Sim";
	}

	public final String continueLabel()
	{
		return "Continuar";
	}
    
	public final String noLabel()
	{
		return "Não";
	}
	
	public final String backLabel()
	{
		return "Voltar";
	}
    
	public final String cancelLabel()
	{
		return "Cancelar";
	}

	/**
	 * The label stays in its source form, since the literal is the same word used in other
	 * languages.
	 */
	public final String emailLabel()
	{
		return "Email";
	}
	public final String passwordLabel()
	{
		return "Palavra passe";
	}
    
	public final String clearLabel()
	{
		return "Limpar";
	}

	public final String quitLabel()
	{
		return "Sair";
	}
    
	/**
	 * Returns the same literal as enterLabel; the two are independent, so changing the login
	 * button text does not change the PIN entry button text.
	 */
	public final String loginLabel()
	{
		return "Entrar";
	}
    
	public final String versionLabel()
	{
		return "Versão";
	}
    
    public final String pleaseWaitText()
    {
		return "Aguarde por favor";
    }
    
    public final String successLabel()
    {
		return "Sucesso";
    }

	public final String selectLabel()
	{
		return "Seleccionar";
	}
    
	public final String saveLabel()
	{
		return "Guardar";
	}

	/**
	 * Ends with an ellipsis, as searchingCardsMessage does.
	 */
	public final String noCardsFoundMessage()
	{
		return "Nenhum cartão encontrado...";
	}

	public final String searchingCardsMessage()
	{
		return "A procurar cartões...";
	}
    
	public final String cardDetailsTitle()
	{
		return "Detalhes cartão";
	}
    
	public final String synchronizeCardsLabel()
	{
		return "Sincronizar cartões";
	}
    
	public final String aboutTitle()
	{
		return "Sobre Walletix";
	}
    
	public final String changeUserLabel()
	{
		return "Mudar de utilizador";
	}
    
	public final String extraInfoLabel()
	{
		return "Info extra";
	}

    
	public final String selectLanguageTitle()
	{
        return "Seleccionar idioma";
	}

	public final String changeLanguageDialogLabel()
	{
        // Differs from changeLanguageLabel only by the trailing "...", so the two can be told
        // apart when both appear.
        return "Mudar de idioma...";
    }

	public final String changeLanguageLabel()
	{
        return "Mudar de idioma";
    }

	public final String viewTextListLabel()
	{
        return "Ver em lista";
    }

	public final String viewThumbnailsLabel()
	{
        return "Ver miniaturas";
    }

	public final String textListLabel()
	{
        // Lowercase, unlike the capitalised viewTextListLabel and viewThumbnailsLabel above, so it
        // reads as a word inside a longer phrase rather than a menu entry.
        return "lista";
    }

	public final String thumbnailsLabel()
	{
        // Lowercase like textListLabel; the pair names the two view modes without the verb.
        return "miniaturas";
    }

    public final String dataChargesWarning()
    {
        return "Este serviço utiliza dados sendo o utilizador responsável por quaisquer custos de transferência de dados. Para gerir as suas cobranças de dados a Telcora recomenda que sobrescreva um plano de dados mensal. Para adicionar um plano de dados, por favor autentique-se em telcora.example/mywireless ou contacte o Serviço ao Cliente através do número 555 or 1-800-555-0100.";
    }

    public final String changeUserHint()
    {
        // Same wording pattern as loginHint, resetPinHint and disablePinHint: "Clique aqui para"
        // followed by the action.
        return "Clique aqui para mudar de utilizador";
    }

    public final String changeUserConfirmation()
    {
        return "Se quiser regressar a esta conta terá de sincronizar de novo os seus cartões com o servidor. Tem a certeza que deseja mesmo mudar de utilizador?";
    }

    public final String madeByNotice()
    {
        return "Feito por: Walletix";
    }

    public final String copyrightNotice()
    {
        return "©2010 Todos os Direitos Reservados.";
    }

    public final String trademarkNotice()
    {
        return "Os logótipos e imagens são propriedade das respectivas marcas.";
    }

    public final String installedVersionMessage()
    {
        // #0 is the only marker; filled through a StringTemplate.format style call with the
        // installed version as argument 0. A Version with major 2 and minor 1 renders through its
        // toString as "2.1", giving "...telemóvel é: 2.1.".
        return "A versão instalada neste telemóvel é: #0.";
    }

    public final String newerVersionAvailableMessage()
    {
        // Holds two markers. #1 sits between the first sentence and the question with a single
        // space on each side, so an empty #1 leaves a double space. For example, #0 = "2.1" and #1
        // = "" give "...aplicação: 2.1.  Deseja...". A non-empty #1 must carry its own closing
        // punctuation.
        return "Está disponível uma versão mais recente desta aplicação: #0. #1 Deseja instalar a versão mais recente neste momento?";
    }

    public final String installFailedMessage()
    {
        // Points the user to other update routes after an install attempt fails; it carries no
        // marker, so no detail of the failure is shown.
        return "Não foi possível actualizar a aplicação. Por favor recorra a um dos outros métodos de actualização a partir de www.walletix.example";
    }

    public final String changeUserTitle()
    {
        return "Mudar utilizador";
    }

    public final String selectUserLabel()
    {
        return "Definir utilizador";
    }

    public final String enterCredentialsMessage()
    {
        // Asks for the same two values named by emailLabel and passwordLabel.
        return "Por favor introduza o email e palavra passe com que se registou em www.walletix.example";
    }

    public final String loginHint()
    {
        // Identical to clickToEnterHint in the PIN section; the literals are kept apart.
        return "Clique aqui para entrar";
    }

    public final String attemptsExceededMessage()
    {
        return "Excedeu o número limite de tentativas de introdução de palavra passe. Por motivos de segurança a sua conta foi bloqueada por breves minutos.";
    }

    public final String serverErrorMessage()
    {
        // Its last sentence is repeated word for word by contactSupportMessage. Editing the
        // wording in one place does not update the other.
        return "Um erro inesperado ocorreu no servidor ao tentar verificar o seu nome de utilizador e palavra passe. Por favor tente novamente dentro de alguns instantes. Se este erro se mantiver, por favor contacte a equipa do Walletix através de www.walletix.example.";
    }

    public final String wrongCredentialsMessage()
    {
        return "A combinação utilizador/palavra passe que inseriu está errada. Por favor tente de novo.";
    }

    public final String verifyingIdentityMessage()
    {
        return "A verificar a sua identidade...";
    }

    public final String synchronizingCardsMessage()
    {
        return "A sincronizar os seus cartões...";
    }

    public final String identityVerifiedAndSyncedMessage()
    {
        // Combines identityVerifiedMessage and cardsSyncedMessage into one sentence, for when both
        // steps succeed in the same run.
        return "Identidade verificada e cartões sincronizados com sucesso!";
    }

    public final String identityVerifiedMessage()
    {
        return "Identidade verificada com sucesso!";
    }

    public final String cardsSyncedMessage()
    {
        return "Cartões sincronizados com sucesso!";
    }

    public final String noInternetMessage()
    {
        // Speaks of Java applications explicitly, as the reason access may fail is the phone's
        // setup for such applications.
        return "Não foi possível aceder à Internet. O seu telemóvel poderá não estar correctamente configurado para aceder à Internet a partir de aplicações java. Por favor contacte a sua operadora, que normalmente possui métodos automáticos para efectuar esta configuração.";
    }

    public final String noServerConnectionMessage()
    {
        return "Não foi possível estabelecer uma ligação ao servidor. Por favor tente novamente dentro de alguns instantes.";
    }

    public final String contactSupportMessage()
    {
        // Standalone copy of the closing sentence of serverErrorMessage, for appending after other
        // error texts.
        return "Se este erro se mantiver, por favor contacte a equipa do Walletix através de www.walletix.example.";
    }

    public final String storageFullMessage()
    {
        // Warns that some cards may be only partly synchronised when storage runs out, so it does
        // not claim the operation failed outright.
        return "Atingiu o limite de armazenamento do seu telemóvel. Alguns cartões podem não ter sido sincronizados correctamente.";
    }

    public final String dataFormatErrorMessage()
    {
        return "Verificou-se uma inconsistência no formato dos dados a serem transferidos.";
    }

    public final String unexpectedOperationErrorMessage()
    {
        return "Um erro inesperado ocorreu durante a operação.";
    }

    public final String allowInternetMessage()
    {
        // Tells the user a restart may be needed before the permission question is asked again.
        return "Não foi possível efectuar esta operação. Precisa de autorizar a operação de ligação à Internet. Em alguns telemóveis é necessário reiniciar a aplicação para que a pergunta lhe seja posta novamente.";
    }

    public final String newerVersionMayFixMessage()
    {
        // Phrased as a yes/no question, like newerVersionAvailableMessage.
        return "Existe a possibilidade de o problema que está a obter já ter sido resolvido numa versão mais recente. Quer tentar instalar uma nova versão?";
    }

    public final String connectionErrorMessage()
    {
        return "Ocorreu um erro na ligação à Internet. Por favor tente novamente dentro de alguns instantes.";
    }


    //  translations related to the card details screen

    public final String viewCardTitle()
    {
        // First of the card details texts.
        return "Visualizar Cartão";
    }

    public final String cardNumberLabel()
    {
        return "Número do Cartão";
    }

    public final String cardNameLabel()
    {
        return "Nome do Cartão";
    }

    public final String companyNameLabel()
    {
        return "Empresa";
    }

    public final String cardExtraInfoTitle()
    {
        return "Informações Extra do Cartão";
    }

    public final String expirationLabel()
    {
        // Short form; expirationDateLabel returns the longer "Data de validade" for the same idea.
        return "Validade";
    }

    public final String noExtraInfoMessage()
    {
        return "Este cartão não possui mais informação extra";
    }

    public final String fullscreenBarcodeLabel()
    {
        // The parenthesis marks the full screen variant, as against the barcode shown inside the
        // details screen.
        return "Código de barras (ecrã inteiro)";
    }


    //  translations related to the barcode viewer

    public final String barcodeViewLabel()
    {
        return "Ver código de barras";
    }

    public final String smallScreenBarcodeWarning()
    {
        // Shown as a warning only; the text does not refuse to show the barcode.
        return "O ecrã do seu dispositivo é menor do que tamanho médio e por isso não garantimos que seja lido correctamente";
    }

    public final String invalidBarcodeNumberMessage()
    {
        // The examples in parentheses list wrong length, invalid character and swapped character
        // as causes.
        return "Não é possível mostrar o código de barras porque o número é inválido (ex: número de caracteres errado, caracter inválido ou trocado)";
    }

    public final String clickToViewLabel()
    {
        return "Clique para ver";
    }

    public final String addToFavoritesLabel()
    {
        // Pairs with removeFromFavoritesLabel; the two read as a toggle for the same card.
        return "Adicionar aos favoritos";
    }

    public final String removeFromFavoritesLabel()
    {
        return "Remover dos favoritos";
    }

    public final String messagesLabel()
    {
        // Same literal as messagesHeading; the two accessors can change independently.
        return "Mensagens";
    }

    public final String messagesViewLabel()
    {
        return "Ver mensagens";
    }

    public final String discountsLabel()
    {
        return "Descontos";
    }

    public final String messagesHeading()
    {
        return "Mensagens";
    }

    public final String showMessageLabel()
    {
        return "Ver mensagem";
    }

    public final String showAllDiscountsHint()
    {
        // Same "Clique aqui para" pattern as the other hints; pairs with showAllDiscountsLabel.
        return "Clique aqui para ver todos os Descontos";
    }

    public final String showAllDiscountsLabel()
    {
        return "Ver todos os Descontos";
    }

    public final String showAllMessagesHint()
    {
        return "Clique aqui para ver todas as Mensagens";
    }

    public final String showAllMessagesLabel()
    {
        return "Ver todas as Mensagens";
    }

    public final String expirationDateLabel()
    {
        return "Data de validade";
    }

    public final String sentDateLabel()
    {
        // Date label for messages, beside expirationDateLabel for discounts.
        return "Data de envio";
    }


    //  translations related to the help screens

    public final String helpLabel()
    {
        // First of the help screen texts; each topic has a title accessor followed by a text
        // accessor.
        return "Ajuda";
    }

    public final String introductionTitle()
    {
        return "Introdução";
    }

    public final String introductionText()
    {
        return "Walletix é o serviço que lhe permite virtualizar todos os seus cartões de fidelização, e aceder aos mesmos através do seu telemóvel, em qualquer lugar e sem ter de levar todos os cartões de plástico consigo. Pode saber mais sobre o serviço, e ainda gerir os seus cartões em www.walletix.example.";
    }

    public final String synchronizationTitle()
    {
        return "Sincronização";
    }

    public final String synchronizationText()
    {
        return "O primeiro passo para usar esta aplicação é descarregar os seus cartões do Walletix para o seu telemóvel. Tem de fazer isto da primeira vez que abre a aplicação, e é por isso que teve de inserir o seu email e palavra passe para o Walletix. Os seus cartões serão guardados no seu telemóvel, mas poderá sincronizar novamente para obter cartões novos/alterados a partir do website, assim como novas mensagens e descontos enviados para o seu cartão.";
    }

    public final String mainScreenTitle()
    {
        return "Ecrã principal";
    }

    public final String mainScreenText()
    {
        // Names the view change the same way viewTextListLabel does ("modo lista"), so the help
        // and menu read alike.
        return "Depois da primeira utilização, a aplicação abrirá sempre neste ecrã, mostrando os cartões favoritos (primeiros da lista). Pode usar este ecrã para ver todos os seus cartões. Para encontrar rapidamente um cartão, recomendamos que use a pesquisa: basta começar a escrever a partir de qualquer lado deste ecrã, e os seus cartões serão logo filtrados. Pode ainda usar os botões de esquerda e direita para circular pelos cartões. Pode também alterar a vista dos cartões para modo lista carregando duas vezes na tecla *. Pode usar a tecla de selecção ou o menu Detalhes para ver o número e mais informação sobre o cartão seleccionado.";
    }

    public final String detailsScreenTitle()
    {
        return "Ecrã de detalhes";
    }

    public final String detailsScreenText()
    {
        // Lists the details one by one; the text itself notes that some cards hold more
        // information than others.
        return "Este ecrã mostra mais informações sobre o cartão seleccionado. Ex: número, descontos e mensagens (caso existam para o cartão seleccionado), imagem de código de barras (se definido no servidor), data de validade (se se aplicar), nome do cartão. Outras informações como nome da empresa, telefones, moradas, emails, etc. podem ser acedidas pelo menu Extra Info deste ecrã. Alguns cartões podem disponibilizar mais informação que outros. Pode ainda adicionar/remover o cartão seleccionado dos favoritos.";
    }

    public final String mainMenuTitle()
    {
        return "Menu principal";
    }

    public final String mainMenuText()
    {
        // The whole menu help is one literal, with " | " between entries, so it shows as a single
        // paragraph. It quotes "Ver em lista" and "Definições", the same words as
        // viewTextListLabel and settingsLabel. Renaming either label leaves this text naming the
        // old one.
        return "O menu principal (disponível a partir do ecrã principal) oferece funcionalidades extra: Detalhes do Cartão - descrita acima | Adicionar/remover dos favoritos - adiciona/remove o cartão dos seus favoritos | Ver em lista - muda a vista dos cartões para o modo lista | Sincronização - descrita acima | Mudar idioma - muda o idioma para menus, nomes de campos, etc. (apesar de ser possível, nomes de marcas e programas não costumam ser traduzidos, pois frequentemente são dependentes de um país) | Mudar utilizador - sincroniza com outra conta (para voltar à conta actual terá de re-sincronizar) | Definições - descrita abaixo  | Sobre Walletix | Ajuda - esta página | Sair - fecha a aplicação.";
    }

    public final String settingsLabel()
    {
        // Same literal as settingsScreenLabel; the two are independent.
        return "Definições";
    }

    public final String settingsText()
    {
        // Describes the three states the settings screen handles: no PIN yet, change PIN, disable
        // PIN.
        return "Este ecrã permite definir, desactivar ou alterar o código PIN de acesso à aplicação. Caso não tenha código PIN definido, pode definir o seu aqui. Se já tiver um código PIN, este ecrã permite-lhe desactivá-lo ou alterá-lo por um novo.";
    }

    public final String messagesScreenTitle()
    {
        return "Ecrã de mensagens e descontos";
    }

    public final String messagesScreenText()
    {
        // Describes the asterisk that marks unread messages.
        return "Este ecrã mostra as mensagens e descontos disponíveis para o cartão seleccionado, caso existam. São listadas até um máximo de três descontos e três mensagens, mostrando somente o início de cada uma, que poderá abrir para ver por completo. As mensagens por ler estão assinaladas com um asterisco (*).";
    }

    public final String thankYouMessage()
    {
        return "Obrigado por usar o nosso serviço!";
    }

    public final String teamSignature()
    {
        // Closing signature, shown after thankYouMessage.
        return "A equipa do Walletix";
    }
    


    //  translations related to the PIN screens

    public final String enterPinCodeTitle()
    {
        // First of the PIN screen texts.
        return "Introduza código PIN";
    }

    public final String pinLabel()
    {
        return "PIN";
    }

    public final String resetPinHint()
    {
        // Uses the word "reset" untranslated, as resetPinLabel does.
        return "Clique aqui para fazer reset ao PIN";
    }

    public final String resetPinLabel()
    {
        return "Reset PIN";
    }

    public final String enterPinLabel()
    {
        return "Introduza PIN";
    }

    public final String definePinLabel()
    {
        // Ends with a colon, as antiAttackLabel, pinIsLabel and userLabel do, so the value shown
        // after it follows the colon.
        return "Definição do código PIN:";
    }

    public final String wrongPinMessage()
    {
        return "PIN errado";
    }

    public final String antiAttackLabel()
    {
        return "Protecção anti-ataque:";
    }

    public final String waitBeforeRetryText()
    {
        // A fragment with no marker and no leading or trailing space. If shown with a count and
        // secondsToRetryText, for example "tem de esperar" + " 30 " + "segundos para tentar outro
        // PIN", the caller must add the spaces and the number.
        return "tem de esperar";
    }

    public final String secondsToRetryText()
    {
        // Fragment that completes waitBeforeRetryText; it also begins and ends without a space.
        return "segundos para tentar outro PIN";
    }

    public final String pinDigitsOnlyMessage()
    {
        return "PIN tem de ser composto por números";
    }

    public final String pinLengthMessage()
    {
        // The digit count 4 is written into the literal, not passed in, so it does not follow any
        // length used when checking the PIN.
        return "PIN tem de ter 4 digitos";
    }

    public final String pinDefinedMessage()
    {
        return "PIN definido com sucesso!";
    }

    public final String pinIsLabel()
    {
        return "O PIN é:";
    }

    public final String clickToEnterHint()
    {
        // Same literal as loginHint; kept separate so the PIN screen hint can change alone.
        return "Clique aqui para entrar";
    }

    public final String enterLabel()
    {
        // Same literal as loginLabel.
        return "Entrar";
    }

    public final String pinDisabledMessage()
    {
        return "PIN desactivado!";
    }

    public final String definePinQuestion()
    {
        return "Deseja definir um PIN para aceder à aplicação Walletix?";
    }

    public final String pinChangeHint()
    {
        // Quotes the menu name 'Definições', matching settingsLabel and settingsScreenLabel; a
        // change to those labels is not reflected here.
        return "O PIN pode ser alterado no menu 'Definições'";
    }

    public final String disablePinLabel()
    {
        return "Desactivar PIN";
    }

    public final String disablePinHint()
    {
        return "Clique aqui para desactivar o PIN";
    }

    public final String enterNewPinPrompt()
    {
        // Ends with a colon, with the new PIN entered after it.
        return "Se desejar alterar, introduza o novo código PIN:";
    }

    public final String userLabel()
    {
        return "Utilizador:";
    }

    public final String synchronizeAfterAuthQuestion()
    {
        // Shown after authentication succeeds, asking whether to also synchronise in the same
        // connection.
        return "Já estabeleceu uma ligação para efectuar a autenticação. Deseja também sincronizar os seus cartões?";
    }

    public final String settingsScreenLabel()
    {
        // Same literal as settingsLabel.
        return "Definições";
    }


}
