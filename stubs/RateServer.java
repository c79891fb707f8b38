/*
 * Stand-in for the remote exchange-rate service that a converter's endpoint URL points at; the
 * real service can't be reached here. Run from the project root: java stubs/RateServer.java [port]
 * (8089 by default). It listens on 127.0.0.1 only and reads stubs/rates.properties, the units of
 * each currency that one USD buys. GET /rates?pairs=USDEUR,GBPJPY answers one line a pair,
 * USDEUR=<rate>, the to-currency's units divided by the from-currency's, with six decimals.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class RateServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Properties rates = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "rates.properties"))) {
            rates.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rates", exchange -> answer(exchange, rates));
        server.start();
        System.out.println("Rate server on http://127.0.0.1:" + port + "/rates");
    }

    private static void answer(HttpExchange exchange, Properties rates) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        StringBuilder body = new StringBuilder();
        int status = 200;
        params:
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (!param.startsWith("pairs=")) {
                continue;
            }
            for (String pair : param.substring("pairs=".length()).split(",")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String fromSymbol = pair.substring(0, 3);
                String toSymbol = pair.substring(3);
                String unknown = !rates.containsKey(fromSymbol) ? fromSymbol
                        : !rates.containsKey(toSymbol) ? toSymbol : null;
                if (unknown != null) {
                    status = 404;
                    body.setLength(0);
                    body.append("unknown currency ").append(unknown);
                    break params;
                }
                BigDecimal rate = new BigDecimal(rates.getProperty(toSymbol))
                        .divide(new BigDecimal(rates.getProperty(fromSymbol)), 6, RoundingMode.HALF_EVEN);
                body.append(pair).append('=').append(rate).append('\n');
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
