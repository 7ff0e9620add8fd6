/*
 * Holds one per-symbol, per-date summary line: call and put open interest with callOIpctChg and
 * putOIpctChg and the absolute changes, call and put volume with their changes, and a pcr value
 * with pcrChg. Apart from the trade date every value is a String, so figures arrive already
 * formatted and no arithmetic happens here. The full constructor sets every field, and setters
 * replace single values without checks.
 */
package unnamed;

import java.util.Date;

public class OptionSummaryRow {
	
	private Date tradeDate;
	private String symbol;
	/**
	 * Because these figures are strings, sorting or comparing them uses text order; for example
	 * "900" sorts after "1000".
	 */
	private String callOI;
	private String callOIChg;
	private String callOIpctChg;
	private String callVolume;
	private String callVolumeChg;	
	
	private String putOI;
	private String putOIChg;
	private String putOIpctChg;
	private String putVolume;
	private String putVolumeChg;	
			
	private String pcr;
	private String pcrChg;	
	
	public OptionSummaryRow()
	{
		
	}

	/**
	 * The arguments follow field order exactly, with each call figure followed later by its put
	 * counterpart in the same relative position. All arguments except tradeDt are Strings, so the
	 * compiler cannot catch two swapped figures.
	 */
	public OptionSummaryRow(Date tradeDt, String sym, String callOI_,
			String callOIChg_, String callOIpctChg_,
			String callVolume_, String callVolumeChg_, String putOI_, 
			String putOIChg_, String putOIpctChg_, String putVolume_, 
			String putVolumeChg_, String pcr_, String pcrChg_) { 
		tradeDate = tradeDt;
		symbol = sym;
		callOI = callOI_;
		callOIChg = callOIChg_;
		callOIpctChg = callOIpctChg_;
		callVolume = callVolume_; 		
		callVolumeChg = callVolumeChg_;
	    putOI = putOI_;
	    putOIChg = putOIChg_;
	    putOIpctChg = putOIpctChg_;
	    putVolume = putVolume_; 
	    putVolumeChg = putVolumeChg_;
	    pcr = pcr_;
	    pcrChg = pcrChg_;
	}
	
	
	public Date getTradeDate() {
		return tradeDate;
	}

	/**
	 * The Date reference is kept without copying, so later changes to that Date object show
	 * through getTradeDate.
	 */
	public void setTradeDate(Date tradeDt) {
		this.tradeDate = tradeDt;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String sym) {
		this.symbol = sym;
	}

	public String getCallOI() {
		return callOI;
	}

	public void setCallOI(String callOI_) {
		this.callOI = callOI_;
	}

	public String getCallVolume() {
		return callVolume;
	}

	public void setCallVolume(String callVolume_) {
		this.callVolume = callVolume_;
	}

	public String getCallVolumeChg() {
		return callVolumeChg;
	}

	public void setCallVolumeChg(String callVolumeChg_) {
		this.callVolumeChg = callVolumeChg_;
	}

	public String getCallOIChg() {
		return callOIChg;
	}

	public void setCallOIChg(String callOIChg_) {
		this.callOIChg = callOIChg_;
	}

	public String getCallOIpctChg() {
		return callOIpctChg;
	}

	public void setCallOIpctChg(String callOIpctChg_) {
		this.callOIpctChg = callOIpctChg_;
	}



	public String getPutOI() {
		return putOI;
	}

	public void setPutOI(String putOI_) {
		this.putOI = putOI_;
	}

	public String getPutOIChg() {
		return putOIChg;
	}

	public void setPutOIChg(String putOIChg_) {
		this.putOIChg = putOIChg_;
	}

	public String getPutOIpctChg() {
		return putOIpctChg;
	}

	public void setPutOIpctChg(String putOIpctChg_) {
		this.putOIpctChg = putOIpctChg_;
	}

	public String getPutVolume() {
		return putVolume;
	}

	public void setPutVolume(String putVolume_) {
		this.putVolume = putVolume_;
	}

	public String getPcr() {
		return pcr;
	}

	public void setPcr(String pcr_) {
		this.pcr = pcr_;
	}

	public String getPutVolumeChg() {
		return putVolumeChg;
	}

	public void setPutVolumeChg(String putVolumeChg_) {
		this.putVolumeChg = putVolumeChg_;
	}

	public String getPcrChg() {
		return pcrChg;
	}

	public void setPcrChg(String pcrChg_) {
		this.pcrChg = pcrChg_;
	}		

}
