/*
 * Static logging methods that take a tag and a message, one of them also a throwable; every body
 * is empty, so calls produce no output.
 */
package utility;

public class Log {
  static final boolean LOG = false;

  public static void d(String tag, String msg) {
  }
  public static void e(String tag, String msg) {
  }
  public static void e(String tag, String msg, Throwable throwable) {
  }

  public static void i(String tag, String msg) {
  }

  public static void v(String tag, String msg) {
  }

  public static void w(String tag, String msg) {
  }

  public static void wtf(String tag, String msg) {
  }
}
