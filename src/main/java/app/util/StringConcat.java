/*
 * Joins two strings, or wraps one in a new StringBuilder.
 */
package app.util;

public final class StringConcat {
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
