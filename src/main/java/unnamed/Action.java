/*
 * Base for named actions that carry a type byte and a raw body. Subclasses build instances through
 * create, and createSafely wraps that factory so callers get null instead of an exception.
 */
package unnamed;

public abstract class Action
{
  private String name;
  protected final byte type;
  protected final byte[] body;
  public abstract Action create(String name, byte type, byte[] body);
  
  protected Action(String actionName, byte actionType, byte[] actionBody)
  {
    Constrained.checkNotNull(actionName, "actionName");
    Constrained.checkNotNull(actionBody, "actionBody");
    // The name is lowercased, so names that differ only in case collide as keys in CommManager's
    // action table.
    name = actionName.toLowerCase();
    type = actionType;
    body = actionBody;
  }
  

  public abstract Action parseResponse(Object value);
  

  public final Action createSafely(String name, byte type, byte[] bytes)
  {
    Action action = null;
    try
    {
      action = create(name, type, bytes);
    }
    catch (Exception e) {}
    return action;
  }
  


  public final String getName()
  {
    return name;
  }
  
  public final byte[] getBody() {
    return body;
  }
  
  public final byte getType() {
    return type;
  }
}
