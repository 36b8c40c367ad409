/*
 * Singleton that queues actions by name and exchanges them with a server by HTTP POST. login or
 * syncActions encodes a request body through Envelope, then runTask starts a CommTask worker that
 * calls post, polls it until it is done, cancelled or timed out, and rethrows its error on the
 * caller's thread. post sends the bytes, parses the reply into actions, insists on a login reply
 * when required, and hands the actions to HandlerRegistry. The worker registers itself in
 * currentTask, so cancelTask can reach the running request from another thread.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class CommManager extends CommBase
{
  private static Boolean devFlag = null;
  private static Boolean attFlag = null;
  public static final boolean attEnabled;
  
  /**
   * Read once at class load. Only a case-insensitive "true" enables it, and a missing property
   * means false.
   */
  static
  {
    attFlag = null;
    if (attFlag == null) {
      String value = ((MIDlet)MainMidlet.instance).getAppProperty("att");
      if ((value != null) && (value.toLowerCase().equals("true"))) {
        attFlag = new Boolean(true);
      } else {
        attFlag = new Boolean(false);
      }
    }
    attEnabled = attFlag.booleanValue();
  }
  
  /**
   * Caches the "dev" property on the first call, and later calls reuse it. The same
   * case-insensitive "true" rule applies.
   */
  public static boolean isDevMode()
  {
    if (devFlag == null) {
      String value = ((MIDlet)MainMidlet.instance).getAppProperty("dev");
      if ((value != null) && (value.toLowerCase().equals("true"))) {
        devFlag = new Boolean(true);
      } else {
        devFlag = new Boolean(false);
      }
    }
    return devFlag.booleanValue();
  }
  
  /**
   * Both URLs are fixed during class initialisation, so the dev flag is only consulted once for
   * them.
   */
  public static String commUrl = pick(isDevMode(), "http://dev42.app.example/_mobilecomm/comm.xhtml", "http://www.app.example/_mobilecomm/comm.xhtml");
  public static String jadUrl = pick(isDevMode(), "http://dev42.app.example/jar/App.jad", "http://www.app.example/jar/App.jad");
  
  private static String pick(boolean flag, String devUrl, String prodUrl)
  {
    return flag ? devUrl : prodUrl;
  }
  
  /**
   * Pending actions keyed by lowercased name, so adding an action with an existing name replaces
   * the earlier one.
   */
  private Hashtable actions = new Hashtable();
  /**
   * Set by CommTask.start, cleared by CommTask.cancel through setCurrentTask, and read by
   * cancelTask.
   */
  private CommTask currentTask = null;
  private static final CommManager instance = new CommManager();
  
  public static CommManager getInstance()
  {
    return instance;
  }
  
  private CommManager() {}
  
  public final void addAction(Action action)
  {
    // Null is ignored, so a createSafely result can be passed straight in.
    if (action != null) {
      actions.put(action.getName(), action);
    }
  }
  

  // Runs the request on a worker thread and waits for it; errors of the worker are rethrown here.
  private void runTask(EntityId entityId, byte[] requestBody, boolean requireLogin)
  {
    try {
      CommTask task = new CommTask(this, entityId, requestBody, requireLogin);
      task.start();
      


      // First phase polls every 500 ms for up to 120 s. When that expires, the task is cancelled
      // as a timeout, which interrupts the worker.
      long startTicks = new Date().getTime();
      long timeoutLimit = startTicks + 120000L;
      while ((!task.isDone()) && (!task.isCancelled()))
      {
        if (new Date().getTime() > timeoutLimit)
        {
          task.cancel(true);
          break;
        }
        Thread.sleep(500L);
      }
      

      // grace period for the worker to finish after a cancel
      startTicks = new Date().getTime();
      timeoutLimit = startTicks + 15000L;
      

      // bTimedOut is only assigned while the task is still not done, so it stays false when the
      // worker finishes within the 15 s grace period.
      boolean bTimedOut = false;
      while ((!task.isDone()) && (!(bTimedOut = new Date().getTime() > timeoutLimit)))
      {
        Thread.sleep(250L);
      }
      
      Exception e = null;
      
      // If the worker is still running after the grace period, the error comes from its cancel
      // reason; a running task that was never cancelled yields no error. Otherwise the worker's
      // own error, if any, is used.
      if ((bTimedOut) && (!task.isDone()))
      {


        if (task.isCancelled()) {
          e = task.createException();
        }
      }
      else
      {
        e = task.getError();
      }
      
      if (e != null) {
        throw e;
      }
    } catch (Throwable t) {
      // sneakyThrow lets checked exceptions such as IOException or InterruptedException pass
      // through unchanged, although runTask declares none.
      throw sneakyThrow(t);
    }
  }
  
  /**
   * Probes an external host to tell a missing network apart from a server failure. If the probe
   * fails, its SyncException replaces the exception post was about to rethrow.
   */
  private static void checkInternet()
  {
    try
    {
      HttpConnection connection = (HttpConnection)Connector.open("http://www.google.com");
      connection.getResponseCode();
    }
    catch (ConnectionNotFoundException e)
    {
      throw new SyncException("could not connect to the internet due to an ConnectionNotFoundException");
    }
    catch (IOException e)
    {
      throw new SyncException("could not connect to the internet due to an IOException");
    }
  }
  
  /**
   * Does nothing when no task is registered. The flag decides whether the task later reports a
   * timeout or a cancellation.
   */
  public final void cancelTask(boolean bTimedOut)
  {
    CommTask task = currentTask;
    if (task != null) {
      task.cancel(bTimedOut);
    }
  }
  
  /**
   * Sends only the login action with no entity id, and requires a LoginAction in the reply.
   */
  public final void login(LoginAction loginAction) throws IOException
  {
    Constrained.checkNotNull(loginAction, "loginAction");
    byte[] requestBody = null;
    try {
      requestBody = Envelope.encodeSingleAction(loginAction);
    }
    catch (IOException e) {
      throw e;
    }
    runTask(null, requestBody, true);
  }
  
  /**
   * Queues an update action from UpdateAppAction first, then sends every pending action with the
   * user's id, token and password. A null token or password is sent as an empty string.
   */
  public final void syncActions() throws IOException
  {
    addAction(UpdateAppAction.buildUpdate());
    
    UserSession currentUser = EntityStore.getSingleton().getUser();
    if (currentUser == null) {
      throw new IllegalStateException("currentUser must not be null");
    }
    Constrained.checkNotNull(currentUser.getId(), "currentUser.getId()");
    String tokenForUser = currentUser.getTokenForUser();
    if (tokenForUser == null) {
      tokenForUser = "";
    }
    String password = currentUser.getInternalPassword();
    if (password == null) {
      password = "";
    }
    byte[] requestBody = null;
    try {
      EntityId entityId = currentUser.getId();
      Action[] pendingActions = collectActions(actions, actions.elements());
      requestBody = Envelope.encode(entityId, tokenForUser, password, pendingActions);
      // The queue is replaced only after encoding succeeds, so on an encoding error the pending
      // actions stay queued for the next attempt.
      actions = new Hashtable();
    } catch (IOException e) {
      throw e;
    }
    runTask(currentUser.getId(), requestBody, false);
  }
  
  private static Action[] collectActions(Hashtable hashtable, Enumeration en)
  {
    // The array is sized from the table, so the enumeration must come from the same, unchanged
    // table.
    Action[] actions = new Action[hashtable.size()];
    int i = 0;
    while (en.hasMoreElements())
    {
      actions[i++] = (Action)en.nextElement();
    }
    return actions;
  }
  

  static void setCurrentTask(CommManager m, CommTask t)
  {
    m.currentTask = t;
  }
  

  /**
   * Runs on the worker thread. The body is written before the response is read; a 400 becomes a
   * RuntimeException, and any other non-200 code becomes a ConnectionNotFoundException, so it goes
   * through the network check below.
   */
  static void post(CommManager m, EntityId entityId, byte[] requestBody, boolean requireLogin) throws Exception
  {
    DataInputStream insIn = null;
    OutputStream connOut = null;
    HttpConnection connection = null;
    try {
      connection = (HttpConnection)Connector.open(commUrl);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      connOut = connection.openOutputStream();
      connOut.write(requestBody);
      

      insIn = connection.openDataInputStream();
      int code = connection.getResponseCode();
      if (code != 200)
      {
        if (code == 400) {
          throw new RuntimeException("an unexpected error occurred in the server");
        }
        throw new ConnectionNotFoundException("this is not actually a ConnectionNotFoundException, but we got an error from server call: " + code);
      }
      
      Envelope envelope = new Envelope(ScreenLayout.readAllBytes(insIn, 4096));
      
      Action[] returnedAll = envelope.getAllActions();
      
      // For a login request, a null reply or one without a LoginAction raises LoginException with
      // code 3.
      if (requireLogin)
      {
        boolean found = false;
        if (returnedAll != null)
        {
          Action[] serverActions = returnedAll;
          for (int i = 0; i < serverActions.length; i++)
          {
            Action returned = serverActions[i];
            if ((returned != null) && ((returned instanceof LoginAction)))
            {
              found = true;
              break;
            }
          }
        }
        if (!found) {
          throw new LoginException((byte)3);
        }
      }
      HandlerRegistry.getInstance();
      // Returned actions are dispatched together with the request's entity id, which is null for
      // login.
      HandlerRegistry.dispatch(returnedAll, new ValueHolder(entityId));
    } catch (ConnectionNotFoundException e) {
      checkInternet();
      throw e;
    } catch (IOException e) {
      checkInternet();
      throw e;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (insIn != null) {
          insIn.close();
        }
        if (connOut != null) {
          connOut.close();
        }
        if (connection != null) {
          connection.close();
        }
        System.out.println("connection ended");
      }
      catch (IOException e) {}
    }
  }
  
  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
