/*
 * Holds flow figures for one side of an option at one strike: trade date, symbol, strike and
 * current price, an option type string, open interest, volume and implied volatility, each with
 * its change. It is a plain value holder filled by its full constructor or by setters, with no
 * validation.
 */
package unnamed;

import java.util.Date;

public class OptionFlowStats 
{
	
	private Date tradeDate;
	private String symbol;;
	private Double strikePrice;
	private Double currentPrice;
	private String optionType;
	
	/**
	 * Open interest and its change are stored as strings while volume is an Integer, so callers
	 * must format or parse open interest themselves.
	 */
	private String openInterest;
	private String openInterestChg;
	private Integer volume;
	private Integer volumeChg;
	private Double iv;
	private Double ivChg;

	public OptionFlowStats()
	{
		
	}
	
	/**
	 * The parameter order does not match the field order: strk comes before price, and volChg
	 * follows iv_ instead of vol. Since vol and volChg are both Integer, passing them in the wrong
	 * slots still compiles.
	 */
	public OptionFlowStats(Date tradeDate_, String sym, Double strk, Double price, String oType, 
			String oI, String oIChg, Integer vol, Double iv_, Integer volChg, Double ivChg_)
	{
		tradeDate = tradeDate_;
		strikePrice = strk;
		currentPrice = price;	
		optionType = oType;
		symbol = sym;	
		openInterest = oI;
		openInterestChg = oIChg;
		volume = vol;
		volumeChg = volChg;
		iv = iv_;
		ivChg = ivChg_;
	}
	
	public Date getTradeDate() {
		return tradeDate;
	}
	public void setTradeDate(Date tradeDate) {
		this.tradeDate = tradeDate;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getOptionType() {
		return optionType;
	}
	public void setOptionType(String optionType) {
		this.optionType = optionType;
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

	public String getOpenInterest() {
		return openInterest;
	}

	public void setOpenInterest(String oI) {
		this.openInterest = oI;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}
	
	public Integer getVolumeChg() {
		return volumeChg;
	}

	public void setVolumeChg(Integer volumeChg) {
		this.volumeChg = volumeChg;
	}

	public Double getIv() {
		return iv;
	}

	public void setIv(Double iv) {
		this.iv = iv;
	}

	public Double getIvChg() {
		return ivChg;
	}

	public void setIvChg(Double ivChg) {
		this.ivChg = ivChg;
	}

	public String getOpenInterestChg() {
		return openInterestChg;
	}

	public void setOpenInterestChg(String oIChg) {
		this.openInterestChg = oIChg;
	}	
	
};
