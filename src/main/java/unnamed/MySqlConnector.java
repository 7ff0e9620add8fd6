/*
 * Opens MySQL connections from the database details that LoginService stores after a successful
 * remote login, and offers a failure check.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class MySqlConnector {

    public static Connection getConnection()throws ClassNotFoundException,SQLException
    {
     Connection con;
       // load the MySQL driver
       Class.forName("com.mysql.cj.jdbc.Driver");
       // Until LoginService has filled its fields, the URL and credentials contain null and the
       // connection fails with SQLException. The caller must close the returned connection.
       con = DriverManager.getConnection( "jdbc:mysql://"+LoginService.hostName+":"+LoginService.port+"/"+LoginService.schemaName,LoginService.userName, LoginService.password);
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
       
      // true signals failure, the same convention as DerbyConnector.testConnection.
      return value;
      }
}
