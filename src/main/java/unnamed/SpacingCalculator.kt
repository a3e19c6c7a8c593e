/*
 * Divides height by count, rounded half up to scale decimals: 300, 7 and 2 give 42.86.
 */
package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

object SpacingCalculator {
    fun calculate(height: Int, count: Int, scale: Int) =
        BigDecimal(height).divide(BigDecimal(count), scale, RoundingMode.HALF_UP).toDouble()
}
