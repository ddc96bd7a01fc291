package com.lorlerel.camarillapivot.Constants;

/**
 * Addresses of the market-data feeds. Base_URL is the legacy NSE site's dynamic-content folder;
 * the NEW_WEB_* bases take the list name (or index name) appended as their last query value.
 */
public class Constants {
    public static final String Base_URL = "https://www1.nseindia.com/live_market/dynaContent/";

    public static final String OLD_WEB_NIFTY_GAINERS = Base_URL + "live_analysis/gainers/niftyGainers1.json";
    public static final String OLD_WEB_NIFTY_LOSERS = Base_URL + "live_analysis/losers/niftyLosers1.json";

    private static final String NEW_WEB_API = "https://www.nseindia.com/api/";
    public static final String NEW_WEB_INDICES_BASE = NEW_WEB_API + "equity-stockIndices?index=";
    public static final String NEW_WEB_MARKET_MOVERS = NEW_WEB_API + "live-analysis-variations?index=";
    public static final String NEW_WEB_BEST_MOVERS = NEW_WEB_API + "live-analysis-most-active-securities?index=";
    public static final String PRE_OPEN_URL = NEW_WEB_API + "market-data-pre-open?key=";

    // The app's own data files, kept beside PivotPoint's QUERY_URL file.
    private static final String MY_WEB_DATA = "https://raw.githubusercontent.com/example-owner/MarketData/master/";
    public static final String MY_WEB_STOCKS_LOAD = MY_WEB_DATA + "stocks.json";
    public static final String MY_WEB_INDICES_JSON = MY_WEB_DATA + "indices.json";
}
