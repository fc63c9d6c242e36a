/*
 * Unchecked exception that keeps its cause and returns it from getCause, plus a static default
 * message that class loading sets to the empty string when it is unset.
 */
package com.jetbrains.crypto.strings;

public class DecryptSetupException extends IllegalStateException {

  private Throwable cause;

  static {
    if (DecryptSetupException.getDefaultMessage() == null) {
      DecryptSetupException.setDefaultMessage("");
    }
  }

  DecryptSetupException(String message, Throwable cause) {
    super(message);
    this.cause = cause;
  }

  @Override
  public Throwable getCause() {
    return cause;
  }

  private static String defaultMessage;

  public static void setDefaultMessage(String m) {
    defaultMessage = m;
  }

  public static String getDefaultMessage() {
    return defaultMessage;
  }
}
