/*
 * Opens connections to an embedded Derby database and offers a quick reachability check that
 * reports failure, not success, as true.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DerbyConnector {

    /**
     * The database lives in the db folder under the working directory. The URL has no create
     * option, so a missing database makes the call throw SQLException. The caller owns the
     * returned connection and must close it.
     */
    public static Connection getConnection()throws ClassNotFoundException,SQLException
    {
     Connection con;
       // load the embedded Derby driver
       Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        
        //DB name
        
        String DB_NAME = "OptionRT";
        
        
       
        // create database connection 
        con = DriverManager.getConnection("jdbc:derby:db/"+DB_NAME,"engineuser","engineuser"); 
       
       return con;
    
     }
 
    public static boolean testConnection()
    {
       boolean value=false;
      
      try
      {
       try
      {
       Connection conn=getConnection();
       conn.close();
       }
   
   
   catch(ClassNotFoundException ex)
   {
       value=true;
       AppLogger.logger.severe("Error in DB: "+ExceptionUtils.getStackTrace(ex));
   }
      }
      catch(SQLException e)
   {
       value=true;
       AppLogger.logger.severe("Error in DB1: "+ExceptionUtils.getStackTrace(e));
   }
       
      // true means the attempt failed, either because the driver is missing or because of an SQL
      // error; false means a connection opened and closed cleanly.
      return value;
      }
}
