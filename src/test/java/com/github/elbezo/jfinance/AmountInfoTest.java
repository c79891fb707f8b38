/*
 * Checks how AmountInfo.Builder normalises its input: the symbol is upper-cased, and the amount is
 * rounded half-even to two decimals or to a set precision scale. An unparseable string gives null,
 * and toString joins the symbol and the amount. The default locale is set to US before each test
 * and restored afterwards, because string amounts depend on it.
 */
package com.github.elbezo.jfinance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AmountInfoTest {

    private Locale defaultLocale;

    @Before
    public void setLocale() {
        // The amount is parsed with the default locale's decimal separator.
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static AmountInfo amount(String symbol, String amount) {
        return new AmountInfo.Builder().setCurrencySymbol(symbol).setAmount(amount).build();
    }

    @Test
    public void buildsUpperCasedSymbolAndHalfEvenAmount() {
        // Half-even rounding: 2.345 drops to 2.34 because 4 is even, while 2.355 rises to 2.36.
        AmountInfo amountInfo = amount("usd", "2.345");
        assertEquals("USD", amountInfo.getCurrencySymbol());
        assertEquals(new BigDecimal("2.34"), amountInfo.getAmount());
        assertEquals(new BigDecimal("2.36"), amount("usd", "2.355").getAmount());
    }

    @Test
    public void precisionScaleThreeKeepsThreeDecimals() {
        AmountInfo amountInfo = new AmountInfo.Builder().setCurrencySymbol("usd")
                .setPrecisionScale(3).setAmount("2.3456").build();
        assertEquals(new BigDecimal("2.346"), amountInfo.getAmount());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void numberAmountKeepsDecimalsUnderCommaLocale() {
        // Germany writes decimals with a comma, but passing a number rather than a string must
        // still give 2.50 under that locale.
        Locale.setDefault(Locale.GERMANY);
        AmountInfo amountInfo = new AmountInfo.Builder().setCurrencySymbol("eur").setAmount(2.5).build();
        assertEquals(new BigDecimal("2.50"), amountInfo.getAmount());
    }

    @Test
    public void unparseableAmountGivesNull() {
        assertNull(amount("usd", "abc"));
    }

    @Test
    public void toStringShowsSymbolAndTwoDecimals() {
        assertEquals("USD2.35", amount("usd", "2.35").toString());
        // No grouping separators appear, even above a million.
        assertEquals("USD1234567.89", amount("usd", "1234567.89").toString());
    }
}
