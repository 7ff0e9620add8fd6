package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class QueryBuilder {
    
    static String result=null;
    static String query = "";
    static String groupByClause = "", putSubquery = "", joinClause = "";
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
        
    
   public static String buildQueryForDatabase(String name,String qname, Map <String, String> params){
      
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
   public static String buildSql( String qname, Map <String, String> params)   {
       try {
           Set set = params.entrySet();
           Iterator iterator = set.iterator();
           while(iterator.hasNext()) {
              Map.Entry mentry = (Map.Entry)iterator.next();
              String key= (String) mentry.getKey();
              String value = (String) mentry.getValue();
              if(key.equalsIgnoreCase("symbol"))
                  symbol = (String) mentry.getValue();

              else if(key.equalsIgnoreCase("valueDate"))
                  fromDate = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("EXPIRY_DATE")) {
                  expiryDate = (String) mentry.getValue();
            
              } else if(key.equalsIgnoreCase("valueDate1"))
                  toDate = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("tableName"))
                  tableName = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("strikePriceFrom"))
                  strikePriceFrom = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("strikePriceTo"))
                  strikePriceTo = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("strikePricePutFrom"))
                  strikePricePutFrom = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("strikePricePutTo"))
                  strikePricePutTo = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("Call_OI"))
                  callOi = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("Put_OI"))
                  putOi = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("startDt"))
                  startDate = (String) mentry.getValue();
              else if(key.equalsIgnoreCase("endDt"))
                  endDate = (String) mentry.getValue();
           }
           if (qname.equalsIgnoreCase("PCGraphDate")) {
               groupByClause = " GROUP BY TRADE_DATE, current_price,EXPIRY_DATE \nORDER BY 1 ";
               query = "SELECT TRADE_DATE, current_price,EXPIRY_DATE,"+callOi+" as calls,"+putOi+" as put FROM " + tableName + "\n where \n SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN ('" + fromDate + "')\n \tAND ('"
                   + toDate + "') and EXPIRY_DATE='"+expiryDate+"' " + groupByClause;
           } else if(qname.equalsIgnoreCase("strikePriceDate")) {
               query = "SELECT A.TRADE_DATE, B.current_price,CALLS, PUT FROM \n";
               groupByClause = " (SELECT TRADE_DATE, current_price,EXPIRY_DATE,"+callOi+" as calls FROM " + tableName + "\n  WHERE SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN ('" + fromDate + "')\n \tAND ('"
                   + toDate + "')\n  and STRIKE_PRICE BETWEEN " + strikePriceFrom + " AND " + strikePriceTo + " and EXPIRY_DATE='"+expiryDate+"' \n  GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) A, \n";
               putSubquery = "(SELECT TRADE_DATE, current_price,EXPIRY_DATE,"+putOi+" as put FROM " + tableName + "\nWHERE SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN ('" + fromDate + "') \n \tAND ('" + toDate + "')\n "
                   + "and STRIKE_PRICE BETWEEN " + strikePricePutFrom + " AND " + strikePricePutTo + " and EXPIRY_DATE='"+expiryDate+"' \n GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) B \n";
               joinClause = " WHERE A.TRADE_DATE=B.TRADE_DATE AND A.CURRENT_PRICE=B.CURRENT_PRICE ORDER BY 1 ";
               query += groupByClause + putSubquery + joinClause;
           } else if (qname.equalsIgnoreCase("price Alert")) {
               query = "SELECT MAX(CURRENT_PRICE) as closes FROM tb_optionsoilive \n WHERE symbol='" + symbol + "' \n AND EXPIRY_DATE = '"+expiryDate+"' and TRADE_DATE IN "
                   + "(SELECT MAX(TRADE_DATE) FROM tb_optionsoilive  \n WHERE symbol='" + symbol + "' \n AND EXPIRY_DATE = '"+expiryDate+"' )\n order by 1 ";
           } else if(qname.equalsIgnoreCase("totalOI")) {
               query = " SELECT "+callOi+" as totalcallchgOI, "+putOi+" as totalputchgOI FROM " + tableName + " \n where EXPIRY_DATE='"+expiryDate+"' AND TRADE_DATE IN "
                   + " ( select MAX(trade_date) from " + tableName + "         where EXPIRY_DATE='"+expiryDate+"' AND CAST(TRADE_DATE AS DATE) IN ('" + fromDate + "') AND symbol='" + symbol + "')\n AND SYMBOL='" + symbol + "' " + groupByClause;
           } else if (qname.equalsIgnoreCase("fetchOIChange")) {
               query = "select a.strike_price as STRIKE_PRICE, (putoi1-put_oi) as put_chg_oi, (calloi1-call_oi) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + " \n where symbol='" + symbol + "' AND EXPIRY_DATE='"+expiryDate+"' AND TRADE_DATE"
                   + " IN (SELECT MIN(TRADE_DATE) FROM " + tableName + " WHERE EXPIRY_DATE='"+expiryDate+"' AND SYMBOL='" + symbol + "' AND trade_date > '" + OptionChartController.startDateTime + "')) a, \n(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " 
                   + tableName + "  where EXPIRY_DATE='"+expiryDate+"' AND symbol='" + symbol + "' AND TRADE_DATE IN ( select MAX(trade_date) from " + tableName + " where symbol='" + symbol + "' AND  trade_date < '"+OptionChartController.endDateTime+"' AND EXPIRY_DATE='"+expiryDate+"' )) b where a.strike_price=b.strike_price " ;
           } else if (qname.equalsIgnoreCase("fetchIncrementalOI")) {
               query = "select a.strike_price as STRIKE_PRICE, (put_oi-putoi1) as put_chg_oi, (call_oi-calloi1) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + "         where symbol='" + symbol + "' AND EXPIRY_DATE='"+expiryDate+"' AND TRADE_DATE IN ('" + endDate + "')) "
                   + "a, \n(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " + tableName + " where EXPIRY_DATE='"+expiryDate+"' AND symbol='" + symbol + "' AND TRADE_DATE IN ('" + startDate + "' )) b where a.strike_price=b.strike_price ";
           } else {
               return null;
           }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    return query;
   }
   
   public static String buildOracleSql(String qname, Map<String, String> params)  {
        try {
            Map<String, String> hmap = new HashMap<>();
            hmap= params;
            Set set = hmap.entrySet();
            Iterator iterator = set.iterator();
            while(iterator.hasNext()) {
               Map.Entry mentry = (Map.Entry)iterator.next();
               String key= (String) mentry.getKey();
               String value = (String) mentry.getValue();
               if(key.equalsIgnoreCase("symbol"))
                   symbol = (String) mentry.getValue();

               else if(key.equalsIgnoreCase("valueDate"))
                   fromDate = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("EXPIRY_DATE"))
                   expiryDate = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("valueDate1"))
                   toDate = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("tableName"))
                   tableName = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("strikePriceFrom"))
                   strikePriceFrom = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("strikePriceTo"))
                   strikePriceTo = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("strikePricePutFrom"))
                   strikePricePutFrom = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("strikePricePutTo"))
                   strikePricePutTo = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("Call_OI"))
                   callOi = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("Put_OI"))
                   putOi = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("startDt"))
                  startDate = (String) mentry.getValue();
               else if(key.equalsIgnoreCase("endDt"))
                  endDate = (String) mentry.getValue();
            }
            if(qname.equalsIgnoreCase("strikePriceDate")) {
                query = "SELECT A.TRADE_DATE, B.current_price,CALLS, PUT FROM \n";
                groupByClause = " (SELECT TRADE_DATE, current_price,EXPIRY_DATE, "+callOi+" as calls FROM " + tableName + "\n  WHERE SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN to_date('" + fromDate + "','YYYY-MM-DD HH24:MI:SS')\n"
                    + " \tAND to_date('" + toDate + "','YYYY-MM-DD HH24:MI:SS')\n  and STRIKE_PRICE BETWEEN " + strikePriceFrom + " AND " + strikePriceTo +" and expiry_date=to_date('"+expiryDate+"', 'YYYY-MM-DD') \n  GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) A, \n";
                putSubquery = "(SELECT TRADE_DATE, current_price,EXPIRY_DATE, "+putOi+" as put FROM " + tableName + "\nWHERE SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN to_date('" + fromDate + "','YYYY-MM-DD HH24:MI:SS') \n \tAND to_date('" + toDate + "','YYYY-MM-DD HH24:MI:SS')\n "
                    + "and STRIKE_PRICE BETWEEN " + strikePricePutFrom + " AND " + strikePricePutTo + " and expiry_date=to_date('"+expiryDate+"','YYYY-MM-DD') \n GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) B \n";
                joinClause = " WHERE A.TRADE_DATE=B.TRADE_DATE AND A.CURRENT_PRICE=B.CURRENT_PRICE ORDER BY 1 ";
                query += groupByClause + putSubquery + joinClause;
            } else if(qname.equalsIgnoreCase("PCGraphDate")) {
                groupByClause = " GROUP BY TRADE_DATE, current_price,expiry_date \nORDER BY 1 ";
                query = "SELECT TRADE_DATE,current_price,expiry_date,"+callOi+"  as calls, "+putOi+" as put FROM " + tableName + "\n where \n SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN to_date('" + fromDate + "','YYYY-MM-DD HH24:MI:SS')\n "
                    + "\tAND to_date('" + toDate + "','YYYY-MM-DD HH24:MI:SS') and expiry_date=to_date('"+expiryDate+"','YYYY-MM-DD') " + groupByClause;
            } else if (qname.equalsIgnoreCase("price Alert")) {
                query  = "SELECT MAX(CURRENT_PRICE) as closes FROM " + tableName + " \n WHERE symbol='" + symbol + "' \n AND EXPIRY_DATE = TO_DATE('"+expiryDate+"','YYYY-MM-DD') and TRADE_DATE IN (SELECT MAX(TRADE_DATE) FROM tb_optionsoilive  \n WHERE symbol='" + symbol + "' \n AND EXPIRY_DATE = TO_DATE('"+expiryDate+"','YYYY-MM-DD') )\n order by 1 ";
            } else if(qname.equalsIgnoreCase("totalOI")) {
                query = " SELECT "+callOi+" as totalcallchgOI,"+putOi+" as totalputchgOI FROM " + tableName + " \n where EXPIRY_DATE=TO_DATE('"+expiryDate+"','YYYY-MM-DD') AND TRADE_DATE IN "
                    + " ( select MAX(trade_date) from " + tableName + "  where EXPIRY_DATE=TO_DATE('"+expiryDate+"','YYYY-MM-DD') AND TO_CHAR(TRADE_DATE,'YYYY-MM-DD') = TO_CHAR(to_date('" + fromDate + "','YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD') AND symbol='" + symbol + "')\n AND SYMBOL='" + symbol + "' " + groupByClause;
            } else if (qname.equalsIgnoreCase("fetchOIChange")) {
                query = "select a.strike_price as STRIKE_PRICE, (putoi1-put_oi) as put_chg_oi, (calloi1-call_oi) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + "\n where symbol='" + symbol + "' AND EXPIRY_DATE=to_date('"+expiryDate+"','YYYY-MM-DD') AND TRADE_DATE "
                    + "IN  (SELECT MIN(TRADE_DATE) FROM " + tableName + " WHERE EXPIRY_DATE=TO_DATE('"+expiryDate+"','YYYY-MM-DD') AND SYMBOL='" + symbol + "' AND TRADE_DATE > TO_TIMESTAMP('" + fromDate + "','YYYY-MM-DD HH24:MI:SS'))) a, \n(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " 
                    + tableName + " where EXPIRY_DATE=to_date('"+expiryDate+"','YYYY-MM-DD') AND symbol='" + symbol + "' AND TRADE_DATE IN ( select MAX(trade_date) from " + tableName + " where symbol='" 
                    + symbol + "' AND  TRADE_DATE < TO_TIMESTAMP('" + OptionChartController.endDateTime + "','YYYY-MM-DD HH24:MI:SS') AND EXPIRY_DATE=to_date('"+expiryDate+"','YYYY-MM-DD') )) b where a.strike_price=b.strike_price " ;
            } else if (qname.equalsIgnoreCase("fetchIncrementalOI")) {
                query = " select a.strike_price as STRIKE_PRICE, (put_oi-putoi1) as put_chg_oi, (call_oi-calloi1) as call_chg_oi from \n( select trade_date, strike_price, put_oi , call_oi  from " + tableName + " where symbol ='" 
                    + symbol + "' AND EXPIRY_DATE = to_date('"+expiryDate+"','YYYY-MM-DD' ) AND TRADE_DATE IN TO_TIMESTAMP('" + endDate + "','YYYY-MM-DD HH24:MI:SS')) a ,\n"
                    + "(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " + tableName + " where EXPIRY_DATE = to_date('"+expiryDate+"','YYYY-MM-DD') AND symbol ='" + symbol + "'"
                    + "AND TRADE_DATE IN TO_TIMESTAMP('" + startDate + "','YYYY-MM-DD HH24:MI:SS' )) b where a.strike_price = b.strike_price " ;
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
