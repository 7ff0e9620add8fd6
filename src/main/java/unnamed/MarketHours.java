/*
 * Scrapes an option-chain web page into OptionQuote rows. It also copies open-interest rows from
 * MySQL, and it writes both kinds of rows into the Derby tables TB_OPTIONSOILIVE and
 * TB_OPTIONSOILIVE_HIST. fetchAllOptionChains turns each symbol's stored expiry dates into the
 * page's date form and calls fetchOptionChain. That method fills the shared optionItems list and
 * hands it to saveOptionChain, which calls bindOptionRows once per table. loadCloudDataIfMissing
 * checks whether Derby already has rows after 09:00 today; if it has none, loadCloudData fills
 * cloudRows from MySQL and saves them the same way, passing the marker trade date "trade_date".
 * All methods share the static per-row fields, sqlText and the two lists, so concurrent calls
 * would overwrite each other's values.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import quarirex.QuariRex;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MarketHours {

           /**
            * Starts at 0, and the first caught integrity-constraint violation sets it to 1;
            * several handlers print or log the exception only while it is still 0, so repeated
            * duplicate rows do not flood the output.
            */
           static Integer   duplicateWarningShown = 0;
    
           /**
            * Holds the strike rows scraped by the current fetchOptionChain call; bindOptionRows
            * reads this list directly in its non-marker branch, and it is cleared after each save
            * so the next expiry starts empty.
            */
           static ObservableList<OptionQuote> optionItems  = FXCollections.observableArrayList();
           /**
            * Holds the rows read from MySQL by loadCloudData; the marker branch of bindOptionRows
            * and bindCloudRows both index this list by position, whatever list they are passed,
            * and loadCloudData clears it after saving.
            */
           static ObservableList<CloudOptionQuote> cloudRows = FXCollections.observableArrayList();
    
   
           /**
            * These are per-row scratch values shared by the scraper, insertOptionItems and
            * loadCloudData. Each strike row overwrites them before a quote object is built, while
            * underlyingPrice keeps the value from the last two-cell header row seen.
            */
           static   Double              strikePrice             = null;
    	   static   Double              underlyingPrice         = null;
          
    	   static   Integer             callOi                  = null;
    	   static   Integer             callChgOi               = null;
    	   static   Integer             callVolume              = null;
    	   static   Double              callIv                  = null;
    	   static   Double              callLtp                 = null;
    	   static   Double              callChgLtp              = null;
    	   
    	   static   Integer             putOi                   = null;
           static   Integer             putChgOi                = null;
    	   static   Integer             putVolume               = null;
    	   static   Double              putIv                   = null;
    	   static   Double              putLtp                  = null;
    	   static   Double              putChgLtp               = null;
    	   
    	   /**
    	    * These hold header-row parse results. tradeDateText uses yyyy-MM-dd HH:mm:ss and
    	    * expiryText uses yyyy-MM-dd, and insertOptionItems reads both when it builds its SQL
    	    * text, so they reflect the last fetchOptionChain call.
    	    */
    	   static   String[]            symbolParts             = null;
    	   static   String              underlyingValueText     = null;
    	   static   String              tradeDateText           = null;
           static   String              sqlText                 = null;
           static   String              symbol                  = null;
           static   String              expiryText              = null;
           
    
    /**
     * Returns true only on a weekday within the 09:12 to 15:32 window of Kolkata wall-clock time,
     * and returns false if anything throws. For example, a Tuesday at 10:00 passes, while a
     * Tuesday at 16:00 or a Saturday at 10:00 does not.
     */
    public static boolean isMarketOpen()
    {
        boolean  isOpen = false;
        try {
               Calendar calNow = Calendar.getInstance();  // Gets the current date and time
               // Setting the zone keeps the same instant but makes the hour, minute and weekday
               // fields read as Kolkata time instead of the JVM default zone; open and close below
               // are set the same way so all three compare in one zone.
               calNow.setTimeZone(QuariRex.kolkataTimeZone);

   	       Calendar calOpen = Calendar.getInstance();
   	       calOpen.setTimeZone(QuariRex.kolkataTimeZone);
   	       
   	       Calendar calClose = Calendar.getInstance();
   	       calClose.setTimeZone(QuariRex.kolkataTimeZone);
                
        	 // Only hour and minute are set, so open and close keep the seconds and milliseconds
        	 // of their own getInstance calls; the comparison is therefore effectively by minute,
        	 // not by exact second.
        	 calOpen.set(Calendar.HOUR_OF_DAY, 9); 
        	 calOpen.set(Calendar.MINUTE, 12);  
  	       
        	 calClose.set(Calendar.HOUR_OF_DAY, 15); 
        	 calClose.set(Calendar.MINUTE, 32); 
        	  
                if(calNow.getTime().after(calOpen.getTime()) && calNow.getTime().before(calClose.getTime()))
                {
                 isOpen = true;   
                } else
                {
                 isOpen = false;
                }
               
                    // The weekday check runs only when the time window already matched, using
                    // calNow's Kolkata day of week.
                    if(isOpen == true) 
                    {
                        int day = calNow.get(Calendar.DAY_OF_WEEK);
                        //Weekend is SATURDAY, SUNDAY
                           if( (day==Calendar.SUNDAY)||(day==Calendar.SATURDAY) )
                            {
                              isOpen=false;
                            }
                    }
                  
              } catch(Exception ex)
                {
                 isOpen = false;   
                }
     return(isOpen);
}
      
