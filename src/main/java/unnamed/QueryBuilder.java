/*
 * Builds parameterised SQL text for option open-interest charts and alerts. buildQueryForDatabase
 * picks buildSql or buildOracleSql by database name. Each of those first runs readParameters on
 * the caller's map and then assembles the text for the named query. The table name and the call
 * and put OI expressions are spliced into the text, while the symbol, dates and strikes go into
 * the static parameters list, one per ? marker in order. All state is static and is overwritten by
 * the next build, so callers must read parameters right after the call that returned the query.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryBuilder {
    
    /**
     * Holds the last value returned by buildQueryForDatabase and is set to null at the start of
     * every call.
     */
    static String result=null;
    /**
     * Holds the text of the most recent successful build; an unknown query name returns null but
     * leaves this unchanged.
     */
    static String query = "";
    /**
     * Pieces of the query text: readParameters clears them and each branch sets only the ones it
     * uses, so totalOI appends groupByClause while it is still empty.
     */
    static String groupByClause = "", putSubquery = "", joinClause = "";
    /**
     * Values read from the params map; any key the map lacks leaves its value as the empty string.
     */
    static String symbol = "";
    static String fromDate = "";
    static String tableName = "";
    static String expiryDate = "";
    static String toDate = "";
    static String strikePriceFrom = "";
    static String strikePriceTo = "";
    static String strikePricePutFrom = "";
    static String strikePricePutTo = "";
    static String callOi = "";
    static String putOi = "";
    static String startDate = "";
    static String endDate = "";
    // the values of the query's ? markers, in order
    public static List<String> parameters = Arrays.asList();
        
    
   /**
    * The database name is matched ignoring case; two names share buildSql and the third uses
    * buildOracleSql. Any other name, a null name or an unknown query name gives null, and
    * exceptions are printed, not thrown.
    */
   public static String buildQueryForDatabase(String name,String qname, Map <String, String> params){
       result = null;
       try {
           if(name.equalsIgnoreCase("Derby"))
               result = buildSql(qname , params);
           else if(name.equalsIgnoreCase("MySql"))
               result = buildSql(qname , params);
           else if(name.equalsIgnoreCase("Oracle"))
               result = buildOracleSql(qname , params);
       } catch (Exception e) {
           e.printStackTrace();
       }
       return result;
   }
   // resets what the previous query left and reads this query's values from params
   private static void readParameters(Map <String, String> params) {
       // The chained assignment clears every value, so a key missing from this call cannot carry
       // over from the previous one.
       symbol = fromDate = tableName = expiryDate = toDate = strikePriceFrom = strikePriceTo = strikePricePutFrom = strikePricePutTo = callOi = putOi = startDate = endDate = "";
       groupByClause = putSubquery = joinClause = "";
       // An empty fixed-size list, so an unknown query name leaves no stale bind values behind.
       parameters = Arrays.asList();
       Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
       while(iterator.hasNext()) {
          Map.Entry<String, String> mentry = iterator.next();
          String key= mentry.getKey();
          String value = mentry.getValue();
          // Keys match ignoring case and unknown keys are skipped; valueDate feeds fromDate and
          // valueDate1 feeds toDate. If two keys differ only by case, such as symbol and SYMBOL,
          // the one the map iterates last wins.
          if(key.equalsIgnoreCase("symbol"))
              symbol = value;

          else if(key.equalsIgnoreCase("valueDate"))
              fromDate = value;
          else if(key.equalsIgnoreCase("EXPIRY_DATE")) {
              expiryDate = value;
        
          } else if(key.equalsIgnoreCase("valueDate1"))
              toDate = value;
          else if(key.equalsIgnoreCase("tableName"))
              tableName = value;
          else if(key.equalsIgnoreCase("strikePriceFrom"))
              strikePriceFrom = value;
          else if(key.equalsIgnoreCase("strikePriceTo"))
              strikePriceTo = value;
          else if(key.equalsIgnoreCase("strikePricePutFrom"))
              strikePricePutFrom = value;
          else if(key.equalsIgnoreCase("strikePricePutTo"))
              strikePricePutTo = value;
          else if(key.equalsIgnoreCase("Call_OI"))
              callOi = value;
          else if(key.equalsIgnoreCase("Put_OI"))
              putOi = value;
          else if(key.equalsIgnoreCase("startDt"))
              startDate = value;
          else if(key.equalsIgnoreCase("endDt"))
              endDate = value;
       }
   }
   /**
    * Builds text for the databases that compare the bound strings directly. Returns null for an
    * unrecognised qname, or when reading params throws, for example on a null map.
    */
   public static String buildSql( String qname, Map <String, String> params)   {
       try {
           readParameters(params);
           if (qname.equalsIgnoreCase("PCGraphDate")) {
               groupByClause = " GROUP BY TRADE_DATE, current_price,EXPIRY_DATE \nORDER BY 1 ";
               query = "SELECT TRADE_DATE, current_price,EXPIRY_DATE,"+callOi+" as calls,"+putOi+" as put FROM " + tableName + "\n where \n SYMBOL=? AND TRADE_DATE BETWEEN (?)\n \tAND (?)"
                   + " and EXPIRY_DATE=? " + groupByClause;
               // The order must follow the ? markers: symbol, range start, range end, expiry. For
               // example, symbol X, valueDate d1, valueDate1 d2 and EXPIRY_DATE e give [X, d1, d2,
               // e].
               parameters = Arrays.asList(symbol, fromDate, toDate, expiryDate);
           } else if(qname.equalsIgnoreCase("strikePriceDate")) {
               // Joins a call subquery A and a put subquery B on trade date and current price;
               // each subquery takes its own strike range, so calls and puts can cover different
               // strikes.
               query = "SELECT A.TRADE_DATE, B.current_price,CALLS, PUT FROM \n";
               groupByClause = " (SELECT TRADE_DATE, current_price,EXPIRY_DATE,"+callOi+" as calls FROM " + tableName + "\n  WHERE SYMBOL=? AND TRADE_DATE BETWEEN (?)\n \tAND (?)"
                   + "\n  and STRIKE_PRICE BETWEEN ? AND ? and EXPIRY_DATE=? \n  GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) A, \n";
               putSubquery = "(SELECT TRADE_DATE, current_price,EXPIRY_DATE,"+putOi+" as put FROM " + tableName + "\nWHERE SYMBOL=? AND TRADE_DATE BETWEEN (?) \n \tAND (?)\n "
                   + "and STRIKE_PRICE BETWEEN ? AND ? and EXPIRY_DATE=? \n GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) B \n";
               // Twelve values, six per subquery in A-then-B order; only the strike bounds differ
               // between the two halves.
               parameters = Arrays.asList(symbol, fromDate, toDate, strikePriceFrom, strikePriceTo, expiryDate,
                   symbol, fromDate, toDate, strikePricePutFrom, strikePricePutTo, expiryDate);
               joinClause = " WHERE A.TRADE_DATE=B.TRADE_DATE AND A.CURRENT_PRICE=B.CURRENT_PRICE ORDER BY 1 ";
               query += groupByClause + putSubquery + joinClause;
           } else if (qname.equalsIgnoreCase("price Alert")) {
               // Takes the highest current price at the latest trade date for the symbol and
               // expiry; the table name is fixed here rather than taken from tableName.
               query = "SELECT MAX(CURRENT_PRICE) as closes FROM tb_optionsoilive \n WHERE symbol=? \n AND EXPIRY_DATE = ? and TRADE_DATE IN "
                   + "(SELECT MAX(TRADE_DATE) FROM tb_optionsoilive  \n WHERE symbol=? \n AND EXPIRY_DATE = ? )\n order by 1 ";
               parameters = Arrays.asList(symbol, expiryDate, symbol, expiryDate);
           } else if(qname.equalsIgnoreCase("totalOI")) {
               query = " SELECT "+callOi+" as totalcallchgOI, "+putOi+" as totalputchgOI FROM " + tableName + " \n where EXPIRY_DATE=? AND TRADE_DATE IN "
                   + " ( select MAX(trade_date) from " + tableName + "         where EXPIRY_DATE=? AND CAST(TRADE_DATE AS DATE) IN (?) AND symbol=?)\n AND SYMBOL=? " + groupByClause;
               // Five values: the expiry for the outer and then the inner clause, valueDate to
               // pick the day, then the symbol for the inner and then the outer clause. The inner
               // query finds the last trade time on that day.
               parameters = Arrays.asList(expiryDate, expiryDate, fromDate, symbol, symbol);
           } else if (qname.equalsIgnoreCase("fetchOIChange")) {
               // Compares two snapshots per strike: a is the first trade time after the start and
               // b the last before the end, and the change is b minus a. For example, put OI of
               // 1000 in a and 1250 in b gives put_chg_oi 250.
               query = "select a.strike_price as STRIKE_PRICE, (putoi1-put_oi) as put_chg_oi, (calloi1-call_oi) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + " \n where symbol=? AND EXPIRY_DATE=? AND TRADE_DATE"
                   + " IN (SELECT MIN(TRADE_DATE) FROM " + tableName + " WHERE EXPIRY_DATE=? AND SYMBOL=? AND trade_date > ?)) a, \n(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " 
                   + tableName + "  where EXPIRY_DATE=? AND symbol=? AND TRADE_DATE IN ( select MAX(trade_date) from " + tableName + " where symbol=? AND  trade_date < ? AND EXPIRY_DATE=? )) b where a.strike_price=b.strike_price " ;
               // Both time bounds come from OptionChartController.startDateTime and endDateTime,
               // not from params, so those fields must be set before this build.
               parameters = Arrays.asList(symbol, expiryDate, expiryDate, symbol, OptionChartController.startDateTime,
                   expiryDate, symbol, symbol, OptionChartController.endDateTime, expiryDate);
           } else if (qname.equalsIgnoreCase("fetchIncrementalOI")) {
               // Here a is the snapshot at endDt and b the one at startDt, and the change is a
               // minus b, which gives end minus start. Strikes missing from either snapshot drop
               // out of the join.
               query = "select a.strike_price as STRIKE_PRICE, (put_oi-putoi1) as put_chg_oi, (call_oi-calloi1) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + "         where symbol=? AND EXPIRY_DATE=? AND TRADE_DATE IN (?)) "
                   + "a, \n(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " + tableName + " where EXPIRY_DATE=? AND symbol=? AND TRADE_DATE IN (? )) b where a.strike_price=b.strike_price ";
               parameters = Arrays.asList(symbol, expiryDate, endDate, expiryDate, symbol, startDate);
           } else {
               return null;
           }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    return query;
   }
   
   /**
    * Uses the same query names, and the same parameter lists except where noted, as buildSql, but
    * converts dates in SQL. Trade times must be text in 'YYYY-MM-DD HH24:MI:SS' form and expiry
    * dates in 'YYYY-MM-DD' form, or the conversion fails when the query runs.
    */
   public static String buildOracleSql(String qname, Map<String, String> params)  {
        try {
            readParameters(params);
            if(qname.equalsIgnoreCase("strikePriceDate")) {
                query = "SELECT A.TRADE_DATE, B.current_price,CALLS, PUT FROM \n";
                groupByClause = " (SELECT TRADE_DATE, current_price,EXPIRY_DATE, "+callOi+" as calls FROM " + tableName + "\n  WHERE SYMBOL=? AND TRADE_DATE BETWEEN to_date(?,'YYYY-MM-DD HH24:MI:SS')\n"
                    + " \tAND to_date(?,'YYYY-MM-DD HH24:MI:SS')\n  and STRIKE_PRICE BETWEEN ? AND ? and expiry_date=to_date(?, 'YYYY-MM-DD') \n  GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) A, \n";
                putSubquery = "(SELECT TRADE_DATE, current_price,EXPIRY_DATE, "+putOi+" as put FROM " + tableName + "\nWHERE SYMBOL=? AND TRADE_DATE BETWEEN to_date(?,'YYYY-MM-DD HH24:MI:SS') \n \tAND to_date(?,'YYYY-MM-DD HH24:MI:SS')\n "
                    + "and STRIKE_PRICE BETWEEN ? AND ? and expiry_date=to_date(?,'YYYY-MM-DD') \n GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) B \n";
                parameters = Arrays.asList(symbol, fromDate, toDate, strikePriceFrom, strikePriceTo, expiryDate,
                    symbol, fromDate, toDate, strikePricePutFrom, strikePricePutTo, expiryDate);
                joinClause = " WHERE A.TRADE_DATE=B.TRADE_DATE AND A.CURRENT_PRICE=B.CURRENT_PRICE ORDER BY 1 ";
                query += groupByClause + putSubquery + joinClause;
            } else if(qname.equalsIgnoreCase("PCGraphDate")) {
                groupByClause = " GROUP BY TRADE_DATE, current_price,expiry_date \nORDER BY 1 ";
                query = "SELECT TRADE_DATE,current_price,expiry_date,"+callOi+"  as calls, "+putOi+" as put FROM " + tableName + "\n where \n SYMBOL=? AND TRADE_DATE BETWEEN to_date(?,'YYYY-MM-DD HH24:MI:SS')\n "
                    + "\tAND to_date(?,'YYYY-MM-DD HH24:MI:SS') and expiry_date=to_date(?,'YYYY-MM-DD') " + groupByClause;
                parameters = Arrays.asList(symbol, fromDate, toDate, expiryDate);
            } else if (qname.equalsIgnoreCase("price Alert")) {
                // Unlike buildSql, this reads from tableName.
                query  = "SELECT MAX(CURRENT_PRICE) as closes FROM " + tableName + " \n WHERE symbol=? \n AND EXPIRY_DATE = TO_DATE(?,'YYYY-MM-DD') and TRADE_DATE IN (SELECT MAX(TRADE_DATE) FROM " + tableName + "  \n WHERE symbol=? \n AND EXPIRY_DATE = TO_DATE(?,'YYYY-MM-DD') )\n order by 1 ";
                parameters = Arrays.asList(symbol, expiryDate, symbol, expiryDate);
            } else if(qname.equalsIgnoreCase("totalOI")) {
                // Matches the day by formatting both TRADE_DATE and the bound valueDate as
                // 'YYYY-MM-DD', so any time part in valueDate is ignored.
                query = " SELECT "+callOi+" as totalcallchgOI,"+putOi+" as totalputchgOI FROM " + tableName + " \n where EXPIRY_DATE=TO_DATE(?,'YYYY-MM-DD') AND TRADE_DATE IN "
                    + " ( select MAX(trade_date) from " + tableName + "  where EXPIRY_DATE=TO_DATE(?,'YYYY-MM-DD') AND TO_CHAR(TRADE_DATE,'YYYY-MM-DD') = TO_CHAR(to_date(?,'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD') AND symbol=?)\n AND SYMBOL=? " + groupByClause;
                parameters = Arrays.asList(expiryDate, expiryDate, fromDate, symbol, symbol);
            } else if (qname.equalsIgnoreCase("fetchOIChange")) {
                query = "select a.strike_price as STRIKE_PRICE, (putoi1-put_oi) as put_chg_oi, (calloi1-call_oi) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + "\n where symbol=? AND EXPIRY_DATE=to_date(?,'YYYY-MM-DD') AND TRADE_DATE "
                    + "IN  (SELECT MIN(TRADE_DATE) FROM " + tableName + " WHERE EXPIRY_DATE=TO_DATE(?,'YYYY-MM-DD') AND SYMBOL=? AND TRADE_DATE > TO_TIMESTAMP(?,'YYYY-MM-DD HH24:MI:SS'))) a, \n(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " 
                    + tableName + " where EXPIRY_DATE=to_date(?,'YYYY-MM-DD') AND symbol=? AND TRADE_DATE IN ( select MAX(trade_date) from " + tableName + " where symbol=?" 
                    + " AND  TRADE_DATE < TO_TIMESTAMP(?,'YYYY-MM-DD HH24:MI:SS') AND EXPIRY_DATE=to_date(?,'YYYY-MM-DD') )) b where a.strike_price=b.strike_price " ;
                // The start bound here is valueDate from params, while the end bound still comes
                // from OptionChartController.endDateTime.
                parameters = Arrays.asList(symbol, expiryDate, expiryDate, symbol, fromDate,
                    expiryDate, symbol, symbol, OptionChartController.endDateTime, expiryDate);
            } else if (qname.equalsIgnoreCase("fetchIncrementalOI")) {
                query = " select a.strike_price as STRIKE_PRICE, (put_oi-putoi1) as put_chg_oi, (call_oi-calloi1) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + " where symbol =?" 
                    + " AND EXPIRY_DATE = to_date(?,'YYYY-MM-DD' ) AND TRADE_DATE IN TO_TIMESTAMP(?,'YYYY-MM-DD HH24:MI:SS')) a ,\n"
                    + "(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " + tableName + " where EXPIRY_DATE = to_date(?,'YYYY-MM-DD') AND symbol =?"
                    + " AND TRADE_DATE IN TO_TIMESTAMP(?,'YYYY-MM-DD HH24:MI:SS' )) b where a.strike_price = b.strike_price " ;
                // As in buildSql, endDt is bound before startDt, and each picks one exact trade
                // time.
                parameters = Arrays.asList(symbol, expiryDate, endDate, expiryDate, symbol, startDate);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return query;
   }
}
