package unnamed;

/**
 * This runnable delegates the execution to 'CardCarousel.loadImagesUnbounded()'.
 */
final class DelegateRunnable
    implements Runnable
{
    DelegateRunnable(CardCarousel cardCarousel)
    {
        this.target = cardCarousel;
    }

    /**
     * Always passes 0 as the second argument to the static loadImagesUnbounded.
     */
    public final void run()
    {
        // delegates the execution to the 'loadImagesUnbounded' operation
        CardCarousel.loadImagesUnbounded(this.target, 0);
    }

    private CardCarousel target;
}