/**
 * Downloads the option-chain page for one symbol and one expiry and turns each strike row into an
 * OptionQuote in optionItems. It then saves the rows with the trade time read from the page
 * header. date is expected as day, uppercase three-letter month and four-digit year, the form
 * fetchAllOptionChains supplies; it is used both in the query string and to build expiryText.
 */
public static void fetchOptionChain(String date,String nsesymbol)
{
    Document doc = null;   
    String symbolStr = null;
    Date tradeDate = null;
    // symbol first takes the argument; a two-cell header row later replaces it with the first word
    // of the underlying text, and every OptionQuote built after that uses the replaced value.
    symbol=nsesymbol;
     
    String dateStr = date;
    
    Date expdate = null;
    // Converts the page-style expiry into yyyy-MM-dd for expiryText, which insertOptionItems
    // writes as the expiry column.
    SimpleDateFormat formatter = new SimpleDateFormat("ddMMMyyyy");
    
	  try {
		  expdate = formatter.parse(dateStr);
	  } catch (ParseException ex) {
		  Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
          }
	  
	  String pattern2 = "yyyy-MM-dd";
	  SimpleDateFormat format2 = new SimpleDateFormat(pattern2);
	  expiryText = format2.format(expdate);
	  
	  try {
		    try {
                        // The base address comes from the quarirex.optionChainUrl system property,
                        // with a built-in default; symbol and date are appended as query
                        // parameters after fixed segment and instrument values.
                        String url =System.getProperty("quarirex.optionChainUrl", "https://www.nseindia.com")+"/live_market/dynaContent/live_watch/option_chain/optionKeys.jsp?segmentLink=17&instrument=OPTIDX&symbol="+nsesymbol+"&date="+date;
                      
			// Jsoup waits up to 30000 ms for the page. A failed download is only logged as a
			// warning, and the method then carries on with the later steps.
			doc = Jsoup.connect(url)
                                              .timeout(30000)
                                           .get();
            
  		} catch (Exception e) {
  			AppLogger.logger.warning("Timeout Error " + ExceptionUtils.getStackTrace(e));
  		}
		try (Connection con = DerbyConnector.getConnection()) {
			
			
			sqlText = "SELECT TRADE_DATE, SYMBOL, CURRENT_PRICE, STRIKE_PRICE, CALL_OI,CALL_CHG_OI, CALL_VOLUME, CALL_IV,CALL_LTP, CALL_CHG_LTP, PUT_OI, " +
			" PUT_IV, PUT_CHG_OI,PUT_VOLUME, PUT_LTP, PUT_CHG_LTP FROM TB_OPTIONSOILIVE A WHERE TRADE_DATE = " +
			"(SELECT MAX(TRADE_DATE) FROM TB_OPTIONSOILIVE B WHERE   A.SYMBOL=B.SYMBOL) AND A.SYMBOL='"+symbol+"'";
		    
	  		  // Every table and row on the page is scanned in document order. The header row must
	  		  // come before the strike rows so that underlyingPrice and tradeDate are set when
	  		  // each OptionQuote is built.
	  		  for(Element table: doc.select("table")) 
	  		  {
	  	  		  for(Element row: table.select("tr"))   
	  	  		  {
	  		  	  	  Elements tds = row.select("td");  
	  		  	  	              // Rows with more than 9 cells hold one strike; a 2-cell row holds the underlying value and quote time
	  		  	  	              if(tds.size()>9) {
	  		  	  	                         // Strikes whose call OI (cell 1) and put OI (cell 21)
	  		  	  	                         // are both '-' are skipped, so only strikes with open
	  		  	  	                         // interest on at least one side are stored.
	  		  	  	                         if(tds.get(1).text().equals("-") && tds.get(21).text().equals("-"))
	  		  	  	  	                    continue;
	  		  	  	                    
		  		  	  	    	if (tds.size()>9) {
			  		  	  	    	// Cell 11 holds the strike. It sits between the call cells 1
			  		  	  	    	// to 6 and the put cells 16 to 21.
			  		  	  	    	strikePrice = Double.parseDouble(tds.get(11).text());
		  		  	  	    	}
		  		  	           // Each field treats '-' as zero and otherwise strips the thousands
		  		  	           // separators before parsing. For example, '1,25,400' becomes
		  		  	           // 125400, and '12.35' stays 12.35 for the double fields.
		  		  	           if ((tds.get(1).text()).equals("-"))
		  		  	           {
		  		  	        	   callOi=0;
		    		  	       } else {    		  	        	   
		  		  	  		    callOi=Integer.parseInt(tds.get(1).text().replace(",",""));
		    		  	       }
		  		  	           if ((tds.get(2).text()).equals("-"))
		  		  	           {
		  		  	        	 callChgOi=0;
		    		  	       } else {    		  	        	   
		  		  	  		    callChgOi=Integer.parseInt(tds.get(2).text().replace(",",""));
		    		  	       }
		  		  	  	    	
		  		  	           if ((tds.get(3).text()).equals("-"))
		  		  	           {
		  		  	          		    callVolume=0;
		    		  	       } else {    		
		  		  	     	    callVolume=Integer.parseInt(tds.get(3).text().replace(",",""));
		    		  	       }
			  		  	  	    		
		  		  	           if ((tds.get(4).text()).equals("-"))
		  		  	           {
		  		  	          		    callIv=0.0;
		    		  	       } else {    		
			  		  	  	    	callIv=Double.parseDouble(tds.get(4).text().replace(",",""));
		    		  	       }
		  		  	  	    	
		  		  	           if ((tds.get(5).text()).equals("-"))
		  		  	           {
		  		  	          		    callLtp=0.0;
		    		  	       } else {    		
		  		  	  	     	callLtp=Double.parseDouble(tds.get(5).text().replace(",",""));
		    		  	       }
			  		  	  	    	
		  		  	           if ((tds.get(6).text()).equals("-"))
		  		  	           {
		  		  	          		   callChgLtp=0.0;
		    		  	       } else {    		
		  		  	  		    callChgLtp=Double.parseDouble(tds.get(6).text().replace(",",""));
		    		  	       }
		  		  		    
		  		  	           // Put cells are read in the order 16, 20, 21, 19, 18, 17. The
		  		  	           // mapping is change in LTP 16, LTP 17, IV 18, volume 19, change in
		  		  	           // OI 20 and OI 21, which mirrors the call side outward from the
		  		  	           // strike.
		  		  	           if ((tds.get(16).text()).equals("-"))
		  		  	           {
		  		  	          		   putChgLtp=0.0;
		    		  	       } else {    		
		  		  	  	    	putChgLtp= Double.parseDouble(tds.get(16).text().replace(",",""));
		    		  	       }
		  		  		    
		  		  	           if ((tds.get(20).text()).equals("-"))
		  		  	           {
		  		  	          		   putChgOi=0;
		    		  	       } else {    		
		  		  	  	    		putChgOi=Integer.parseInt(tds.get(20).text().replace(",",""));
		    		  	       }
			  		  	  	    	
		  		  	           if ((tds.get(21).text()).equals("-"))
		  		  	           {
		  		  	          		   putOi=0;
		    		  	       } else {    		
			  		  	  	    	putOi=Integer.parseInt(tds.get(21).text().replace(",",""));
		    		  	       }
			  		  	  	    	
		  		  	           if ((tds.get(19).text()).equals("-"))
		  		  	           {
		  		  	          		    putVolume=0;
		    		  	       } else {    		
		  		  	  	    		putVolume=Integer.parseInt(tds.get(19).text().replace(",",""));
		    		  	       }
			  		  	  	    	
		  		  	           if ((tds.get(18).text()).equals("-"))
		  		  	           {
		  		  	          		    putIv=0.0;
		    		  	       } else {    		
		  		  	  	    		putIv=Double.parseDouble(tds.get(18).text().replace(",",""));
		    		  	       }
			  		  	  	    	
		  		  	           if ((tds.get(17).text()).equals("-"))
		  		  	           {
		  		  	          		    putLtp=0.0;
		    		  	       } else {    		
		  		  	  	    		putLtp= Double.parseDouble(tds.get(17).text().replace(",",""));
		    		  	       }
		  		  		    
		  		  	    // Builds the row from the shared fields. tradeDate and underlyingPrice
		  		  	    // come from the latest header row, and both stay null if no header row has
		  		  	    // been seen yet.
		  		  	    optionItems.add(new OptionQuote(tradeDate, symbol,        underlyingPrice, strikePrice, callOi, callChgOi, callVolume, callIv, callLtp, callChgLtp, putOi, putChgOi,putVolume, putIv, putLtp, putChgLtp  ));
	  		  	       }
			  	  	  	       
			  	  	  	       
			  	  	  	       else if (tds.size() == 2)
			  	  	  	       {
			  	  	  	    	  // The header text holds the symbol and its value after an
			  	  	  	    	  // 'Underlying Index: ' or 'Underlying Stock: ' prefix, followed
			  	  	  	    	  // later by 'As on' and the quote time.
			  	  	  	    	  symbolStr = tds.get(1).text();
			  	  	  	        symbolStr= symbolStr.replace("Underlying Index: ","");
			  	  	  	        symbolStr= symbolStr.replace("Underlying Stock: ","");
			  	  	  	        // Once the prefix is removed, the first space-separated word is
			  	  	  	        // the symbol and the second is the value. Non-breaking spaces
			  	  	  	        // (character A0) are stripped from the value before it is parsed.
			  	  	  	        symbolParts = symbolStr.split(" ",0);
			  	  	  	        symbol=symbolParts[0];
			  	  	  	        underlyingValueText=symbolParts[1].replaceAll("\\xA0","");
                                                    // An unparsable underlying value sets the price to
                                                    // 0.0 instead of abandoning the page.
                                                    try{
		  		  	  	        underlyingPrice=Double.valueOf(underlyingValueText);
                                                    }catch(Exception e)
                                                    {
                                                   underlyingPrice=0.0;
                                                    }
			  	  	  	            // The quote time follows 'As on ' and ends with 'IST', which
			  	  	  	            // is removed. The text is parsed with MMM dd, yyyy HH:mm:ss in
			  	  	  	            // the default zone and reformatted as yyyy-MM-dd HH:mm:ss. A
			  	  	  	            // parse failure jumps to the handler below and skips saving
			  	  	  	            // this chain.
			  	  	  	            String[] tradedate = symbolStr.split("As on ");
			  	  	  	            String tradedtStr = tradedate[1];
			  	  	  	            tradedtStr=tradedtStr.replace("IST","").trim();
			  	  	  	            String pattern = "MMM dd, yyyy HH:mm:ss";
			  	  	  	            SimpleDateFormat format = new SimpleDateFormat(pattern);
			  	  	  	            String pattern1 = "yyyy-MM-dd HH:mm:ss";
			  	  	  	            SimpleDateFormat format1 = new SimpleDateFormat(pattern1);
			  	  	  	            tradeDate = format.parse(tradedtStr);
			  	  	  	            tradeDateText = format1.format(tradeDate);
			  	      }
		  	    }
		 }    
		// Saving happens once, after the whole page has been read. optionItems is cleared
		// afterwards so the next expiry does not re-insert these rows.
		saveOptionChain(optionItems,tradeDateText,expiryText);
		optionItems.clear();
		con.close();
     	} catch (Exception e) {
			Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
		}
     } catch (Exception e) {
     	Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
     }
}

