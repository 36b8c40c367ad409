/*
 * Worker that performs one CommManager.post on its own thread and records the outcome in volatile
 * fields that the waiting thread polls. start registers the task with its manager before the
 * thread runs. cancel records the reason, interrupts the thread and unregisters the task. run sets
 * done on every path.
 */
package unnamed;

final class CommTask implements Runnable
{
  private final EntityId entityId;
  private final byte[] requestBody;
  private final boolean requireLogin;
  private CommManager owner;
  private Thread thread; private volatile Exception error;
  private volatile boolean done;
  
  public final boolean isCancelled()
  {
    return cancelled;
  }
  
  public final boolean isDone()
  {
    return done;
  }
  
  public final Exception getError()
  {
    return error;
  }
  
  public CommTask(CommManager owner, EntityId entityId, byte[] requestBody, boolean requireLogin)
  {
    this.owner = owner;
    done = false;
    cancelled = false;
    error = null;
    // Defaults to timeout, so createException reports a timeout unless cancel says otherwise.
    timedOut = true;
    this.entityId = entityId;
    this.requestBody = requestBody;
    this.requireLogin = requireLogin;
  }
  
  public final void start()
  {
    CommManager.setCurrentTask(owner, this);
    thread = new Thread(this);
    thread.start();
  }
  
  private volatile boolean cancelled;
  private boolean timedOut;
  public final void cancel(boolean timedOut) {
    this.timedOut = timedOut;
    cancelled = true;
    if (thread != null)
    {
      thread.interrupt();
    }
    CommManager.setCurrentTask(owner, null);
  }
  
  public final void run()
  {
    try {
      CommManager.post(owner, entityId, requestBody, requireLogin);
    }
    catch (InterruptedException e) {
      // An interrupt during post counts as a cancellation, and the recorded reason picks the
      // exception type.
      cancelled = true;
      error = createException();
    } catch (Exception e) {
      error = e;
    } finally {
      done = true;
    }
  }
  
  public final Exception createException() {
    return timedOut ? new AppRuntimeException() : new CancelledException();
  }
}
