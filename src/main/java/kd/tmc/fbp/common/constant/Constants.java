/*
 * Numeric constants of the interest formulas. ONE_FEN (0.01) turns a percentage rate into a
 * fraction.
 */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

public class Constants {

    public static final BigDecimal ONE = BigDecimal.ONE;

    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    public static final BigDecimal ONE_FEN = new BigDecimal("0.01");
}