/**
 * Fetches and saves every expiry of every symbol in OptionChartController.optionRecords, with one
 * page download per expiry. Stored dates are yyyy-MM-dd; they are reformatted as the day without a
 * leading zero, the uppercase month abbreviation and the year, so day 5 of March becomes 5MAR
 * followed by the year.
 */
public static void fetchAllOptionChains()
{
	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	 SimpleDateFormat sdf1 = new SimpleDateFormat("dMMMyyyy");
	 for(SymbolExpiries expDt : OptionChartController.optionRecords)
	 {
		String symbol = expDt.getSymbol();
		HashMap<Integer, String> expDates = expDt.getExpiryDates();                       
		Iterator<Map.Entry<Integer, String>> iterator = expDates.entrySet().iterator();
		while (iterator.hasNext()) {
			 // The try sits inside the loop, so an unparsable stored date is logged and only that
			 // expiry is skipped.
			 try {
				 	Map.Entry<Integer, String> entry = iterator.next();
				 	String edStr = entry.getValue();
				 	Date ed  = sdf.parse(edStr);
				 	String expDate = sdf1.format(ed).toUpperCase();
				 	fetchOptionChain(expDate,symbol);
				 	
				 } catch (ParseException ex) {
				       Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
				 }
			}
		}
}


/**
 * Inserts the same rows into TB_OPTIONSOILIVE and then TB_OPTIONSOILIVE_HIST, each through its own
 * prepared batch built by bindOptionRows. The literal tradeDate "trade_date" selects the cloudRows
 * branch, where each row carries its own times. Any other value is taken as a yyyy-MM-dd HH:mm:ss
 * trade time and expiry as yyyy-MM-dd, applied to every row of optionItems.
 */
