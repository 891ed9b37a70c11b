package LanveZo;

/**
 * Decides whether a failed call on a context is retried after the context has been reopened.
 */
public interface RecoveryStrategy {
    boolean shouldRecover(Exception error, ParentContext context);
}
