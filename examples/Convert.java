/*
 * Example caller of the library. After mvn -B package, with stubs/RateServer.java running:
 * java -cp target/classes examples/Convert.java http://127.0.0.1:8089/rates 100 USD EUR 2.5 gbp jpy
 * The endpoint comes first, then triples of amount, from-currency and to-currency.
 */

import com.github.elbezo.jfinance.AmountInfo;
import com.github.elbezo.jfinance.ConversionPair;
import com.github.elbezo.jfinance.CurrencyConversion;
import com.github.elbezo.jfinance.CurrencyConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the arguments in threes after the endpoint. With seven arguments, i takes 1 and then 4,
 * and a final group of fewer than three is ignored.
 */
public class Convert {

    public static void main(String[] args) {
        CurrencyConverter.Builder builder = new CurrencyConverter.Builder();
        List<String> keys = new ArrayList<>();
        for (int i = 1; i + 2 < args.length; i += 3) {
            AmountInfo from = new AmountInfo.Builder()
                    .setCurrencySymbol(args[i + 1])
                    .setAmount(args[i])
                    .build();
            // The builder returns null for an amount it cannot parse, so that triple is reported
            // and left out of both the converter and the pairs query.
            if (from == null) {
                System.out.println("Not an amount: " + args[i]);
                continue;
            }
            // The to-side gets no amount here; the interceptor sets it from the rate.
            AmountInfo to = new AmountInfo.Builder()
                    .setCurrencySymbol(args[i + 2])
                    .build();
            builder.addConversionPair(from, to);
            // Builds the same upper-cased key that the converter stores the pair under (usd and
            // eur give USDEUR), so each key in the reply can be found with getPair.
            keys.add(from.getCurrencySymbol() + to.getCurrencySymbol());
        }

        CurrencyConverter converter = builder
                .setEndpointUrl(args[0] + "?pairs=" + String.join(",", keys))
                .addConversionInterceptor((response, currencyConverter) -> {
                    // One KEY=rate line a pair; the to-amount is the from-amount times the rate.
                    for (String line : response.split("\n")) {
                        String[] keyAndRate = line.split("=");
                        ConversionPair pair = currencyConverter.getPair(keyAndRate[0]);
                        AmountInfo to = pair.getTo();
                        // For 100 USD at a rate of 0.920000, the product is 92.00000000, which is
                        // rounded half-even to the to-side's scale: 92.00 at the default of two
                        // decimals.
                        to.setAmount(pair.getFrom().getAmount().multiply(new BigDecimal(keyAndRate[1]))
                                .setScale(to.getPrecisionScale(), RoundingMode.HALF_EVEN));
                    }
                    // Fires only after every reply line has set its amount, so the listener sees
                    // all pairs filled in.
                    currencyConverter.fire();
                })
                .build();

        // Results arrive through this listener, and the tests see them as soon as it is set.
        // Failures come to onConversionError instead of being thrown.
        converter.setConversionListener(new CurrencyConversion.ConversionListener() {
            @Override
            public void onConversionSuccess(List<ConversionPair> conversionPairs) {
                for (ConversionPair pair : conversionPairs) {
                    System.out.println(pair.getFrom() + " -> " + pair.getTo());
                }
            }

            @Override
            public void onConversionError(Throwable throwable) {
                System.out.println("Conversion failed: " + throwable.getMessage());
            }
        });
    }
}