public static void saveOptionChain(ObservableList oi_list, String tradeDate, String expiry)
{
	
	try (Connection con = DerbyConnector.getConnection()) {
		 sqlText = "INSERT INTO TB_OPTIONSOILIVE (TRADE_DATE,SYMBOL,CURRENT_PRICE,STRIKE_PRICE,CALL_OI,CALL_CHG_OI,CALL_VOLUME,CALL_IV,CALL_CHG_LTP,CALL_LTP,\n" +
		 	    	"PUT_OI,PUT_CHG_OI,PUT_IV,PUT_VOLUME,PUT_LTP,PUT_CHG_LTP,EXPIRY_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
		 	PreparedStatement pstmt = con.prepareStatement(sqlText);
		 	bindOptionRows(oi_list,pstmt,tradeDate,expiry);

		 	sqlText = "INSERT INTO TB_OPTIONSOILIVE_HIST (TRADE_DATE,SYMBOL,CURRENT_PRICE,STRIKE_PRICE,CALL_OI,CALL_CHG_OI,CALL_VOLUME,CALL_IV,CALL_CHG_LTP,CALL_LTP,\n" +
			 	    	"PUT_OI,PUT_CHG_OI,PUT_IV,PUT_VOLUME,PUT_LTP,PUT_CHG_LTP,EXPIRY_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			 	
		 	pstmt = con.prepareStatement(sqlText);
		 	// bindOptionRows catches its own SQL and parse errors, so a duplicate-key failure in
		 	// the live table still lets the history insert run.
		 	bindOptionRows(oi_list,pstmt,tradeDate,expiry);

		 	con.close();
		 
		} catch (SQLIntegrityConstraintViolationException e) {	        
	        	  e.printStackTrace();
		      if (duplicateWarningShown == 0) {
		    	  duplicateWarningShown=1;
		    	  e.printStackTrace();
		      }
	    } catch (SQLException ex) {
			Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
		}
	     
}

/**
 * Adds one batch entry per row to pstmt, binding the 17 parameters in the column order of the
 * callers' INSERT, and then executes the batch. All SQL and parse errors are caught and logged
 * here, so callers never see a failure from this method.
 */
