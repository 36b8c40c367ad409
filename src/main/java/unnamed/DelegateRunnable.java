package unnamed;

/**
 * This runnable delegates the execution to 'CardCarousel.forwardRefresh()'.
 */
final class DelegateRunnable
    implements Runnable
{
    DelegateRunnable(CardCarousel cardCarousel)
    {
        this.target = cardCarousel;
    }

    /**
     * Always passes 0 as the second argument to the static forwardRefresh.
     */
    public final void run()
    {
        // delegates the execution to the 'forwardRefresh' operation
        CardCarousel.forwardRefresh(this.target, 0);
    }

    private CardCarousel target;
}
