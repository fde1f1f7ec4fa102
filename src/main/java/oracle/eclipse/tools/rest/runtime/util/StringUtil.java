package oracle.eclipse.tools.rest.runtime.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * Utility methods on {@link String}.
 */
public final class StringUtil {
  
  /**
   * Hidden constructor.
   */
  private StringUtil() {}
  
  /**
   * Empty string array. Can be used as singleton.
   */
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  
  /**
   * Characters used for random strings (there are 26 + 26 + 10 = 62 characters). A "randon string" is a string
   * consisting of randomly selected characters chosen from {@link #RANDON_STRING_CHARACTERS}. The first character of a
   * random string is always taken from "a" to "z".
   */
  private static final char[] RANDON_STRING_CHARACTERS;
  static {
    // The fill order matters: 'a' to 'z' take indices 0 to 25, which computeRandonString relies on
    // for the first character. 'A' to 'Z' take 26 to 51 and the digits take 52 to 61, 62 in all.
    final StringBuilder sb = new StringBuilder(80);
    for (char c = 'a'; c <= 'z'; ++c) {
      sb.append(c);
    }
    for (char c = 'A'; c <= 'Z'; ++c) {
      sb.append(c);
    }
    for (char c = '0'; c <= '9'; ++c) {
      sb.append(c);
    }
    RANDON_STRING_CHARACTERS = new char[sb.length()];
    sb.getChars(0, sb.length(), StringUtil.RANDON_STRING_CHARACTERS, 0);
  }
  
  
  /**
   * Returns true if the specified string is empty.
   * 
   * @param string
   * string
   * @return true if the specified string is null or empty
   */
  public static boolean isEmpty(
    String string) {
    return (((string == null) || (string.length() == 0)) ? true : false);
  }
  
  
  /**
   * Returns true if the "string" is neither null nor empty.
   * 
   * @param string
   * string
   * @return True if "string" has a length of at least 1 character; false if "string" is null or has a zero length.
   */
  public static boolean isNotEmpty(
    String string) {
    return (((string != null) && (string.length() > 0)) ? true : false);
  }
  
  
  /**
   * Returns non-null string.
   * 
   * @param string
   * string
   * @return "string" if it is not null; Return empty string if "string" is null.
   */
  public static String toNotNullString(
    final String string) {
    return string == null ? "" : string;
  }
  
  
  /**
   * Returns the specified string if it is neither null nor empty.
   * 
   * @param string
   * string
   * @return The string. Return null if the "string" is null or empty.
   */
  public static String toNotEmptyString(
    final String string) {
    return isEmpty(string) ? null : string;
  }
  
  
  /**
   * Returns the specified trimmed string.
   * 
   * @param string
   * string
   * @return The trimmed string. Return null if the "string" is null. Return an empty string ("") if the "string" is
   * empty. Return an empty string if the "string" is an empty string after trimming.
   */
  public static String toTrimmedString(
    final String string) {
    // A whitespace-only string trims to "", for example "  " becomes "". Null and "" are returned
    // unchanged.
    return isEmpty(string) ? string : string.trim();
  }
  
  
  /**
   * Throws an {@link IllegalArgumentException} if the given string is {@code null} or empty. This method is designed
   * primarily for doing parameter validation in methods and constructors.
   * 
   * <pre>
   * public Employee(String name) {
   *   this.name = requireNonEmpty(name);
   * }
   * </pre>
   * 
   * @param string
   * the string to check for empty.
   * @return {@code string} if not {@code null} or empty
   */
  public static String requireNonEmpty(
    final String string)
    throws IllegalArgumentException {
    // Null and "" are rejected, but a whitespace-only string passes.
    if (isEmpty(string)) {
      throw new IllegalArgumentException("string cannot be null nor empty");
    }
    return string;
  }
  
  
  /**
   * Performs a linguistic-sensitive sort on the "strings", with the locale to be the default. Any string in "strings"
   * that is null or empty string is placed at the end of the sort.
   * 
   * @param strings
   * strings to sort. Passing null is considered passing an empty list.
   * @return A sorted list of strings
   */
  public static List<String> collatorSort(
    final Iterable<String> strings) {
    return collatorSort(strings, (Collator)null);
  }
  
  
  /**
   * Performs a linguistic-sensitive sort on the "strings", and with the specified "locale". Any string in "strings"
   * that is null or empty string is placed at the end of the sort.
   * 
   * @param strings
   * strings to sort. Passing null is considered passing an empty list.
   * @param locale
   * locale to use when comparing. If null, sorting compares to the default locale.
   * @return A sorted list of strings
   * @see #collatorSort(Iterable, Collator)
   */
  public static List<String> collatorSort(
    final Iterable<String> strings,
    final Locale locale) {
    // A null locale becomes a null collator, which the next overload replaces with the
    // default-locale collator.
    return collatorSort(strings, (locale == null) ? null : Collator.getInstance(locale));
  }
  
  
  /**
   * Performs a linguistic-sensitive sort on the "strings", and with the specified "collator". Any string in "strings"
   * that is null or empty string is placed at the end of the sort, after the non-empty strings.
   * 
   * @param strings
   * strings to sort. Passing null is considered passing an empty list.
   * @param collator
   * collator to use when comparing. If null, sorting compares to the default locale.
   * @return A sorted list of strings.
   */
  public static List<String> collatorSort(
    final Iterable<String> strings,
    Collator collator) {
    if (strings != null) {
      if (collator == null) {
        // This uses the default locale at the time of the call.
        collator = Collator.getInstance();
      }
      // Each non-empty string becomes a CollationKey once, so the sort compares precomputed keys
      // instead of calling the collator on every comparison.
      final List<CollationKey> collationKeys = new LinkedList<>();
      final List<String> emptyStrings = new LinkedList<>();
      for (final String string : strings) {
        if (isNotEmpty(string)) {
          final CollationKey collationKey = collator.getCollationKey(string);
          collationKeys.add(collationKey);
        }
        else {
          // Null and "" entries keep their original relative order and are appended after all
          // sorted strings.
          emptyStrings.add(string);
        }
      }
      
      if (!collationKeys.isEmpty()) {
        // Collections.sort is stable, so strings whose keys compare equal keep their input order.
        Collections.sort(collationKeys);
        final List<String> list = new ArrayList<>(collationKeys.size() + emptyStrings.size());
        for (final CollationKey collationKey : collationKeys) {
          list.add(collationKey.getSourceString());
        }
        list.addAll(emptyStrings);
        return list;
      }
      else if (!emptyStrings.isEmpty()) {
        // When every entry is null or empty, the internal LinkedList is returned as it is.
        return emptyStrings;
      }
    }
    // A null input or an empty iterable gives a new, mutable, empty ArrayList.
    return new ArrayList<String>(0);
  }
  
  
  /**
   * Performs a linguistic-sensitive sort on the "objects", using the specified "stringConverter"'s apply method on each
   * object, with the locale to be the default. Any object in "objects" where
   * {@code stringConverter.apply(<object>)==null} or is an empty string is placed at the end of the sort, after the
   * non-empty strings, in their original order.
   * 
   * @see #collatorSort(Iterable, Collator)
   */
  public static <T> List<T> collatorSort(
    final Iterable<? extends T> objects,
    final Function<T, String> stringConverter) {
    return collatorSort(objects, stringConverter, (Collator)null);
  }
  
  
  /**
   * Same as {@link #collatorSort(Iterable, Function, Collator)} except sorting is done with the specified "locale".
   * 
   * @param objects
   * objects to sort. Passing null is considered passing an empty list.
   * @param stringConverter
   * convert an object to a String. Conversion using Object.toString() if this function is null.
   * @param locale
   * locale to use when comparing. If null, sorting compares to the default locale.
   * @return A sorted list of objects.
   */
  public static <T> List<T> collatorSort(
    final Iterable<? extends T> objects,
    final Function<T, String> stringConverter,
    final Locale locale) {
    return collatorSort(objects, stringConverter, (locale == null) ? null : Collator.getInstance(locale));
  }
  
  
  /**
   * Performs a linguistic-sensitive sort on the "objects", using the specified "stringConverter"'s apply method on each
   * object, with the specified "collator".
   * 
   * @see #collatorSort(Iterable, Collator)
   */
  public static <T> List<T> collatorSort(
    final Iterable<? extends T> objects,
    final Function<T, String> stringConverter,
    Collator collator) {
    if (objects != null) {
      final List<T> emptyStringElements = new LinkedList<>();
      
      // Order is of string, not of original object...
      final Map<String, List<T>> map = new HashMap<>();
      for (final T element : objects) {
        // Elements are grouped by their converted string, and each group is sorted as one key.
        // With the first character as the string, "b1", "a", "b2" sort to "a", "b1", "b2", and
        // equal strings keep their encounter order.
        final String string = toString(element, stringConverter);
        if (isNotEmpty(string)) {
          List<T> list = map.get(string);
          if (list == null) {
            list = new ArrayList<>();
            map.put(string, list);
          }
          list.add(element);
        }
        else {
          emptyStringElements.add(element);
        }
      }
      
      if (!map.isEmpty()) {
        final List<T> list = new ArrayList<>(map.size() + emptyStringElements.size());
        // The map keys are distinct and non-empty, so the inner sort never sees empties, and the
        // HashMap's iteration order does not affect the result.
        final List<String> sorted = collatorSort(map.keySet(), collator);
        for (final String string : sorted) {
          list.addAll(map.get(string));
        }
        list.addAll(emptyStringElements);
        return list;
      }
      else if (!emptyStringElements.isEmpty()) {
        return emptyStringElements;
      }
    }
    return new ArrayList<T>(0);
  }
  
  
  /**
   * Returns the String representation of object.
   * 
   * @param object
   * object
   * @param stringConverter
   * a function that converts "object" to a String
   * @return The string representation of the object, using "stringConverter" if specified. Return null if the object is
   * null and no "stringConverter" is specified.
   */
  public static <T> String toString(
    final T object,
    final Function<? super T, String> stringConverter) {
    // A given converter is applied even to a null object, so it decides what null turns into.
    return (stringConverter != null) ? stringConverter.apply(object) : ((object != null) ? object.toString() : null);
  }
  
  
  /**
   * Returns a randomly generated alphanumeric string of the specified length. The first character of the returning
   * string is always between "a" and "z".
   * 
   * @param length
   * length of the random string to be generated
   * @return The randomly generated string of length of "length". Return null if "length" is negative. If "length" is
   * zero, return an empty string.
   */
  public static String computeRandonString(
    final int length) {
    // A negative length gives null and zero gives "", so only positive lengths draw random
    // characters.
    if (length < 0) {
      return null;
    }
    else if (length == 0) {
      return "";
    }
    else {
      final Random random = new Random();
      final char[] chars = new char[length];
      // The first draw is bounded by 26, so it only picks indices 0 to 25, a lowercase letter.
      // Later draws use all 62 characters.
      for (int i = 0; i < length; ++i) {
        // first character cannot be a digit
        chars[i] = StringUtil.RANDON_STRING_CHARACTERS[random.nextInt((i == 0) ? 26 : StringUtil.RANDON_STRING_CHARACTERS.length)];
      }
      return new String(chars);
    }
  }
  
  
  /**
   * If the specified string is enclosed with a paired of single or double quotes, return the string within the quotes.
   * 
   * @param string
   * string
   * @return The string, with enclosing quotes removed, if the string is enclosed with a paired of single or double
   * quotes. Otherwise, return the specified string.
   */
  public static String unquote(
    String string) {
    // The length check keeps a lone quote character from counting as both the opening and the
    // closing quote. Mismatched quotes are left alone, and only one layer is removed: "\"'x'\""
    // becomes "'x'".
    if ((string != null) && (string.length() >= 2) &&
      ((string.startsWith("\"") && string.endsWith("\"")) || (string.startsWith("'") && string.endsWith("'")))) {
      string = string.substring(1, string.length() - 1);
    }
    return string;
  }
  
}