private static void bindOptionRows(ObservableList opList, PreparedStatement pstmt, String tradeDate, String  exp_date)
{
    int count =0;
   java.sql.Date sqlDate = null;
   Timestamp timeStampDate = null;
   java.util.Date expiryDate;
   java.util.Date date;
   
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
    // The expiry is parsed as a date in IST, while trade times use the JVM default zone.
    format2.setTimeZone(TimeZone.getTimeZone("IST"));
    
    try {
    	// The marker value selects the cloud branch. Its rows are read from cloudRows by index, up
    	// to opList's size, so callers pass cloudRows itself.
    	if (tradeDate.equalsIgnoreCase("trade_date"))
    	{
	    	for(int i=0; i<opList.size(); i++ )
	    	{
	    		CloudOptionQuote items = cloudRows.get(i);
	    		// Each cloud row carries its own expiry as yyyy-MM-dd and its own trade time as
	    		// yyyy-MM-dd HH:mm:ss; these are converted to a SQL Date and Timestamp for
	    		// parameters 17 and 1.
	    		expiryDate = format2.parse(items.getExpiration());
	    		sqlDate = new java.sql.Date(expiryDate.getTime());
	    		
	    		date = format1.parse(items.getTrade());
	    		timeStampDate = new java.sql.Timestamp(date.getTime());
	    		
	    		pstmt.setTimestamp(1, timeStampDate);
	    		
	    		pstmt.setString(2, items.getSymbol()); // Symbol
	    		
	    		pstmt.setDouble(3, items.getCurrentPrice()); // Current price
	    		
	    		pstmt.setDouble(4, items.getStrikePrice()); // Strike Price
	    		
	    		pstmt.setInt(5, items.getCallOI()); //  Call OI			
	            
	    		pstmt.setInt(6, items.getCallOIChg()); // Call OI Change
	    		
	    		pstmt.setInt(7, items.getCallVolume()); // Call Volume
	    
	    		pstmt.setDouble(8, items.getCallIV()); // Call IV
	    		
	    		// Parameters 9 and 10 are the change in LTP and then the LTP, matching
	    		// CALL_CHG_LTP before CALL_LTP in the column list. The put side lists PUT_LTP
	    		// before PUT_CHG_LTP, so parameters 15 and 16 are in the opposite order.
	    		pstmt.setDouble(9, items.getCallPriceChg());  // Call Change in LTP
	    		
	    		pstmt.setDouble(10, items.getCallPrice());  // Call LTP
	    				
	    		pstmt.setInt(11, items.getPutOI());  // Put OI
	    		
	    		pstmt.setInt(12, items.getPutOIChg()); // Put OI change 
	    		
	    		pstmt.setDouble(13, items.getPutIV()); // Put IV
	    		
	    		pstmt.setInt(14, items.getPutVolume());   // Put Volume
	    		
	    		pstmt.setDouble(15, items.getPutPrice());  // Put LTP
	                          
	    		pstmt.setDouble(16, items.getPutPriceChg());  // PUT Change in LTP
	                          
	    		pstmt.setDate(17, sqlDate);  // Expiry Date 
	    		
	    	    pstmt.addBatch();       
	    	}
    	} else
    	{
    		// In the scraped branch one trade time and one expiry apply to every row, so they are
    		// parsed once before the loop. A parse failure is only printed, and the loop still
    		// runs.
    		try {
    			expiryDate = format2.parse(exp_date);
	    		sqlDate = new java.sql.Date(expiryDate.getTime());
	    		date = format1.parse(tradeDate);
	    		timeStampDate = new java.sql.Timestamp(date.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    		
	    	// Rows come from the shared optionItems list, not from opList.
	    	for(int i=0; i<optionItems.size(); i++ )
	    	{
	    		OptionQuote items = optionItems.get(i);
	    		
	    		pstmt.setTimestamp(1, timeStampDate); // Trade Date
	    		
	    		pstmt.setString(2, items.getSymbol()); // Symbol
	            
	    		pstmt.setDouble(3,items.getCurrentPrice()); // Current Price
	                          
	    		pstmt.setDouble(4, items.getStrikePrice()); // Strike Price
	                         
	    		pstmt.setInt(5, items.getCallOI());  // Call OI
	                          
	    		pstmt.setInt(6, items.getCallOIChg());  // Call OI change
	                          
	    		pstmt.setInt(7, items.getCallVolume());  // Call Volume
	                          
	    		pstmt.setDouble(8, items.getCallIV());  // Call IV
	                          
	    		pstmt.setDouble(9, items.getCallPriceChg());  // Call Change in LTP
	                          
	    		pstmt.setDouble(10, items.getCallPrice());  // Call LTP
	                          
	    		pstmt.setInt(11, items.getPutOI());  // Put OI
	                          
	    		pstmt.setInt(12, items.getPutOIChg());  // Put OI Change
	                          
	    		pstmt.setDouble(13, items.getPutIV());  // Put IV
	                          
	    		pstmt.setInt(14, items.getPutVolume());  // Put Volume
	                          
	    		pstmt.setDouble(15, items.getPutPrice());  // PUT LTP
	                          
	    		pstmt.setDouble(16, items.getPutPriceChg());  // PUT Change in LTP
	                          
	    		pstmt.setDate(17, sqlDate);  // Expiry Date 

	    		pstmt.addBatch();       
	 	  }
    	}
    	
    	// One executeBatch call sends every entry added above, for both the cloud and the scraped
    	// branch.
    	pstmt.executeBatch();
    	
	 	  } catch (java.sql.BatchUpdateException ex) {
	          // Counts the elements of getUpdateCounts for the warning message. For example, if a
	          // driver stops at the fourth of ten entries, it returns three counts and the message
	          // reports 3.
	          int[] updateCount = ex.getUpdateCounts();
	          for (int i : updateCount) {
	              count++;
	          }
	          AppLogger.logger.warning("Batch insert stopped after "+count+" rows: "+ex.getMessage());
    
    } catch (SQLIntegrityConstraintViolationException eg) {	        
    	if (duplicateWarningShown == 0) {
    		duplicateWarningShown   =1;
    		eg.printStackTrace();
    	}
    } catch (SQLException ex) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
	} catch (ParseException ex) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
	}
}

