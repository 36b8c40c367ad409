/*
 * Packages one focus-change notification for a carousel as a Runnable, so it runs on whatever
 * thread executes it.
 */
package unnamed;

final class TargetRunner implements Runnable
{
  private boolean hasFocus = false;
  private CardCarousel target = null;
  public TargetRunner( final CardCarousel target, final boolean hasFocus )
  {
    this.target = target;
    this.hasFocus = hasFocus;
  }
  public final void run() { CardCarousel.notifyFocusChanged( target, hasFocus ); }
}
