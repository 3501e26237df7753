/*
 * Static debug printing gated by one global threshold; with the default level 0, only messages of
 * level 0 or below print.
 */
package y.util;

/**
 * Debug output: a message is printed to standard error when its level is at most
 * {@link #level}.
 */
public class D {
  public static int level = 0;

  private D() {
  }

  public static void bug(int messageLevel, String message) {
    if (messageLevel <= level) {
      System.err.println(message);
    }
  }
}
