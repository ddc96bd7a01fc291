// Stand-in (stubs/market) for the market-data servers the app reads, which can't be reached here:
// www.nseindia.com (JSON API), www1.nseindia.com (legacy JSON feeds), in.finance.yahoo.com (quote,
// index and history pages) and the app's own data files on raw.githubusercontent.com. It serves
// HTTPS and answers by the request's Host header; every answer is computed, on each request, from
// the CSV files of one data folder (see stubs/market/data). Sessions are listed oldest first per
// name; the newest one is today's, and each earlier one is dated a weekday before.
//
// Run: java MarketServer.java <data folder> <PKCS12 key store, password changeit> [port, 443]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request builds a fresh Market from the CSV files, answers from it and then drops it, and
 * the server listens on the loopback address only. Unlike the real feeds, nothing moves during a
 * day: each live figure is the last session's close, and each stamp is that day's close time.
 */
public class MarketServer {
    static final char[] PASSWORD = "changeit".toCharArray();
    static final String NIFTY = "NIFTY 50", BANK_NIFTY = "NIFTY BANK";
    static final Locale EN = Locale.ENGLISH;

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> handle(exchange, data));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("market stand-in on port " + port + ", data " + data.toAbsolutePath());
    }

    static void handle(HttpExchange exchange, Path data) throws IOException {
        Answer answer;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            answer = new Market(data).answer(host, path, query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain", "server error");
        }
        byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type + "; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static class Answer {
        final int status;
        final String type, body;

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(Object value) {
            return new Answer(200, "application/json", Json.write(value));
        }

        static Answer html(String body) {
            return new Answer(200, "text/html", "<!DOCTYPE html><html><body>" + body + "</body></html>");
        }

        static Answer notFound() {
            return new Answer(404, "application/json", "{}");
        }
    }

    static class Session {
        LocalDate date;
        double open, high, low, close;
        long volume;
    }

    static class Stock {
        String symbol, company, isin, segment, sectorIndex;
        double faceValue, eps, sectorPe, shares;
        List<String> indices;
    }

    static class IndexInfo {
        String name, yahoo, watch;
    }

    /**
     * One reading of the data folder and everything computed from it.
     */
    static class Market {
        final Map<String, Stock> stocks = new LinkedHashMap<>();
        final Map<String, IndexInfo> indices = new LinkedHashMap<>();
        final Map<String, List<Session>> sessions = new HashMap<>();
        final LocalDate today = LocalDate.now();

        Market(Path data) throws IOException {
            for (String[] r : csv(data.resolve("indices.csv"))) {
                IndexInfo index = new IndexInfo();
                index.name = r[0];
                index.yahoo = r[1];
                index.watch = r[2];
                indices.put(index.name, index);
            }
            for (String[] r : csv(data.resolve("stocks.csv"))) {
                Stock s = new Stock();
                s.symbol = r[0];
                s.company = r[1];
                s.isin = r[2];
                s.segment = r[3];
                s.faceValue = Double.parseDouble(r[4]);
                s.eps = Double.parseDouble(r[5]);
                s.sectorPe = Double.parseDouble(r[6]);
                s.sectorIndex = r[7];
                s.shares = Double.parseDouble(r[8]);
                s.indices = r.length > 9 && !r[9].isEmpty() ? Arrays.asList(r[9].split("\\|")) : List.of();
                stocks.put(s.symbol, s);
            }
            for (String[] r : csv(data.resolve("sessions.csv"))) {
                Session s = new Session();
                s.open = Double.parseDouble(r[1]);
                s.high = Double.parseDouble(r[2]);
                s.low = Double.parseDouble(r[3]);
                s.close = Double.parseDouble(r[4]);
                s.volume = Long.parseLong(r[5]);
                sessions.computeIfAbsent(r[0], k -> new ArrayList<>()).add(s);
            }
            // Only Saturdays and Sundays are skipped, so unlike the exchange's real calendar,
            // holidays count as trading days. The newest session is dated today even when today
            // falls on a weekend, when the real market is shut.
            for (List<Session> list : sessions.values()) {
                LocalDate date = today;
                for (int i = list.size() - 1; i >= 0; i--) {
                    list.get(i).date = date;
                    do {
                        date = date.minusDays(1);
                    } while (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY);
                }
            }
        }

        static List<String[]> csv(Path file) throws IOException {
            List<String[]> rows = new ArrayList<>();
            List<String> lines = Files.readAllLines(file);
            for (String line : lines.subList(1, lines.size())) {
                if (!line.isBlank()) {
                    rows.add(line.split(",", -1));
                }
            }
            return rows;
        }

        Answer answer(String host, String path, Map<String, String> q) {
            switch (host) {
                case "www.nseindia.com":
                    return nseApi(path, q);
                case "www1.nseindia.com":
                    return nseLegacy(path);
                case "in.finance.yahoo.com":
                    return quotePages(path);
                case "raw.githubusercontent.com":
                    return appData(path);
                default:
                    return Answer.notFound();
            }
        }

        // ---- the figures every answer is made of

        Session last(String name) {
            List<Session> list = sessions.get(name);
            return list == null ? null : list.get(list.size() - 1);
        }

        /** The session before today's, or null for a name with a single session. */
        Session previous(String name) {
            List<Session> list = sessions.get(name);
            return list == null || list.size() < 2 ? null : list.get(list.size() - 2);
        }

        double change(String name) {
            return last(name).close - previous(name).close;
        }

        double pChange(String name) {
            return change(name) / previous(name).close * 100;
        }

        /** Stocks of the list with a previous session, so that their change is known. */
        List<Stock> quoted(Predicate<Stock> filter) {
            return stocks.values().stream().filter(s -> previous(s.symbol) != null).filter(filter)
                    .collect(Collectors.toList());
        }

        List<Stock> members(String index) {
            return quoted(s -> s.indices.contains(index));
        }

        List<Session> newestFirst(String name) {
            List<Session> list = new ArrayList<>(sessions.get(name));
            Collections.reverse(list);
            return list;
        }

        /** Buyers outweigh sellers as far as the close stands up its day's range. */
        double buyShare(Session s) {
            return s.high > s.low ? (s.close - s.low) / (s.high - s.low) : 0.5;
        }

        /** Five order-book levels a side, 0.05 apart from the close, thinning away from it. */
        List<Map<String, Object>> book(String symbol, boolean bid) {
            Session s = last(symbol);
            double share = bid ? buyShare(s) : 1 - buyShare(s);
            List<Map<String, Object>> levels = new ArrayList<>();
            // The real depth comes from live orders; here each level is made from the last
            // session. For example, a volume of 100000 with a buy share of 0.6 gives bid
            // quantities 600, 300, 200, 150 and 120.
            for (int k = 1; k <= 5; k++) {
                levels.add(Json.obj("price", s.close + (bid ? -0.05 : 0.05) * k,
                        "quantity", Math.round(s.volume * share / (100.0 * k))));
            }
            return levels;
        }

        long total(List<Map<String, Object>> levels) {
            return levels.stream().mapToLong(l -> (Long) l.get("quantity")).sum();
        }

        // ---- www.nseindia.com

        Answer nseApi(String path, Map<String, String> q) {
            switch (path) {
                case "/api/allIndices": {
                    List<Object> data = new ArrayList<>();
                    for (IndexInfo index : indices.values()) {
                        Session s = last(index.name);
                        data.add(Json.obj("index", index.name, "open", s.open, "high", s.high, "low", s.low,
                                "last", s.close, "variation", change(index.name),
                                "percentChange", pChange(index.name)));
                    }
                    return Answer.json(Json.obj("timestamp", stamp(today), "data", data));
                }
                case "/api/quote-equity": {
                    Stock stock = stocks.get(q.getOrDefault("symbol", ""));
                    if (stock == null) {
                        return Answer.notFound();
                    }
                    return Answer.json("trade_info".equals(q.get("section")) ? tradeInfo(stock) : quoteEquity(stock));
                }
                case "/api/historical/cm/equity": {
                    Stock stock = stocks.get(q.getOrDefault("symbol", ""));
                    if (stock == null) {
                        return Answer.notFound();
                    }
                    List<Object> data = new ArrayList<>();
                    for (Session s : newestFirst(stock.symbol)) {
                        data.add(Json.obj("CH_SYMBOL", stock.symbol, "CH_SERIES", series(stock),
                                "mTIMESTAMP", date(s.date), "CH_OPENING_PRICE", s.open,
                                "CH_TRADE_HIGH_PRICE", s.high, "CH_TRADE_LOW_PRICE", s.low,
                                "CH_CLOSING_PRICE", s.close, "CH_TOT_TRADED_QTY", s.volume));
                    }
                    return Answer.json(Json.obj("data", data));
                }
                case "/api/live-analysis-most-active-securities": {
                    String by = q.getOrDefault("index", "");
                    if (!by.equals("volume") && !by.equals("value")) {
                        return Answer.notFound();
                    }
                    List<Stock> list = quoted(s -> true);
                    list.sort(Comparator.comparingDouble((Stock s) -> by.equals("volume")
                            ? last(s.symbol).volume : last(s.symbol).volume * last(s.symbol).close).reversed());
                    List<Object> data = new ArrayList<>();
                    for (Stock s : list) {
                        Session l = last(s.symbol);
                        data.add(Json.obj("symbol", s.symbol, "lastPrice", l.close, "pChange", pChange(s.symbol),
                                "totalTradedVolume", l.volume, "totalTradedValue", l.volume * l.close));
                    }
                    return Answer.json(Json.obj("timestamp", stamp(today), "data", data));
                }
                case "/api/market-data-pre-open":
                    return preOpen(q.getOrDefault("key", ""));
                case "/api/equity-stockIndices": {
                    String name = q.getOrDefault("index", "");
                    if (!indices.containsKey(name)) {
                        return Answer.notFound();
                    }
                    Session s = last(name);
                    long volume = members(name).stream().mapToLong(m -> last(m.symbol).volume).sum();
                    List<Object> data = new ArrayList<>();
                    data.add(Json.obj("symbol", name, "lastPrice", s.close, "change", change(name),
                            "pChange", pChange(name), "totalTradedVolume", volume));
                    for (Stock m : members(name)) {
                        data.add(Json.obj("symbol", m.symbol, "lastPrice", last(m.symbol).close,
                                "change", change(m.symbol), "pChange", pChange(m.symbol),
                                "totalTradedVolume", last(m.symbol).volume));
                    }
                    return Answer.json(Json.obj("timestamp", stamp(today), "metadata", Json.obj("indexName", name,
                            "last", s.close, "change", change(name), "percChange", pChange(name),
                            "totalTradedVolume", volume), "data", data));
                }
                case "/api/live-analysis-variations": {
                    String list = q.getOrDefault("index", "");
                    if (!list.equals("gainers") && !list.equals("loosers")) {
                        return Answer.notFound();
                    }
                    List<Object> data = new ArrayList<>();
                    for (Stock s : movers(list.equals("gainers"))) {
                        data.add(Json.obj("symbol", s.symbol, "ltp", last(s.symbol).close,
                                "net_price", pChange(s.symbol), "trade_quantity", last(s.symbol).volume));
                    }
                    return Answer.json(Json.obj("NIFTY", Json.obj("timestamp", stamp(today), "data", data)));
                }
                default:
                    return Answer.notFound();
            }
        }

        String series(Stock stock) {
            return stock.segment.equals("SME") ? "SM" : "EQ";
        }

        Object quoteEquity(Stock stock) {
            List<Session> list = sessions.get(stock.symbol);
            Session l = last(stock.symbol), p = previous(stock.symbol);
            Session high = list.stream().max(Comparator.comparingDouble(s -> s.high)).get();
            Session low = list.stream().min(Comparator.comparingDouble(s -> s.low)).get();
            // The real VWAP is the volume-weighted average of the day's trades; this is the last
            // session's (high + low + close) / 3. The week high and low span every session in the
            // file, not the last 52 weeks.
            Map<String, Object> price = Json.obj("lastPrice", l.close, "open", l.open, "close", l.close,
                    "vwap", (l.high + l.low + l.close) / 3,
                    "intraDayHighLow", Json.obj("min", l.low, "max", l.high),
                    "weekHighLow", Json.obj("min", low.low, "minDate", date(low.date), "max", high.high,
                            "maxDate", date(high.date)));
            // A first day's quote has no previous close, so no change and no price band either.
            if (p != null) {
                // The band here is always 20% either side of the previous close. The exchange sets
                // a band for each stock, and many are narrower.
                price.putAll(Json.obj("change", change(stock.symbol), "pChange", pChange(stock.symbol),
                        "previousClose", p.close, "lowerCP", fixed(p.close * 0.8), "upperCP", fixed(p.close * 1.2)));
            }
            return Json.obj("info", Json.obj("symbol", stock.symbol, "companyName", stock.company),
                    "metadata", Json.obj("series", series(stock), "symbol", stock.symbol, "isin", stock.isin,
                            "lastUpdateTime", stamp(today), "pdSymbolPe", l.close / stock.eps,
                            "pdSectorPe", stock.sectorPe, "pdSectorInd", stock.sectorIndex),
                    "securityInfo", Json.obj("faceValue", stock.faceValue),
                    "priceInfo", price);
        }

        Object tradeInfo(Stock stock) {
            Session l = last(stock.symbol);
            List<Map<String, Object>> bid = book(stock.symbol, true), ask = book(stock.symbol, false);
            return Json.obj("marketDeptOrderBook", Json.obj("totalBuyQuantity", total(bid),
                    "totalSellQuantity", total(ask), "bid", bid, "ask", ask,
                    "tradeInfo", Json.obj("totalTradedVolume", l.volume,
                            "totalTradedValue", l.volume * l.close / 1e5,
                            "ffmc", l.close * stock.shares * 100)));
        }

        Answer preOpen(String key) {
            Predicate<Stock> filter;
            switch (key) {
                case "NIFTY": filter = s -> s.indices.contains(NIFTY); break;
                case "BANKNIFTY": filter = s -> s.indices.contains(BANK_NIFTY); break;
                case "SME": filter = s -> s.segment.equals("SME"); break;
                case "FO": filter = s -> s.segment.equals("FO"); break;
                case "OTHERS": filter = s -> s.segment.equals("EQ"); break;
                case "ALL": filter = s -> true; break;
                default: return Answer.notFound();
            }
            List<Object> data = new ArrayList<>();
            for (Stock s : quoted(filter)) {
                // The equilibrium price is the day's opening; the matched quantity a hundredth of
                // the day's volume.
                Session l = last(s.symbol);
                // The real pre-open figures come from the call auction's orders. Here the price is
                // taken from the day's open and the quantity is computed from the volume.
                double prevClose = previous(s.symbol).close;
                data.add(Json.obj("metadata", Json.obj("symbol", s.symbol, "iep", l.open,
                        "change", l.open - prevClose, "pChange", (l.open - prevClose) / prevClose * 100,
                        "previousClose", prevClose, "finalQuantity", l.volume / 100)));
            }
            return Answer.json(Json.obj("data", data));
        }

        /** NIFTY 50 stocks that rose (or fell), the largest move first. */
        List<Stock> movers(boolean gainers) {
            List<Stock> list = quoted(s -> s.indices.contains(NIFTY) && (gainers ? pChange(s.symbol) > 0 : pChange(s.symbol) < 0));
            list.sort(Comparator.comparingDouble(s -> gainers ? -pChange(s.symbol) : pChange(s.symbol)));
            return list;
        }

        // ---- www1.nseindia.com

        Answer nseLegacy(String path) {
            String folder = "/live_market/dynaContent/";
            if (path.equals(folder + "live_analysis/gainers/niftyGainers1.json")
                    || path.equals(folder + "live_analysis/losers/niftyLosers1.json")) {
                List<Object> data = new ArrayList<>();
                for (Stock s : movers(path.contains("gainers"))) {
                    data.add(Json.obj("symbol", s.symbol, "ltp", grouped(last(s.symbol).close),
                            "netPrice", fixed(pChange(s.symbol)), "tradedQuantity", grouped(last(s.symbol).volume)));
                }
                return Answer.json(Json.obj("time", legacyTime(today), "data", data));
            }
            for (IndexInfo index : indices.values()) {
                if (path.equals(folder + "live_watch/stock_watch/" + index.watch)) {
                    return Answer.json(stockWatch(index.name));
                }
            }
            return Answer.notFound();
        }

        Object stockWatch(String name) {
            List<Object> data = new ArrayList<>();
            long volume = 0;
            for (Stock m : members(name)) {
                Session l = last(m.symbol);
                volume += l.volume;
                data.add(Json.obj("symbol", m.symbol, "open", grouped(l.open), "high", grouped(l.high),
                        "low", grouped(l.low), "ltP", grouped(l.close), "ptsC", fixed(change(m.symbol)),
                        "per", fixed(pChange(m.symbol)), "trdVol", fixed(l.volume / 1e5)));
            }
            Object header = Json.obj("indexName", name, "ltp", grouped(last(name).close),
                    "ch", fixed(change(name)), "per", fixed(pChange(name)));
            return Json.obj("time", legacyTime(today), "latestData", List.of(header),
                    "trdVolumesumMil", fixed(volume / 1e6), "data", data);
        }

        // ---- in.finance.yahoo.com

        Answer quotePages(String path) {
            if (!path.startsWith("/quote/")) {
                return Answer.notFound();
            }
            String[] parts = path.substring("/quote/".length()).split("/");
            String symbol = parts[0];
            boolean history = parts.length > 1 && parts[1].equals("history");
            for (IndexInfo index : indices.values()) {
                if (index.yahoo.equals(symbol)) {
                    return history ? historyPage(index.name) : indexPage(index);
                }
            }
            String exchange = symbol.endsWith(".NS") ? "NSE" : symbol.endsWith(".BO") ? "BSE" : null;
            Stock stock = exchange == null ? null : stocks.get(symbol.substring(0, symbol.length() - 3));
            if (stock == null) {
                return new Answer(404, "text/html", "<html><body>Symbol not found</body></html>");
            }
            return history ? historyPage(stock.symbol) : stockPage(stock, symbol, exchange);
        }

        /**
         * The page head: a strip of the first three indices (three figures each), the name, the
         * price, the change and the market notice. The price and change carry the Trsdu(0.3s)
         * class like the strip's figures, so they are its 10th and 11th elements of that class.
         */
        String pageHead(String title, String name, String exchange) {
            StringBuilder html = new StringBuilder("<div id=\"market-summary\">");
            indices.values().stream().limit(3).forEach(index -> html.append("<a>").append(index.name)
                    .append("<span class=\"Trsdu(0.3s) Fz(s)\">").append(grouped(last(index.name).close)).append("</span>")
                    .append("<span class=\"Trsdu(0.3s) Fz(s)\">").append(signed(change(index.name))).append("</span>")
                    .append("<span class=\"Trsdu(0.3s) Fz(s)\">(").append(signed(pChange(index.name))).append("%)</span></a>"));
            Session l = last(name);
            return html.append("</div><div id=\"quote-header-info\"><h1 class=\"D(ib) Fz(18px)\">").append(title)
                    .append("</h1><span class=\"Trsdu(0.3s) Fw(b) Fz(36px) Mb(-4px) D(ib)\">").append(grouped(l.close))
                    .append("</span><span class=\"Trsdu(0.3s) Fw(500) Pstart(10px) Fz(24px)\">").append(signed(change(name)))
                    .append(" (").append(signed(pChange(name))).append("%)</span><div id=\"quote-market-notice\"><span>")
                    .append(exchange).append(" - At close: ").append(date(today)).append(" 3:30PM IST</span></div></div>")
                    .toString();
        }

        String table(String[][] rows) {
            StringBuilder html = new StringBuilder("<table id=\"quote-summary\">");
            for (String[] row : rows) {
                html.append("<tr><td>").append(row[0]).append("</td><td class=\"Ta(end) Fw(600) Lh(14px)\">")
                        .append(row[1]).append("</td></tr>");
            }
            return html.append("</table>").toString();
        }

        String range(double low, double high) {
            return grouped(low) + " - " + grouped(high);
        }

        long average(String name) {
            // The average covers every session in the file, today's included, whatever their
            // number.
            return Math.round(sessions.get(name).stream().mapToLong(s -> s.volume).average().orElse(0));
        }

        String yearRange(String name) {
            List<Session> list = sessions.get(name);
            // This "52-week" range spans every session in the file, however many weeks they cover.
            return range(list.stream().mapToDouble(s -> s.low).min().getAsDouble(),
                    list.stream().mapToDouble(s -> s.high).max().getAsDouble());
        }

        Answer indexPage(IndexInfo index) {
            Session l = last(index.name);
            return Answer.html(pageHead(index.name + " (" + index.yahoo + ")", index.name, "NSE") + table(new String[][]{
                    {"Previous close", grouped(previous(index.name).close)}, {"Open", grouped(l.open)},
                    {"Volume", grouped(l.volume)}, {"Day's range", range(l.low, l.high)},
                    {"52-week range", yearRange(index.name)}, {"Avg. volume", grouped(average(index.name))}}));
        }

        Answer stockPage(Stock stock, String symbol, String exchange) {
            if (previous(stock.symbol) == null) {
                return new Answer(404, "text/html", "<html><body>No quote yet</body></html>");
            }
            Session l = last(stock.symbol);
            Map<String, Object> bid = book(stock.symbol, true).get(0), ask = book(stock.symbol, false).get(0);
            // Beta, earnings date, dividend, ex-dividend date and target are "N/A" for every
            // stock. The real page fills them for most listed stocks.
            return Answer.html(pageHead(stock.company + " (" + symbol + ")", stock.symbol, exchange) + table(new String[][]{
                    {"Previous close", grouped(previous(stock.symbol).close)}, {"Open", grouped(l.open)},
                    {"Bid", grouped((Double) bid.get("price")) + " x " + bid.get("quantity")},
                    {"Ask", grouped((Double) ask.get("price")) + " x " + ask.get("quantity")},
                    {"Day's range", range(l.low, l.high)}, {"52-week range", yearRange(stock.symbol)},
                    {"Volume", grouped(l.volume)}, {"Avg. volume", grouped(average(stock.symbol))},
                    {"Market cap", grouped(l.close * stock.shares) + "Cr"}, {"Beta (5Y monthly)", "N/A"},
                    {"PE ratio (TTM)", fixed(l.close / stock.eps)}, {"EPS (TTM)", fixed(stock.eps)},
                    {"Earnings date", "N/A"}, {"Forward dividend &amp; yield", "N/A (N/A)"},
                    {"Ex-dividend date", "N/A"}, {"1y target est", "N/A"}}));
        }

        /** Seven cells a session, newest first: date, open, high, low, close, adjusted close, volume. */
        Answer historyPage(String name) {
            StringBuilder html = new StringBuilder("<table data-test=\"historical-prices\"><thead><tr><th>Date</th>"
                    + "<th>Open</th><th>High</th><th>Low</th><th>Close*</th><th>Adj. close**</th><th>Volume</th></tr></thead><tbody>");
            for (Session s : newestFirst(name)) {
                html.append("<tr>");
                // The adjusted close repeats the close. The real history page adjusts past closes
                // for splits and dividends.
                for (String cell : new String[]{date(s.date), grouped(s.open), grouped(s.high), grouped(s.low),
                        grouped(s.close), grouped(s.close), grouped(s.volume)}) {
                    html.append("<td>").append(cell).append("</td>");
                }
                html.append("</tr>");
            }
            return Answer.html(html.append("</tbody></table>").toString());
        }

        // ---- raw.githubusercontent.com: the app's own data files

        Answer appData(String path) {
            String folder = "/example-owner/MarketData/master/";
            if (path.equals(folder + "stocks.json")) {
                List<Object> data = new ArrayList<>();
                for (String symbol : stocks.keySet()) {
                    data.add(Json.obj("SYMBOLS", symbol));
                }
                return Answer.json(Json.obj("data", data));
            }
            if (path.equals(folder + "indices.json")) {
                // The previous session of every index, stamped with that session's date.
                List<Object> data = new ArrayList<>();
                LocalDate date = null;
                for (IndexInfo index : indices.values()) {
                    Session p = previous(index.name);
                    date = p.date;
                    data.add(Json.obj("index", index.name, "last", p.close, "high", p.high, "low", p.low));
                }
                return Answer.json(Json.obj("timestamp", stamp(date), "data", data));
            }
            return Answer.notFound();
        }
    }

    // ---- text forms

    static String date(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", EN));
    }

    static String stamp(LocalDate date) {
        // Every stamp reads 15:30:00, whatever the time of the request. The real feeds stamp the
        // time of their last update while the market is open.
        return date(date) + " 15:30:00";
    }

    static String legacyTime(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", EN)) + " 15:30:00";
    }

    /** Two decimals, with a change that rounds to nothing written "0.00", never "-0.00". */
    static String fixed(double value) {
        return round(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String signed(double value) {
        String text = fixed(value);
        return text.startsWith("-") || text.equals("0.00") ? text : "+" + text;
    }

    static String grouped(double value) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(EN)).format(round(value));
    }

    static String grouped(long value) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(EN)).format(value);
    }

    static BigDecimal round(double value) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
        return rounded.signum() == 0 ? BigDecimal.ZERO.setScale(2) : rounded;
    }

    /** Just enough JSON writing for the answers: maps, lists, strings and numbers. */
    static class Json {
        static Map<String, Object> obj(Object... pairs) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < pairs.length; i += 2) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
            return map;
        }

        static String write(Object value) {
            if (value instanceof Map) {
                return ((Map<?, ?>) value).entrySet().stream()
                        .map(e -> write(e.getKey()) + ":" + write(e.getValue()))
                        .collect(Collectors.joining(",", "{", "}"));
            }
            if (value instanceof List) {
                return ((List<?>) value).stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            }
            if (value instanceof Double) {
                return round((Double) value).stripTrailingZeros().toPlainString();
            }
            if (value instanceof Number) {
                return value.toString();
            }
            return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }
}
