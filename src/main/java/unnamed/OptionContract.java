/*
 * Identifies a contract by symbol, expiry date text, security type, option type and strike, all
 * stored as given with no parsing or validation.
 */
package unnamed;

public class OptionContract {
    private String symbol;
    /**
     * Kept as text in whatever format the caller supplies.
     */
    private String expiryDt;
    private String secType;
    private String optType;
    private Double strike;

    public OptionContract(String symbol, String expiryDt, String secType, String optType, Double strike) {
        this.symbol = symbol;
        this.expiryDt = expiryDt;
        this.secType = secType;
        this.optType = optType;
        this.strike = strike;
    }

    /**
     * Two-argument form: secType is fixed to "FUT", while optType and strike stay null, so reading
     * a strike from such a contract gives null.
     */
    public OptionContract(String symbol, String expiryDt) {
        this.symbol = symbol;
        this.expiryDt = expiryDt;
        this.secType = "FUT";
    }
    
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getExpiryDt() {
        return expiryDt;
    }

    public void setExpiryDt(String expiryDt) {
        this.expiryDt = expiryDt;
    }

    public String getSecType() {
        return secType;
    }

    public void setSecType(String secType) {
        this.secType = secType;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public Double getStrike() {
        return strike;
    }

    public void setStrike(Double strike) {
        this.strike = strike;
    }
}
