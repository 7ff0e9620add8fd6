/*
 * Authenticates against a remote login service and, when the service accepts, keeps the returned
 * database connection details in static fields that MySqlConnector reads. login trims the user
 * name and records a failure message. authenticate posts the name, the password and this machine's
 * MAC address as JSON and parses the reply. getMacAddress derives that MAC from the network
 * interface bound to the local host address. The static fields are shared across the application
 * and are overwritten by each 200 response.
 */
package unnamed;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONObject;

public class LoginService {
    /**
     * Set only on failure and never cleared, so it can still hold an old message after a later
     * success.
     */
    public static String loginMessage;
    public static String schemaName;
    public static String userName;
    public static String password;
    public static String port ;
    public static String hostName ;
    static String macAddress;
   
    public static boolean login(String user,String pwd){
       // Only the name is trimmed; the password is sent exactly as typed. A null user throws
       // NullPointerException here.
       boolean login = authenticate(user.trim(),pwd);
       if(!login)
           loginMessage="Invalid Username or Password";
       return  login;
     }
    private static boolean authenticate(String user,String pwd){
              boolean login=false; 
              // A fresh client for each call, released in the finally block on every path.
              Client client=Client.create();
              // May be null; String.valueOf below then sends the text null as the MAC.
              String macad=getMacAddress();
              try{
                  // A system property can replace the base URL; /prod/login is appended either
                  // way.
                  WebResource webResource=client.resource(System.getProperty("quarirex.loginUrl", "https://login-api.example")+"/prod/login");
                  // build the request body as JSON so quotes in the credentials are escaped
                  final String body=new JSONObject()
                          .put("username", user)
                          .put("password", pwd)
                          .put("mac", String.valueOf(macad))
                          .toString();
                  AppLogger.logger.info("login Url username:: "+user);
                  ClientResponse response=webResource.type("application/json").post(ClientResponse.class, body);
                  // Any status other than 200 counts as rejection and leaves the stored database
                  // details untouched.
                  if(response.getStatus()!=200){
                      response.close();
                      return false;
                  }
                  else{
                      String res=response.getEntity(String.class);    
                      JSONObject jsonObj = new JSONObject(res);
                      JSONObject dbjson=jsonObj.getJSONObject("database");
                      // These fields are written before the active flag is checked, so an inactive
                      // account still replaces the database details.
                      hostName=dbjson.getString("hostName");
                      port=dbjson.getString("port");
				      userName=dbjson.getString("userName");
					  password=dbjson.getString("password");
                      schemaName=dbjson.getString("schemaName");
                      // Only an active value of "true", in any letter case, counts as a login.
                      if(jsonObj.getString("active").equalsIgnoreCase("true"))
                      return true;
                      else
                          return false;
                    }
               }catch(Exception fe){
                       // Network errors, unreadable JSON and missing keys all end here and report
                       // false.
                       AppLogger.logger.warning("LoginUrl Exception \n"+ExceptionUtils.getStackTrace(fe));
                       return login;
               }finally{
                       client.destroy();
               }
    }
   public static String getMacAddress(){
        try{
               InetAddress ip=InetAddress.getLocalHost();
               NetworkInterface network = NetworkInterface.getByInetAddress(ip);
               // no interface or no hardware address (e.g. loopback) gives no MAC
               if(network == null){
                   return null;
               }
               byte[] mac = network.getHardwareAddress();
               if(mac == null){
                   return null;
               }
               StringBuilder sb = new StringBuilder();
               for(int i = 0; i < mac.length; i++){
                   // Two uppercase hex digits per byte, with a hyphen between bytes, so bytes 10
                   // and 255 give 0A-FF; negative byte values print in their unsigned form.
                   sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
               }
               String macad=sb.toString();
               return macad;
        } catch (UnknownHostException e) {
                AppLogger.logger.warning("Host Exception \n"+ExceptionUtils.getStackTrace(e));
        } catch (SocketException e) {
                AppLogger.logger.warning("Socket Exception \n"+ExceptionUtils.getStackTrace(e));
        }
	 return null;
    }
}
