/*
 * Adds nothing to CandyBase beyond the inherited version and policy.
 */
package com.meituan.android.common.candy;

public class CandyConfigImpl extends CandyBase {
}
