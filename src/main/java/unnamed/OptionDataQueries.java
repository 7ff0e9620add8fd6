/*
 * Reads active symbols and their expiry dates through DerbyConnector. loadSymbols walks the active
 * symbol rows and, for each one, calls loadExpiryDates to build a SymbolExpiries entry. Both
 * methods log failures through AppLogger instead of throwing, and both return whatever they had
 * collected.
 */
package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class OptionDataQueries {
    
    public static ArrayList<SymbolExpiries> loadSymbols() {
        /*  load SYMBOL from TB_SYMBOLS 
        * ALSO load expiry date for each symbol
        * Use the loadExpiryDates() to get expiry dates
        */
        String sqlStr = "";
        Connection con = null;
        ArrayList<SymbolExpiries> expDts = new ArrayList<>();
        try
        {
           con = DerbyConnector.getConnection();
           Statement stmt = con.createStatement();
           sqlStr = " SELECT SYMBOL, GROUPID  \n";
           sqlStr += " FROM TB_SYMBOLS WHERE IS_ACTIVE='Y'";
           ResultSet rs = stmt.executeQuery(sqlStr);
           String symbol = null;
           int groupId;
           while(rs.next())
           {
               symbol = rs.getString("SYMBOL");
               groupId = rs.getInt("GROUPID");
               // This opens a second connection while this method's result set is still being
               // read; loadExpiryDates closes that connection itself.
               HashMap<Integer, String> expDt = loadExpiryDates(groupId);               
               SymbolExpiries eDt = new SymbolExpiries(symbol, expDt);
               expDts.add(eDt);
           }
        }
        catch (Exception e)
        {
           // An error partway through the loop returns the entries built so far, which may be an
           // empty list but is never null.
           AppLogger.logger.severe("Error trying to getSymbols");
           AppLogger.logger.severe(ExceptionUtils.getStackTrace(e));
        } 
        finally
        {
            try {
                if(con!=null)
                    con.close();
            } catch (SQLException ex) {
                AppLogger.logger.warning("Connection already closed");
            }
        }  
        
        return expDts;
    }
    
    public static HashMap loadExpiryDates(int groupId) {
        String sqlStr = "";
        HashMap expDts = new HashMap();
        // Try-with-resources closes the connection even when the query fails.
        try (Connection con = DerbyConnector.getConnection())
        {
           Statement stmt = con.createStatement();
           sqlStr = " SELECT EXP_DATE  \n";
           sqlStr += " FROM TB_EXPIRY_DATES WHERE IS_ACTIVE='Y'";
           ResultSet rs = stmt.executeQuery(sqlStr);
           String expDt = null;
           // Keys count up from 1 in the order the rows come back, so three rows give keys 1, 2
           // and 3.
           int i = 1;
           while(rs.next()) {
               expDt = rs.getString("EXP_DATE");
               expDts.put(i, expDt);
               i++;
           }
        }
        catch (Exception e)
        {
            AppLogger.logger.severe("Not able to get ExpiryDts");
            AppLogger.logger.severe(ExceptionUtils.getStackTrace(e));
        } 
        // On failure the map holds the rows read before the error, or none.
        return expDts;
    }
}
