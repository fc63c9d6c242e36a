/*
 * Unchecked exception that keeps the cause it was built with and returns it from getCause, next to
 * a static, settable array of D handlers.
 */
package com.jetbrains.crypto.strings;

import com.intellij.ide.b.D;

public class DecryptException extends IllegalStateException {

  private Throwable cause;

  static {
    // Runs at class load, while handlers still holds its default null.
    if (DecryptException.getHandlers() != null) {
      DecryptException.setHandlers(new D[4]);
    }
  }

  DecryptException(String message, Throwable cause) {
    super(message);
    this.cause = cause;
  }

  @Override
  public Throwable getCause() {
    return cause;
  }

  private static D[] handlers;

  public static void setHandlers(D[] h) {
    handlers = h;
  }

  public static D[] getHandlers() {
    return handlers;
  }
}
