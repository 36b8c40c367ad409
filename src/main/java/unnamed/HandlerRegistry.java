package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of {@code Action} handlers, keyed by the lower-cased action name.
 */
public final class HandlerRegistry {
  /**
   * The singleton instance of the {@code HandlerRegistry}.
   */
  private static HandlerRegistry instance = new HandlerRegistry();

  /**
   * Returns the singleton instance of the registry.
   *
   * @return the {@code HandlerRegistry} instance to use.
   */
  public static HandlerRegistry getInstance() {
    // The static field is set when the class loads and has no setter, so this check only fails if
    // that initialiser has not run.
    if (instance == null) {
      throw new IllegalStateException(
          "you may only call getSingleton() after setSingleton() was called once.");
    }
    return instance;
  }

  /**
   * Mapping of lower-cased names to handler objects.
   */
  private Hashtable handlers = new Hashtable();

  /**
   * Creates a new, empty {@code HandlerRegistry}.
   */
  protected HandlerRegistry() {
    super();
  }

  /**
   * Looks up the registered {@code Action} by its name and lets it create a
   * new action from the specified parameters.
   *
   * @param actionName the name of the action to look up or {@code null}.
   * @param type the type of the action, passed on to the registered action.
   * @param parameterBytes the parameters to the action.
   * @return the action; or {@code null} if no such action exists, it could not
   *         be created or has another class than the registered one.
   */
  public final Action lookup(String actionName,
                             byte type,
                             byte[] parameterBytes) {
    if (actionName == null) {
      return null;
    }

    // Keys are stored lower-cased by register, so lookups ignore case. For example, "Login" and
    // "LOGIN" find the same handler.
    String lower = actionName.toLowerCase();
    Action action = (Action) this.handlers.get(lower);
    if (action == null) {
      return null;
    }

    // The registered handler works as a prototype. It builds a new action and is never returned
    // itself.
    Action createdAction = action.createSafely(lower,
        type,
        parameterBytes);
    if (createdAction == null) {
      return null;
    }

    // The exact class must match; a subclass instance is rejected as well.
    if (createdAction.getClass() != action.getClass()) {
      return null;
    }

    return createdAction;
  }

  /**
   * Passes a received response to each of the specified {@code Action}s by
   * calling {@code Action#parseResponse}.
   *
   * @param results  the handlers to dispatch the response to; may be
   *                 {@code null}.
   * @param response the response from the server to dispatch or {@code null}.
   * @return an array of {@code Action}s; never {@code null}.
   */
  public static Action[] dispatch(Action[] results, Object response) {
    if (results == null) {
      return new Action[0];
    }
    // Only entries of this vector are returned, and the loop below adds none.
    Vector followUps = new Vector();
    for (int i = 0, count = results.length; i < count; i++) {
      Action action = results[i];
      // Null slots are skipped, so a sparse array is accepted.
      if (action == null) {
        continue;
      }
      action.parseResponse(response);
    }

    Action[] returnArray = new Action[followUps.size()];
    for (int i = 0, count = returnArray.length; i < count; i++) {
      returnArray[i] = (Action) followUps.elementAt(i);
    }
    return returnArray;
  }

  /**
   * Registers the specified {@code Action} so that it can be found by
   * looking it up via its name.
   *
   * @param action the {@code Action} to register; may be {@code null}.
   * @see #lookup
   */
  public final void register(Action action) {
    // Handlers without a name are silently ignored, because they could never be looked up.
    if (action == null || action.getName() == null) {
      return;
    }
    // A second handler with the same lower-cased name replaces the first.
    this.handlers.put(action.getName().toLowerCase(), action);
  }
}
