package oracle.eclipse.tools.rest.runtime.util;

import java.net.URI;

import oracle.eclipse.tools.rest.runtime.address.AddressUtil;

/**
 * Utility methods on MAF connection URI.
 */
public final class ConnectionURIUtil {
  
  /**
   * MAF connection URI scheme.
   */
  public static final String MAF_CONNECTION_URI_SCHEME = "connection";
  
  
  /**
   * MAF connection URI prefix.
   */
  private static final String MAF_CONNECTION_URI_PREFIX =
    new StringBuilder(MAF_CONNECTION_URI_SCHEME).append("://").toString();
  
  
  /**
   * Hidden constructor.
   */
  private ConnectionURIUtil() {}
  
  
  // transformation
  
  /**
   * From the specified MAF connection name, returns the String representation of a MAF connection URI.
   *
   * @param connectionName
   * The MAF connection name. See {@link AddressUtil#encodeAuthority(String)} for details.
   *
   * @return the String representation of a MAF connection URI.
   *
   * @see #isConnectionURI(String)
   */
  public static String toConnectionURIString(
    String connectionName) {
    return new StringBuilder(MAF_CONNECTION_URI_PREFIX).append(AddressUtil.encodeAuthority(connectionName)).toString();
  }
  
  
  /**
   * Returns true if the specified string is a MAF connection URI.
   *
   * @param uri
   * The string to test for matching a MAF connection URI.
   * @return True if the specified string is a MAF connection URI, false otherwise.
   *
   * @see #isConnectionURI(URI)
   */
  public static boolean isConnectionURI(
    String uri) {
    return isConnectionURI(toPotentialConnectionURI(uri));
  }
  
  
  /**
   * Returns true if the specified URI is a MAF connection URI.
   *
   * @param uri
   * The URI to test for matching a MAF connection URI.
   * @return True if the specified URI is a MAF connection URI, false otherwise.
   *
   * @see #isConnectionURI(String)
   */
  public static boolean isConnectionURI(
    URI uri) {
    if ((uri != null) && (MAF_CONNECTION_URI_SCHEME.equals(uri.getScheme())) && (!uri.isOpaque()) &&
      (StringUtil.isNotEmpty(uri.getRawAuthority()))) {
      return true;
    }
    else {
      return false;
    }
  }
  
  
  /**
   * If an instance of URI can be created with "uri", returns the URI; otherwise, null.
   */
  private static URI toPotentialConnectionURI(
    String uri) {
    if (StringUtil.isNotEmpty(uri) && uri.startsWith(MAF_CONNECTION_URI_PREFIX)) {
      try {
        return new URI(uri);
      }
      catch (final Exception e) {
        // Workaround: replace curly braces so that URIs such as "connection://{MyConnection1}" can be parsed.
        final String forcedURI = uri.replace('{', '_').replace('}', '_');
        // The retried URI has "_" in place of each brace, so its authority is not the text the
        // caller passed in.
        try {
          return new URI(forcedURI);
        }
        catch (final Exception e1) {
          // ignore.
        }
      }
    }
    // Null here makes isConnectionURI(String) return false and parseConnectionURI(String) return
    // the empty array.
    return null;
  }
  
  
  /**
   * Returns a two-element array with the first element being the MAF connection URI's authority and the second one
   * being the remainder of the URI after the authority, or null if that remainder is empty. Returns an empty string
   * array if the specified string is not a MAF connection URI string to begin with.
   */
  public static String[] parseConnectionURI(
    String uri) {
    return parseConnectionURI(toPotentialConnectionURI(uri));
  }
  
  
  /**
   * Returns a two-element array with the first element being the MAF connection URI's authority and the second one
   * being the remainder of the URI after the authority, or null if that remainder is empty. Returns an empty string
   * array if the specified URI is not a MAF connection URI to begin with.
   */
  public static String[] parseConnectionURI(
    URI uri) {
    if (isConnectionURI(uri)) {
      final URI prefixURI = URI.create(new StringBuilder(MAF_CONNECTION_URI_PREFIX).append(uri.getRawAuthority()).toString());
      assert (uri.toString().startsWith(prefixURI.toString()));
      final String suffix = uri.toString().substring(prefixURI.toString().length());
      final String[] ret = new String[2];
      // The authority is returned decoded while the suffix stays raw, so "a%20b" comes back as "a
      // b".
      ret[0] = uri.getAuthority();
      if (StringUtil.isNotEmpty(suffix)) {
        ret[1] = suffix;
      }
      return ret;
    }
    else {
      // This is the shared empty array, not a two-element one, so callers must check the length
      // before indexing.
      return StringUtil.EMPTY_STRING_ARRAY;
    }
  }
  
}
