package unnamed;

/**
 * Indexes all of the current user's cards on its own thread.
 */
final class CardPreloadThread extends Thread {

	/** Card index into which the cards' data is loaded */
	private CardIndex loader;

	/** Currently logged-on user */
	private final UserSession user;

	/** Creates the thread for the given index and user. */
	public CardPreloadThread(final CardIndex loader,
						 	 final UserSession user)
	{
		this.loader = loader;
		this.user = user;
	}

	/**
	 * Run process loads all the current user's cards into the index
	 */
	public final void run() {
		try {
			Card [] cards = null;
			// No user, no card array or an empty array all end the thread without doing anything.
			if (this.user != null) {
				cards = this.user.getCards();
			}
			if (cards == null)
				return;

			int max = cards.length;
			if (max <= 0) {
				return;
			}

			Card curCard = null;
			for (int i=0; i<max; ++i) {
				curCard = cards[i];
				if (curCard != null) {
					CardIndex.indexAllFields(this.loader, curCard);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
