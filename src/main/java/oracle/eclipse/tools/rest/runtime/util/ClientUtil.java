package oracle.eclipse.tools.rest.runtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import oracle.eclipse.tools.rest.runtime.client.ResponseObject;

/**
 * Utility methods for clients.
 */
public final class ClientUtil {
  
  /**
   * Hidden constructor.
   */
  private ClientUtil() {}
  
  
  // public utilities
  
  /**
   * Helper method that service implementations can call to get a log-able and marshall-able representation of a
   * response's "raw entity".
   * 
   * @param responseObject response object
   * @return null if the response object is null or its raw entity is neither a byte array nor an input stream;
   * otherwise, the base-64 encoded string of the raw entity's bytes.
   */
  public static String asBase64String(
    final ResponseObject responseObject)
    throws IOException {
    if (responseObject != null) {
      final Object rawEntity = responseObject.getRawEntity();
      final byte[] bytes;
      // A byte array entity is encoded as it is. An input stream is read to its end and then
      // closed, so it cannot be read again afterwards.
      if (rawEntity instanceof byte[]) {
        bytes = (byte[])rawEntity;
      }
      else {
        bytes = rawEntity instanceof InputStream ? RuntimeUtil.read((InputStream)rawEntity, true) : null;
      }
      // An empty entity encodes to "", not null. Null means there is no response, or the entity is
      // neither a byte array nor a stream.
      if (bytes != null) {
        return Base64.getEncoder().encodeToString(bytes);
      }
    }
    return null;
  }
  
}
