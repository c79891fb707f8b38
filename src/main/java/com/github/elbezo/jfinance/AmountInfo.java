/*
 * Holds a money amount as a BigDecimal together with a currency symbol and a decimal scale, and is
 * created through the nested Builder. The builder keeps the amount as text until build(), which
 * parses it with the default locale's decimal separator and rounds it half-even to the scale.
 * toString() prints the symbol followed by the amount, formatted to two decimals whatever the
 * scale.
 */
package com.github.elbezo.jfinance;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class AmountInfo {

    /**
     * build() overwrites this default, so it only shows when the public setters are used on an
     * instance.
     */
    private BigDecimal amount = new BigDecimal("1.00");
    private String currencySymbol;
    private int precisionScale;

    private AmountInfo() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDisplayName() {
        return toString();
    }

    public int getPrecisionScale() {
        return precisionScale;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAmount(String amount) {
        this.amount = new BigDecimal(amount);
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setPrecisionScale(int precisionScale) {
        this.precisionScale = precisionScale;
    }

    @Override
    public String toString() {
        // %.2f ignores precisionScale: with scale 4, the stored 1.2346 prints as 1.23. The
        // separator comes from the default locale.
        return String.format("%s%.2f", getCurrencySymbol(), getAmount());
    }

    public static class Builder {

        private final AmountInfo amountInfo;
        private String amount;

        public Builder() {
            amountInfo = new AmountInfo();
            // With no setters called, build() gives 1.00 at scale 2, which is the unit amount used
            // by CurrencyConverter.Builder.addUnitConversionPair.
            amountInfo.precisionScale = 2;
            this.amount = "1.00";
        }

        public Builder setCurrencySymbol(String symbol) {
            // Symbols are stored uppercased, so "usd" and "USD" give the same CurrencyConverter
            // pair key.
            amountInfo.currencySymbol = symbol.toUpperCase();
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setPrecisionScale(int precisionScale) {
            amountInfo.precisionScale = precisionScale;
            return this;
        }

        @Deprecated
        public Builder setAmount(Number amount) {
            // String.valueOf writes a period; build() parses with the locale's decimal separator.
            this.amount = String.valueOf(amount).replace('.', new DecimalFormatSymbols().getDecimalSeparator());
            return this;
        }

        public AmountInfo build() {
            try {

                DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols());
                decimalFormat.setParseBigDecimal(true);
                // DecimalFormat parses from the start of the text and stops at the first character
                // it cannot read, so "1.5x" yields 1.5. Only text with no leading number throws.
                amountInfo.amount = (BigDecimal) decimalFormat.parse(amount);
                // Rounds half-even: "2.345" becomes 2.34 and "2.355" becomes 2.36 at scale 2.
                amountInfo.amount = amountInfo.amount.setScale(amountInfo.precisionScale, BigDecimal.ROUND_HALF_EVEN);
                return amountInfo;
            } catch (ParseException e) {
                e.printStackTrace();
                // When parsing fails, callers get null rather than an exception.
                return null;
            }
        }
    }
}
