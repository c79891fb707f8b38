/*
 * Contract for registering a listener that gets the converted pairs on success, or the throwable
 * on failure.
 */
package com.github.elbezo.jfinance;

import java.util.List;

public interface CurrencyConversion {

    interface ConversionListener {
        void onConversionSuccess(List<ConversionPair> conversionPairs);

        void onConversionError(Throwable throwable);
    }

    void setConversionListener(ConversionListener conversionListener);
}
