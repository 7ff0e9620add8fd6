/*
 * Pairs a symbol with a map of its expiry date strings; when filled by loadExpiryDates, the keys
 * count up from 1.
 */
package unnamed;

import java.util.HashMap;

public class SymbolExpiries {
    /*
    Models ExpiryDates for each symbol
    SymbolExpires
    Symbol | ExpiryDates(Map)
    AUBANK | <1, 29-Jun-18>; <2, 27-Jul-18>;
    */
    private String symbol;
    private HashMap<Integer, String> expiryDates;

    /**
     * Stores the map reference passed in, so later changes to that map show through
     * getExpiryDates.
     */
    public SymbolExpiries(String symbol, HashMap<Integer, String> expDts) {
        this.symbol = symbol;
        this.expiryDates = expDts;
    }

    public HashMap<Integer, String> getExpiryDates() {
        return expiryDates;
    }

    public void setExpiryDates(HashMap<Integer, String> expDts) {
        this.expiryDates = expDts;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
    
}
