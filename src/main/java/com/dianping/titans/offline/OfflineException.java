/*
 * A RuntimeException that carries an integer code next to the usual message and cause; the two
 * shorter constructors leave either the cause or the message null.
 */
package com.dianping.titans.offline;

@SuppressWarnings("WeakerAccess")
public class OfflineException extends RuntimeException {
  private final int code;

  public OfflineException(final int code, final String message) {
    this(code, message, null);
  }

  public OfflineException(final int code, final Throwable throwable) {
    this(code, null, throwable);
  }

  public OfflineException(final int code, final String message, final Throwable throwable) {
    super(message, throwable);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
