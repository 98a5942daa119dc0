/*
 * Turns an amount in cents into display text, using either a given currency or the current user's
 * currency from InstanceHolderB. Each public helper is a preset of flags that ends in the private
 * formatCurrency, which picks a DecimalFormat, divides by one hundred and may add the currency's
 * symbol or unit.
 */
@file:JvmName("CurrencyFormatKt")

package com.zallerex.mobikeapp.ui.i18ncopy

import com.zallerex.android.measurement.NumberFormats
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.CurrencyEnum
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Uses the two-decimal optional format and adds no symbol or unit.
 */
fun format(cents: Long): String {
  return formatWithOptions(cents, decimal = DEFAULT_FRACTION_DIGITS, withMinorUnits = false)
}

/**
 * Goes through the public formatCurrency overload, so it gets the two-decimal optional format with
 * the symbol as a prefix.
 */
fun formatForUser(cents: Long): String {
  val currentUser = InstanceHolderB.getInstance().userManager.currentUser()
  return formatCurrency(currentUser.currency, cents, false)
}

fun formatWithDecimals(cents: Long, decimal: Int?): String {
  return formatWithOptions(cents, decimal = decimal, withMinorUnits = false)
}


fun formatWithMinorUnits(cents: Long): String {
  // Fixed two-decimal format, followed by a space and the unit.
  return formatWithOptions(cents, fractionDigit = DEFAULT_FRACTION_DIGITS)
}

fun formatWithSymbol(cents: Long, withMinorUnits: Boolean): String {
  return formatWithOptions(cents, includeUnit = false, fractionDigit = DEFAULT_FRACTION_DIGITS, withMinorUnits = withMinorUnits)
}

fun formatWithFractionDigits(cents: Long): String {
  return formatWithOptions(cents, decimal = DEFAULT_FRACTION_DIGITS)
}

private const val DEFAULT_FRACTION_DIGITS = 2

/**
 * With both decimal and fractionDigit left null, any currency other than JPY, KRW or CLP throws
 * IllegalStateException.
 */
fun formatWithOptions(
  cents: Long, includeUnit: Boolean = true, decimal: Int? = null, fractionDigit: Int? = null,
  withMinorUnits: Boolean = true): String {
  val currentUser = InstanceHolderB.getInstance().userManager.currentUser()
  return formatCurrency(currentUser.currency, cents, includeUnit, decimal, fractionDigit, withMinorUnits)
}

fun formatCurrency(currency: CurrencyEnum, cents: Long, includeUnit: Boolean = true): String {
  return formatCurrency(currency, cents, includeUnit, DEFAULT_FRACTION_DIGITS, withMinorUnits = true)
}

fun formatWithoutSymbolAndSuffix(currency: CurrencyEnum, cents: Long, maxDecimalDigits: Int? = 2): String {
  return formatWithOptions(
    cents,
    includeUnit = false,
    decimal = maxDecimalDigits,
    withMinorUnits = false)
}


private fun formatCurrency(
  currency: CurrencyEnum, cents: Long, includeUnit: Boolean = true, decimalDigits: Int? = null,
  fractionDigits: Int? = null, withMinorUnits: Boolean = true): String {


  // JPY, KRW and CLP always use the integer format and ignore the requested digits; decimalDigits
  // wins over fractionDigits when both are set.
  val format: DecimalFormat = when (currency) {
    CurrencyEnum.JPY,
    CurrencyEnum.KRW,
    CurrencyEnum.CLP -> NumberFormats.getIntegerFormat()

    else -> {
      when {
        decimalDigits != null -> {
          when (decimalDigits) {
            0 -> NumberFormats.getIntegerFormat()
            1 -> NumberFormats.getOneDecimalFormat()
            2 -> NumberFormats.getTwoDecimalOptionalFormat()
            else -> error("Not supported")
          }
        }
        fractionDigits != null -> {
          when (fractionDigits) {
            0 -> NumberFormats.getIntegerFormat()
            1 -> NumberFormats.getOneDecimalFixedFormat()
            2 -> NumberFormats.getTwoDecimalFixedFormat()
            else -> error("Not supported")
          }
        }
        else -> error("Not supported")
      }
    }
  }

  // Every currency is divided by one hundred, so 1250 cents becomes 12.5 before formatting.
  var formatted = format.format(BigDecimal(cents).divide(NumberFormats.getHundred()))
  if (withMinorUnits) {
    // The unit goes after the number with a space; the symbol goes before it with no space.
    formatted = if (includeUnit) "$formatted ${currency.unit}" else "${currency.symbol}$formatted"
  }
  return formatted
}
