package unnamed;

final class TargetRunner implements Runnable
{
  private boolean flag = false;
  private CardCarousel target = null;
  public TargetRunner( final CardCarousel target, final boolean flag )
  {
    this.target = target;
    this.flag   = flag;
  }
  public final void run() { CardCarousel.notifyFocusChanged( target, flag ); }
}
