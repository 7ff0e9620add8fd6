/*
 * Holds one row of option chain data for a symbol at a single strike: the trade date and
 * expiration as strings, the current and strike prices, and, for the call side and the put side,
 * open interest, volume, implied volatility and price along with their changes. An object is
 * either built empty and filled through setters, or built in one step by the full constructor. No
 * member checks or converts its value, so any field may hold null.
 */
package unnamed;

public class CloudOptionQuote {
	
	/**
	 * The trade date is kept as raw text, unlike the Date used by OptionQuote, so its format is
	 * whatever the caller supplies.
	 */
	private String trade;
	private String symbol;
	private Double strikePrice;
	private Double currentPrice;
	
	/**
	 * Call-side counts use Integer and call-side prices and volatilities use Double; as boxed
	 * types they stay null when never set, rather than defaulting to zero.
	 */
	private Integer callOI;
	private Integer callOIChg;
	private Integer callVolume;
	private Double callIV;
	private Double callIVChg;
	private Double callPrice;
	private Double callPriceChg;

	/**
	 * The put group mirrors the call group field for field, so adding a metric to one side means
	 * adding the matching field, constructor argument and accessors on the other.
	 */
	private Integer putOI;
	private Integer putOIChg;
	private Integer putVolume;
	private Double putIV;
	private Double putIVChg;
	private Double putPrice;
	private Double putPriceChg;
	private String expiration;
	
	public CloudOptionQuote()
	{
		
	}
	
	/**
	 * The argument order differs from the field order: the current price p comes before the strike
	 * strk, and because both are Double, swapping them still compiles. callIVChg and putIVChg have
	 * no parameter, so after this constructor they remain null until setCallIVChg or setPutIVChg
	 * is called.
	 */
	public CloudOptionQuote(String tradeDate, String sym, Double p, Double strk,
		Integer callOI_, Integer callOIChg_, 
		Integer callVol, Double callIV_, 
		Double callPrice_, Double callPriceChg_,
		Integer putOI_, Integer putOIChg_, Integer putVol, Double putIV_, 
		Double putPrice_, Double putPriceChg_, String exp)
	{
		trade = tradeDate;
	    symbol = sym;
	    strikePrice = strk;
	    currentPrice = p;
	    callOI = callOI_;
	    callOIChg = callOIChg_;
	    callVolume = callVol;
	    callIV = callIV_;
	    callPrice = callPrice_;
	    callPriceChg = callPriceChg_;
	    putOI = putOI_;
	    putOIChg = putOIChg_;
	    putVolume = putVol;
	    putIV = putIV_;
	    putPrice = putPrice_;
	    putPriceChg = putPriceChg_;
	    expiration = exp;
	}
	
	
	
	

	public String getTrade() {
		return trade;
	}







	public void setTrade(String trade) {
		this.trade = trade;
	}







	public String getSymbol() {
		return symbol;
	}






	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}






	public Double getStrikePrice() {
		return strikePrice;
	}






	public void setStrikePrice(Double strikePrice) {
		this.strikePrice = strikePrice;
	}






	public Double getCurrentPrice() {
		return currentPrice;
	}






	public void setCurrentPrice(Double currentPrice) {
		this.currentPrice = currentPrice;
	}






	public Integer getCallOI() {
		return callOI;
	}






	public void setCallOI(Integer callOI) {
		this.callOI = callOI;
	}






	public Integer getCallOIChg() {
		return callOIChg;
	}






	public void setCallOIChg(Integer callOIChg) {
		this.callOIChg = callOIChg;
	}






	public Integer getCallVolume() {
		return callVolume;
	}






	public void setCallVolume(Integer callVolume) {
		this.callVolume = callVolume;
	}






	public Double getCallIV() {
		return callIV;
	}






	public void setCallIV(Double callIV) {
		this.callIV = callIV;
	}






	public Double getCallIVChg() {
		return callIVChg;
	}






	public void setCallIVChg(Double callIVChg) {
		this.callIVChg = callIVChg;
	}






	public Double getCallPrice() {
		return callPrice;
	}






	public void setCallPrice(Double callPrice) {
		this.callPrice = callPrice;
	}






	public Double getCallPriceChg() {
		return callPriceChg;
	}






	public void setCallPriceChg(Double callPriceChg) {
		this.callPriceChg = callPriceChg;
	}






	public Integer getPutOI() {
		return putOI;
	}






	public void setPutOI(Integer putOI) {
		this.putOI = putOI;
	}






	public Integer getPutOIChg() {
		return putOIChg;
	}






	public void setPutOIChg(Integer putOIChg) {
		this.putOIChg = putOIChg;
	}






	public Integer getPutVolume() {
		return putVolume;
	}






	public void setPutVolume(Integer putVolume) {
		this.putVolume = putVolume;
	}






	public Double getPutIV() {
		return putIV;
	}






	public void setPutIV(Double putIV) {
		this.putIV = putIV;
	}






	public Double getPutIVChg() {
		return putIVChg;
	}






	public void setPutIVChg(Double putIVChg) {
		this.putIVChg = putIVChg;
	}






	public Double getPutPrice() {
		return putPrice;
	}






	public void setPutPrice(Double putPrice) {
		this.putPrice = putPrice;
	}






	public Double getPutPriceChg() {
		return putPriceChg;
	}






	public void setPutPriceChg(Double putPriceChg) {
		this.putPriceChg = putPriceChg;
	}






	public String getExpiration() {
		return expiration;
	}






	/**
	 * Stores the expiration as a plain string without parsing, the same as the exp constructor
	 * argument.
	 */
	public void setExpiration(String exp) {
		this.expiration = exp;
	}

	
	
	
};
