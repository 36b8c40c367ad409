package unnamed;

/**
 * Base type of CommManager; it adds nothing of its own.
 */
public abstract class CommBase {
}
