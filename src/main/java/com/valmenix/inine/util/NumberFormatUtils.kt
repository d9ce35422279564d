package com.valmenix.inine.util

import java.math.BigDecimal
import java.math.RoundingMode

/** Decimal-string arithmetic for the percentage labels, e.g. mul(div(30, 125), "100", 0) == "24". */
object NumberFormatUtils {

    /** a / b rounded half-up to 2 decimals, as a plain decimal string ("0.24"). */
    fun div(a: Int, b: Int): String =
        BigDecimal(a).divide(BigDecimal(b), 2, RoundingMode.HALF_UP).toPlainString()

    /** x * y rounded half-up to [scale] decimals, as a plain decimal string. */
    fun mul(x: String, y: String, scale: Int): String =
        BigDecimal(x).multiply(BigDecimal(y)).setScale(scale, RoundingMode.HALF_UP).toPlainString()
}
