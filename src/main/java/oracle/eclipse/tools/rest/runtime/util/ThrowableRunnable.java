package oracle.eclipse.tools.rest.runtime.util;

/**
 * A runnable whose run may throw an exception.
 * 
 * @see RuntimeUtil#executeAndIgnoreException(ThrowableRunnable)
 */
@FunctionalInterface
public interface ThrowableRunnable {
  
  /**
   * Run.
   */
  public void throwableRun()
    throws Exception;
  
}