/**
 * Inserts each OptionQuote one at a time into both tables. Only the symbol is bound as a
 * parameter; the numbers are written into the SQL text from the shared fields. The trade time and
 * expiry come from tradeDateText and expiryText set by the last fetchOptionChain call, not from
 * the row.
 */
public static void insertOptionItems(ObservableList<OptionQuote>  oi_List)
{
	try (Connection con = DerbyConnector.getConnection()) {
                
		for (int i = 0; i < oi_List.size(); i++) {
			OptionQuote items = oi_List.get(i);
	    		
	    		symbol=items.getSymbol();
	            
	    		underlyingPrice=items.getCurrentPrice();
	    		
	    		strikePrice= items.getStrikePrice(); 
	    	                         
	    		callOi = items.getCallOI();  
	                          
	    		callChgOi = items.getCallOIChg(); 
	                          
	    		callVolume = items.getCallVolume(); 
	                          
	    		callIv =items.getCallIV();  
	                          
	    		callChgLtp =items.getCallPriceChg(); 
	                          
	    		callLtp = items.getCallPrice(); 
	                          
	    		putOi = items.getPutOI(); 
	                          
	    		putChgOi = items.getPutOIChg(); 
	                          
	    		putIv = items.getPutIV();  
	                          
	    		putVolume = items.getPutVolume();  
	                          
	    		putLtp = items.getPutPrice();
	                          
	    		putChgLtp = items.getPutPriceChg(); 
	    		// A duplicate on either insert is caught per row, so later rows are still
	    		// attempted. When the live insert fails, the history insert for that row is
	    		// skipped because both inserts share this try.
	    		try {                  
	        		sqlText = "INSERT INTO TB_OPTIONSOILIVE (TRADE_DATE,SYMBOL,CURRENT_PRICE,STRIKE_PRICE,CALL_OI,CALL_CHG_OI,CALL_VOLUME,CALL_IV,CALL_CHG_LTP,CALL_LTP,\n" +
					    	"PUT_OI,PUT_CHG_OI,PUT_IV,PUT_VOLUME,PUT_LTP,PUT_CHG_LTP,EXPIRY_DATE) VALUES (TIMESTAMP('"
					    	+tradeDateText+"'),?,"+underlyingPrice+","+strikePrice+","+callOi+","+callChgOi+","+callVolume+","+callIv+","+callChgLtp+
					    	","+callLtp+","+putOi+","+putChgOi+","+putIv+","+putVolume+","+putLtp+","+putChgLtp+",'"+expiryText+"')";
	        		
	        		 PreparedStatement pstmt = con.prepareStatement(sqlText);
	        		 pstmt.setString(1, symbol);
				     pstmt.executeUpdate();
				     pstmt.close();
				    sqlText = "INSERT INTO TB_OPTIONSOILIVE_HIST (TRADE_DATE,SYMBOL,CURRENT_PRICE,STRIKE_PRICE,CALL_OI,CALL_CHG_OI,CALL_VOLUME,CALL_IV,CALL_CHG_LTP,CALL_LTP,\n" +
					    	"PUT_OI,PUT_CHG_OI,PUT_IV,PUT_VOLUME,PUT_LTP,PUT_CHG_LTP,EXPIRY_DATE) VALUES (TIMESTAMP('"
					    	+tradeDateText+"'),?,"+underlyingPrice+","+strikePrice+","+callOi+","+callChgOi+","+callVolume+","+callIv+","+callChgLtp+
					    	","+callLtp+","+putOi+","+putChgOi+","+putIv+","+putVolume+","+putLtp+","+putChgLtp+",'"+expiryText+"')";
				    
	        		 pstmt = con.prepareStatement(sqlText);
	        		 pstmt.setString(1, symbol);
				     pstmt.executeUpdate();
				     pstmt.close();
	        	} catch (SQLIntegrityConstraintViolationException e) {	        
			    	  if (duplicateWarningShown == 0) {
			    		  duplicateWarningShown  =1;
			    	  }
					}
		        }//End for loop
			
		// The caller's list is emptied once every row has been attempted.
		oi_List.clear();
		con.close();
		
    } catch (SQLIntegrityConstraintViolationException e) {	        
    	Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
    } catch (SQLException ex) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
	} catch (ClassNotFoundException ex) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
	}				
}

/**
 * Counts Derby rows whose trade_date falls after 09:00 today, using the JVM default zone for
 * today's date, and calls loadCloudData only when none exist. This way a restart after data has
 * arrived does not load the same rows again.
 */
