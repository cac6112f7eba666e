/*
 * Parses ISO-8601 date-period text through the companion's parse, which matches the whole input
 * against a regex and reads each optional Y, M, W and D group with parseField, applying the outer
 * sign. Weeks are then added to days with overflow checks, and create turns the totals into a
 * Period, reusing one shared zero instance. Bad syntax, numbers too large for an Int and
 * arithmetic overflow all end as a RuntimeException or its subclass ArithmeticException.
 */
package com.dradario.inapplibrary.trial

import java.util.regex.Pattern

/**
 * ISO-8601 period parser modelled on java.time.Period; weeks are folded into days
 * and only the day count is kept.
 */
class Period private constructor(
        years: Int,
        months: Int,
        val days: Int
) {

    companion object Parser {
        /**
         * Group 1 is an optional outer sign before P, and groups 2 to 5 are optional signed counts
         * that must appear in Y, M, W, D order. The match ignores case, so "p1w" is accepted, but
         * a time part such as "T1H" is not.
         */
        private val PATTERN: Pattern = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE)

        private val ZERO = Period(0, 0, 0)

        private fun create(years: Int, months: Int, days: Int): Period {
            // A bitwise or of the three values is zero only when all three are zero.
            return if ((years or months or days) == 0) {
                ZERO
            } else {
                Period(years, months, days)
            }
        }

        fun parse(text: CharSequence): Period {
            val matcher = PATTERN.matcher(text)
            if (matcher.matches()) {
                // The outer minus flips every field, including fields that carry their own sign,
                // so "-P-2D" gives 2 days.
                val negate = "-" == matcher.group(1)
                val yearGroup = matcher.group(2)
                val monthGroup = matcher.group(3)
                val weekGroup = matcher.group(4)
                val dayGroup = matcher.group(5)
                // A bare "P" matches the regex but fills no group, so it falls through to the
                // throw below.
                if (yearGroup != null || monthGroup != null || weekGroup != null || dayGroup != null) {
                    try {
                        val years = parseField(text, yearGroup, negate)
                        val months = parseField(text, monthGroup, negate)
                        val weeks = parseField(text, weekGroup, negate)
                        var days = parseField(text, dayGroup, negate)
                        // For example, "P2W3D" gives 3 + 2 * 7 = 17 days, and "-P1W" gives -7.
                        days = addExact(days, multiplyExact(weeks, 7))
                        return create(years, months, days)
                    } catch (ex: NumberFormatException) {
                        throw RuntimeException("Text cannot be parsed to a Period: $text", ex)
                    }

                }
            }
            throw RuntimeException("Text cannot be parsed to a Period: $text")
        }

        private fun parseField(text: CharSequence, str: String?, negate: Boolean): Int {
            if (str == null) {
                return 0
            }
            // A count outside the Int range throws NumberFormatException here, which parse wraps.
            val parsed = str.toInt()
            try {
                // Negating Int.MIN_VALUE overflows, for example with "-P-2147483648D".
                return multiplyExact(parsed, if (negate) -1 else 1)
            } catch (ex: ArithmeticException) {
                throw RuntimeException("Text cannot be parsed to a Period: $text", ex)
            }

        }

        private fun addExact(x: Int, y: Int): Int {
            val result = x + y
            // Overflow is only possible when x and y share a sign, and it shows as a result whose
            // sign differs from x.
            if (x.inv() xor y < 0 && x.inv() xor result >= 0) {
                throw ArithmeticException("Addition overflows an int: $x + $y")
            }
            return result
        }

        private fun multiplyExact(x: Int, y: Int): Int {
            // Multiplying as Long means the product cannot wrap before the range check.
            val result = x.toLong() * y.toLong()
            if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE) {
                throw ArithmeticException("Multiplication overflows an int: " + x + " * " + y)
            }
            return result.toInt()
        }
    }
}
