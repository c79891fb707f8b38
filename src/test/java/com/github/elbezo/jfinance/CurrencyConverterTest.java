/*
 * Tests CurrencyConverter against a local HTTP server that is started once for the class: /rates
 * answers with a fixed USDEUR=0.92 body, and /empty answers with no body. The tests cover builder
 * validation, how pairs are keyed and looked up, and the order in which interceptors run. They
 * also check that failures reach the listener's error callback instead of being thrown.
 * RecordingListener keeps whatever each callback received, so the assertions can check which one
 * ran.
 */
package com.github.elbezo.jfinance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CurrencyConverterTest {

    private static final String BODY = "USDEUR=0.92";

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rates", exchange -> respond(exchange, BODY));
        server.createContext("/empty", exchange -> respond(exchange, ""));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer there is no body; 0 would instead mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Both fields stay null until their callback runs, so a test can tell success from error.
     */
    private static class RecordingListener implements CurrencyConversion.ConversionListener {

        private List<ConversionPair> pairs;
        private Throwable error;

        @Override
        public void onConversionSuccess(List<ConversionPair> conversionPairs) {
            pairs = conversionPairs;
        }

        @Override
        public void onConversionError(Throwable throwable) {
            error = throwable;
        }
    }

    private static CurrencyConverter.Builder unitConverter(String endpoint) {
        return new CurrencyConverter.Builder().setEndpointUrl(endpoint)
                .addUnitConversionPair("usd", "eur");
    }

    private static AmountInfo unit(String symbol) {
        return new AmountInfo.Builder().setCurrencySymbol(symbol).build();
    }

    @Test(expected = IllegalStateException.class)
    public void buildWithoutEndpointThrows() {
        new CurrencyConverter.Builder().addUnitConversionPair("usd", "eur").build();
    }

    @Test
    public void pairsAreKeyedBySymbolsAndSameSymbolsReplace() {
        // Symbols are upper-cased, so this pair's key, USDEUR, matches the first pair's key and
        // replaces it in the map.
        ConversionPair second = new ConversionPair(unit("USD"), unit("EUR"));
        CurrencyConverter converter = new CurrencyConverter.Builder().setEndpointUrl(base)
                .addConversionPair(unit("usd"), unit("eur"))
                .addConversionPair(second)
                .build();
        assertEquals(Collections.singletonMap("USDEUR", second), converter.getConversionPairs());
    }

    @Test
    public void unitPairHasOneOnBothSides() {
        // A unit pair is built with an amount of one on each side, at two decimals.
        ConversionPair pair = unitConverter(base).build().getConversionPairs().get("USDEUR");
        assertEquals(new BigDecimal("1.00"), pair.getFrom().getAmount());
        assertEquals(new BigDecimal("1.00"), pair.getTo().getAmount());
    }

    @Test
    public void getPairLooksUpByKey() {
        ConversionPair pair = new ConversionPair(unit("usd"), unit("eur"));
        CurrencyConverter converter = new CurrencyConverter.Builder().setEndpointUrl(base)
                .addConversionPair(pair).build();
        // getPair returns the stored instance itself. The reversed key was never added, so it
        // gives null.
        assertSame(pair, converter.getPair("USDEUR"));
        assertNull(converter.getPair("EURUSD"));
    }

    @Test
    public void interceptorsGetBodyInOrderAndFireGivesPairs() {
        List<Object> seen = new ArrayList<>();
        // The first interceptor only records what it gets. The second also copies the rate after
        // USDEUR= into the to-amount and calls fire.
        CurrencyConverter converter = unitConverter(base + "/rates")
                .addConversionInterceptor((response, c) -> seen.addAll(Arrays.asList("first", response, c)))
                .addConversionInterceptor((response, c) -> {
                    seen.addAll(Arrays.asList("second", response, c));
                    c.getPair("USDEUR").getTo().setAmount(response.substring("USDEUR=".length()));
                    c.fire();
                })
                .build();
        RecordingListener listener = new RecordingListener();
        converter.setConversionListener(listener);

        // Each interceptor got the same body and the converter itself, in the order they were
        // added, and the listener received the single pair with 0.92.
        assertEquals(Arrays.asList("first", BODY, converter, "second", BODY, converter), seen);
        assertNull(listener.error);
        assertEquals(1, listener.pairs.size());
        assertEquals(new BigDecimal("0.92"), listener.pairs.get(0).getTo().getAmount());
    }

    /**
     * Runs a conversion whose interceptor fires at once, then checks that only onConversionError
     * was called before returning the error.
     */
    private static Throwable failure(String endpoint) {
        RecordingListener listener = new RecordingListener();
        unitConverter(endpoint).addConversionInterceptor((response, c) -> c.fire()).build()
                .setConversionListener(listener);
        assertNull(listener.pairs);
        assertNotNull(listener.error);
        return listener.error;
    }

    @Test
    public void failuresReachOnlyOnConversionError() {
        // An empty body, an unregistered path that the server answers with 404, and a string that
        // is not a URL each end in a different throwable.
        assertEquals("Invalid Conversion Request", failure(base + "/empty").getMessage());
        assertTrue(failure(base + "/missing") instanceof FileNotFoundException);
        assertTrue(failure("not a url") instanceof MalformedURLException);
    }
}
