package oracle.eclipse.tools.rest.runtime.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for implementing the runtime.
 */
public final class RuntimeUtil {
  
  /**
   * Hidden constructor.
   */
  private RuntimeUtil() {}
  
  
  /**
   * Suppress (ignore) exceptions thrown by specified executable's "throwableRun".
   * 
   * @see #logIgnoredException(Logger, Throwable)
   */
  public static void executeAndIgnoreException(
    final ThrowableRunnable runnable) {
    if (runnable != null) {
      try {
        // Only Exception and its subclasses are swallowed, and nothing is logged. Errors still
        // propagate.
        runnable.throwableRun();
      }
      catch (final Exception e) {
        // ignore
      }
    }
  }
  
  
  /**
   * Log an ignored exception.
   * 
   * @param logger
   * logger
   * @param throwable
   * ignored exception
   */
  public static void logIgnoredException(
    final Logger logger,
    final Throwable throwable) {
    // Nothing is logged when either argument is null or INFO is disabled.
    if ((logger != null) && (throwable != null) && logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, "A handled exception with no side effects was thrown.", throwable);
    }
  }
  
  
  /**
   * Read the specified {@link InputStream} and return as byte array.
   * 
   * @param in
   * input stream
   * @param needToCloseStream
   * if true, close the input stream after completing reading; otherwise, leave the stream open.
   * @return Bytes contain by the input stream. Return null if "in" is null; Return empty byte array if "in" is empty.
   */
  public static byte[] read(
    final InputStream in,
    final boolean needToCloseStream)
    throws IOException {
    if (in != null) {
      // The stream is read in 1024-byte chunks until read returns -1. A read that returns 0 simply
      // loops again.
      final ByteArrayOutputStream buf = new ByteArrayOutputStream();
      final byte[] bytes = new byte[1024];
      try {
        int count = in.read(bytes);
        while (count != -1) {
          buf.write(bytes, 0, count);
          count = in.read(bytes);
        }
      }
      finally {
        // The stream is closed even when a read throws. If close also throws, its exception
        // replaces the one from read.
        if (needToCloseStream) {
          in.close();
        }
      }
      return buf.toByteArray();
    }
    else {
      return null;
    }
  }
  
}