public static void loadCloudDataIfMissing()
{
try (Connection con = DerbyConnector.getConnection()) {
		Statement st = con.createStatement();
		Date nowdt = new Date();
		String pattern1 = "yyyy-MM-dd";
		
		SimpleDateFormat format1 = new SimpleDateFormat(pattern1);
		
		sqlText = "SELECT COUNT(*) AS cnt FROM tb_optionsoilive WHERE trade_date > ('"+format1.format(nowdt)+" 09:00:00')";               		
		ResultSet rs = st.executeQuery(sqlText);
		int cnt = 0;
		// COUNT(*) returns a single row, and cnt stays 0 if no row is read.
		while (rs.next())
				{
				cnt = rs.getInt("cnt");
				}
		if (cnt == 0)
		{
			loadCloudData();
			AppLogger.logger.info("getting data from the Cloud");
		}
		        con.close();
		        
	} catch (Exception e) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
	}
}

/**
 * Copies today's rows after 09:00 from the MySQL tb_optionsoilive table into cloudRows, then into
 * both Derby tables through the marker branch of saveOptionChain.
 */
public static void loadCloudData()
{
	
	try (Connection con1 = MySqlConnector.getConnection(); Connection con = DerbyConnector.getConnection()) {
			Statement st1 = con1.createStatement();
			
			ResultSet rs = null;
			Date nowdt = new Date();
			String pattern1 = "yyyy-MM-dd";
			
			SimpleDateFormat format1 = new SimpleDateFormat(pattern1);
			
			
			// The MySQL session zone is set to +05:30 before querying, so zone-dependent time
			// values are converted at that offset when read and compared against the 09:00 bound.
			st1.execute("set time_zone ='+05:30'");             			
			sqlText = "select TRADE_DATE,SYMBOL,CURRENT_PRICE,STRIKE_PRICE,CALL_OI,CALL_CHG_OI,CALL_VOLUME,CALL_IV,CALL_CHG_LTP,CALL_LTP,\n" +
		    	"PUT_OI,PUT_CHG_OI,PUT_IV,PUT_VOLUME,PUT_LTP,PUT_CHG_LTP,EXPIRY_DATE from tb_optionsoilive where trade_date > ('"+format1.format(nowdt)+" 09:00:00')";
			
			System.out.println(sqlText);
			 rs = st1.executeQuery(sqlText);
			 while(rs.next())
		  		  {
		  		  	  	 // trade_date and EXPIRY_DATE are kept as strings and parsed later with
		  		  	  	 // yyyy-MM-dd HH:mm:ss and yyyy-MM-dd. SimpleDateFormat ignores trailing
		  		  	  	 // text such as fractional seconds, so only the leading part must fit
		  		  	  	 // those patterns.
		  		  	  	 String tradeDateStr =rs.getString("trade_date");
		  		  	     symbol 	=rs.getString("symbol");
		  		  		 underlyingPrice  =rs.getDouble("CURRENT_PRICE");
		  		  		 strikePrice  =rs.getDouble("STRIKE_PRICE");
			                          
		  		  	     callOi 	=rs.getInt("CALL_OI");
		  		  	     callChgOi 	=rs.getInt("CALL_CHG_OI");
		  		  	     callVolume 	=rs.getInt("CALL_VOLUME");
		  		  		 callIv   =rs.getDouble("CALL_IV");
		  		  		 callLtp   =rs.getDouble("CALL_LTP");
		  		  		 callChgLtp   =rs.getDouble("CALL_CHG_LTP");
		  		  	     putOi 	=rs.getInt("PUT_OI");
		  		  	     putChgOi 	=rs.getInt("PUT_CHG_OI");
		  		  		 putIv   =rs.getDouble("PUT_IV");
		  		  	     putVolume 	=rs.getInt("PUT_VOLUME");
		  		  		 putLtp   =rs.getDouble("PUT_LTP");
		  		  		 putChgLtp  =rs.getDouble("PUT_CHG_LTP");
		  		  		 
		  		  	 String edate = rs.getString("EXPIRY_DATE");
		  		  		cloudRows.add(new CloudOptionQuote(tradeDateStr, symbol, underlyingPrice, strikePrice, callOi, callChgOi, callVolume, callIv, callLtp, callChgLtp, putOi, putChgOi,putVolume, putIv,putLtp, putChgLtp, edate    ));
		  		  	  }
			        // The literal "trade_date" is the marker that makes bindOptionRows read
			        // cloudRows with per-row times, and "expiry" is not used in that branch.
			        // cloudRows is cleared afterwards so a later load starts empty.
			        saveOptionChain(cloudRows,"trade_date","expiry");
			        cloudRows.clear();
			        con1.close();
			        
	} catch (SQLIntegrityConstraintViolationException e) {	
		
			Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
			if (duplicateWarningShown == 0) {
		    	  duplicateWarningShown   =1;
		    	  e.printStackTrace();
			}
       	} catch (Exception e) {
       		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
		}
}

/**
 * Inserts CloudOptionQuote rows into both Derby tables using bindCloudRows. Like the marker branch
 * of bindOptionRows, bindCloudRows reads cloudRows by index over the passed list's size. This
 * method clears optionItems afterwards.
 */
