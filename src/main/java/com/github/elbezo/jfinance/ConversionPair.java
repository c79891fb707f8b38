/*
 * Pairs a source and a target AmountInfo. The setters are private, so both references are fixed at
 * construction, but the AmountInfo objects keep public setters.
 */
package com.github.elbezo.jfinance;

public class ConversionPair {

    private AmountInfo from;
    private AmountInfo to;

    public ConversionPair(AmountInfo from, AmountInfo to) {
        setFrom(from);
        setTo(to);
    }

    public AmountInfo getFrom() {
        return from;
    }

    private void setFrom(AmountInfo from) {
        this.from = from;
    }

    public AmountInfo getTo() {
        return to;
    }

    private void setTo(AmountInfo to) {
        this.to = to;
    }
}
