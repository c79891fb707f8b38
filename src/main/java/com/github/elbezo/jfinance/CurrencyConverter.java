/*
 * Fetches a conversion endpoint and hands the response text to registered interceptors. The
 * interceptors can read and update the pairs through the converter, then call fire() to deliver
 * them to the listener. Calling setConversionListener() starts the request, synchronously on the
 * calling thread. I/O failures, including a malformed URL or an empty body, go to
 * onConversionError. The Builder fills the pair map and requires an endpoint URL before build().
 */
package com.github.elbezo.jfinance;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CurrencyConverter implements CurrencyConversion {

    private static final Logger logger = Logger
            .getLogger(CurrencyConverter.class.getCanonicalName());

    private String endpointUrl;
    private final List<ConversionInterceptor> interceptors = new ArrayList<>();
    /**
     * Keys are the from symbol followed by the to symbol, e.g. "USD" + "EUR" gives "USDEUR".
     * Adding a pair with the same symbols replaces the earlier one.
     */
    private final Map<String, ConversionPair> conversionPairs = new HashMap<>();
    private ConversionListener conversionListener;

    private CurrencyConverter() {
    }

    public void fire() {
        // Sends a copy of the current pair values in HashMap order. Before any listener is set,
        // the listener is null and this call throws NullPointerException.
        conversionListener.onConversionSuccess(new ArrayList<>(conversionPairs.values()));
    }

    public ConversionListener getConversionListener() {
        return conversionListener;
    }

    public List<ConversionInterceptor> getInterceptors() {
        // Returns the live list, so changes made through it affect later requests.
        return interceptors;
    }

    public Map<String, ConversionPair> getConversionPairs() {
        return conversionPairs;
    }

    public ConversionPair getPair(String conversionId) {
        // Returns null for an unknown key. The key is the concatenated symbols, as in "USDEUR".
        return conversionPairs.get(conversionId);
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }


    @Override
    public void setConversionListener(ConversionListener conversionListener) {

        // Assigned before the request so that an interceptor calling fire() inside
        // onInputStreamReady reaches this listener.
        this.conversionListener = conversionListener;

        InputStream inStream = null;

        try {
            URL url = new URL(endpointUrl);
            URLConnection con = url.openConnection();
            con.connect();
            inStream = con.getInputStream();
            onInputStreamReady(inStream);

        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage());
            // Only IOException is reported here; runtime exceptions thrown by interceptors reach
            // the caller.
            conversionListener.onConversionError(e);

        } finally {
            if (inStream != null)
                try {
                    // Closing runs on success and on failure. Errors from close are dropped so
                    // they do not hide the outcome.
                    inStream.close();
                } catch (IOException ignored) {
                }
        }
    }

    private void onInputStreamReady(InputStream inputStream) throws IOException {

        // "\\A" as delimiter makes the scanner return the whole stream as one token
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        // An empty body leaves no token, so it becomes the IOException below and is reported
        // through onConversionError.
        if (scanner.hasNext()) {
            String response = scanner.next();
            // Interceptors run in the order they were added. With none registered, the response is
            // read and then discarded.
            for (ConversionInterceptor interceptor : interceptors) {
                interceptor.intercept(response, this);
            }
        } else {
            throw new IOException("Invalid Conversion Request");
        }
    }


    public static class Builder {

        /**
         * build() returns this same instance, so calling builder methods after build() changes the
         * converter already handed out.
         */
        private CurrencyConverter converter;

        public Builder() {
            converter = new CurrencyConverter();
        }

        public Builder addConversionPair(AmountInfo amountInfoFrom, AmountInfo amountInfoTo) {
            return addConversionPair(new ConversionPair(amountInfoFrom, amountInfoTo));
        }

        public Builder addConversionPair(ConversionPair conversionPair) {
            converter.conversionPairs.put(
                    conversionPair.getFrom().getCurrencySymbol().concat(
                            conversionPair.getTo().getCurrencySymbol()), conversionPair);
            return this;
        }

        public Builder addUnitConversionPair(String fromCurrency, String toCurrency) {

            AmountInfo amountInfoFrom = new AmountInfo.Builder()
                    .setCurrencySymbol(fromCurrency)
                    .build();

            AmountInfo amountInfoTo = new AmountInfo.Builder()
                    .setCurrencySymbol(toCurrency)
                    .build();

            // Both sides get the builder defaults, amount 1.00 at scale 2.
            return addConversionPair(amountInfoFrom, amountInfoTo);
        }

        public Builder setEndpointUrl(String endpointUrl) {
            converter.endpointUrl = endpointUrl;
            return this;
        }


        public Builder addConversionInterceptor(ConversionInterceptor interceptor) {
            converter.interceptors.add(interceptor);
            return this;
        }


        public CurrencyConverter build() {
            // Only the endpoint is checked. The pairs and interceptors may be empty.
            if (converter.endpointUrl == null) {
                throw new IllegalStateException("endpointUrl is not set. Cannot request conversion endpoint!");
            }
            return converter;
        }
    }
}