public static void batchInsertOptionItems(ObservableList oi_list)
{
	try (Connection con = DerbyConnector.getConnection()) {
	                
			
		  		  	sqlText = "INSERT INTO TB_OPTIONSOILIVE (TRADE_DATE,SYMBOL,CURRENT_PRICE,STRIKE_PRICE,CALL_OI,CALL_CHG_OI,CALL_VOLUME,CALL_IV,CALL_CHG_LTP,CALL_LTP,\n" +
			    	"PUT_OI,PUT_CHG_OI,PUT_IV,PUT_VOLUME,PUT_LTP,PUT_CHG_LTP,EXPIRY_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	        		
		   PreparedStatement pstmt = con.prepareStatement(sqlText);
		   bindCloudRows(oi_list,pstmt);
		   
		  sqlText = "INSERT INTO TB_OPTIONSOILIVE_HIST (TRADE_DATE,SYMBOL,CURRENT_PRICE,STRIKE_PRICE,CALL_OI,CALL_CHG_OI,CALL_VOLUME,CALL_IV,CALL_CHG_LTP,CALL_LTP,\n" +
		    	"PUT_OI,PUT_CHG_OI,PUT_IV,PUT_VOLUME,PUT_LTP,PUT_CHG_LTP,EXPIRY_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		   
		   pstmt = con.prepareStatement(sqlText);
		   bindCloudRows(oi_list,pstmt);
		   
		   optionItems.clear();
		   con.close();
	
	} catch (SQLIntegrityConstraintViolationException e) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
		if (duplicateWarningShown == 0) {
	    	  duplicateWarningShown   =1;
	    	  Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, e);
		}
	} catch (SQLException ex) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
	} catch (ClassNotFoundException ex) {
		Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
	}
	     
}

/**
 * Uses the same binding as the cloud branch of bindOptionRows: per-row expiry and trade strings
 * become a Date and a Timestamp, with 17 parameters per batch entry and one executeBatch at the
 * end. A single unparsable date leaves the loop before executeBatch, so nothing from the list is
 * inserted through this statement.
 */
private static void bindCloudRows(ObservableList opList, PreparedStatement pstmt)
{
    int count =0;
    java.sql.Date sqlDate = null;
    Timestamp timeStampDate = null;
    java.util.Date expiryDate;
    java.util.Date date;
   
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
    format2.setTimeZone(TimeZone.getTimeZone("IST"));
    
    try {
    
	    	for(int i=0; i<opList.size(); i++ )
	    	{
	    		CloudOptionQuote items = cloudRows.get(i);
	    		expiryDate = format2.parse(items.getExpiration());
	    		sqlDate = new java.sql.Date(expiryDate.getTime());
	    		
	    		date = format1.parse(items.getTrade());
	    		timeStampDate = new java.sql.Timestamp(date.getTime());
	    		
	    		pstmt.setTimestamp(1, timeStampDate);
	    		
	    		pstmt.setString(2, items.getSymbol()); // Symbol
	    		
	    		pstmt.setDouble(3, items.getCurrentPrice()); // Current price
	    		
	    		pstmt.setDouble(4, items.getStrikePrice()); // Strike Price
	    		
	    		pstmt.setInt(5, items.getCallOI()); //  Call OI			
	            
	    		pstmt.setInt(6, items.getCallOIChg()); // Call OI Change
	    		
	    		pstmt.setInt(7, items.getCallVolume()); // Call Volume
	    
	    		pstmt.setDouble(8, items.getCallIV()); // Call IV
	    		
	    		pstmt.setDouble(9, items.getCallPriceChg());  // Call Change in LTP
	    		
	    		pstmt.setDouble(10, items.getCallPrice());  // Call LTP
	    				
	    		pstmt.setInt(11, items.getPutOI());  // Put OI
	    		
	    		pstmt.setInt(12, items.getPutOIChg()); // Put OI change 
	    		
	    		pstmt.setDouble(13, items.getPutIV()); // Put IV
	    		
	    		pstmt.setInt(14, items.getPutVolume());   // Put Volume
	    		
	    		pstmt.setDouble(15, items.getPutPrice());  // Put LTP
	                          
	    		pstmt.setDouble(16, items.getPutPriceChg());  // PUT Change in LTP
	                          
	    		pstmt.setDate(17, sqlDate);  // Expiry Date 
	    		
	    	    pstmt.addBatch();       
	    	}
	    		pstmt.executeBatch();
		} catch (java.sql.BatchUpdateException ex) {
	          // As in bindOptionRows, the warning reports how many update counts the driver
	          // returned before the batch stopped.
	          int[] updateCount = ex.getUpdateCounts();
	          for (int i : updateCount) {
	              count++;
	          }
	          AppLogger.logger.warning("Batch insert stopped after "+count+" rows: "+ex.getMessage());
		
      } catch (SQLIntegrityConstraintViolationException eg) {
    	  // Integrity violations that reach this handler are logged only for the first violation
    	  // of the run.
    	  if (duplicateWarningShown == 0) {
    		  	duplicateWarningShown   =1;
    		  	Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, eg);
        }  
      } catch (SQLException ex) {
    	  Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
		} catch (ParseException ex) {
			Logger.getLogger(MarketHours.class.getName()).log(Level.SEVERE, null, ex);
		}
}


}
