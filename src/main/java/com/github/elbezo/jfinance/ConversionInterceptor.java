/*
 * Callback that receives the whole raw endpoint response and the converter that fetched it.
 */
package com.github.elbezo.jfinance;

public interface ConversionInterceptor {

    void intercept(String response, CurrencyConverter converter);
}
