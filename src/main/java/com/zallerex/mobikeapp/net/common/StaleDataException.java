package com.zallerex.mobikeapp.net.common;

/**
 * Time-bound event data is stale.
 * For example, stale data across a user's unlocking process.
 */
public final class StaleDataException extends ApiException {
  /**
   * The user-facing message asks the user to retry because the unlock interval was too long.
   */
  public StaleDataException() {
    super("开锁时间间隔较长,请重新尝试", null);
  }
}
