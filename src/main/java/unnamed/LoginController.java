/*
 * Drives the login window. initialize prefills the fields from credentials held statically by
 * OptionChartController and mirrors the password into the fxShow label. When the login button is
 * pressed, the credentials are checked remotely through LoginService. On success they are stored
 * in the local TB_LOGIN table through createUser, which either inserts the first row or hands over
 * to updateUser to change the existing one. Every path through fxLoginClicked ends by closing the
 * window, and the userName field is the key updateUser matches on.
 */
package unnamed;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * FXML Controller class
 *
 */
public class LoginController implements Initializable {
  @FXML
    private TextField fxUserName;
    @FXML
    private PasswordField fxPassword;
    @FXML
    private Button fxLogin;
    @FXML
    private ImageView fxShowPwd;
    
    String  password;
    /**
     * Name last known to be stored in TB_LOGIN; updateUser matches on it and then replaces it with
     * the new name.
     */
    String  userName;
    @FXML
    private ImageView fxMin;
    @FXML
    private ImageView fxClose;
    @FXML
    private Label fxShow;

  /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        userName = OptionChartController.loginUser;
        fxUserName.setText(userName);
        
        password = OptionChartController.loginPassword;
        fxPassword.setText(password); 
        
        // Keeps the reveal label current while typing, even while it is hidden.
        fxPassword.textProperty().addListener((observable, oldValue, newValue) -> {
            fxShow.setText(newValue);
        });
    }    

    @FXML
    private void fxLoginClicked(ActionEvent event) 
    {
     
        // Falls back to the typed name when no stored name exists; after this, userName is blank
        // only if the field is blank too.
        if(StringUtils.isBlank(userName))
            userName=fxUserName.getText();
        if(!StringUtils.isBlank(userName)){
            String user=fxUserName.getText();
            String pwd=fxPassword.getText();
            // If either field is blank, nothing is shown here, but the window still closes below.
            if (!StringUtils.isBlank(user)&& !StringUtils.isBlank(pwd)){
                if( LoginService.login(user, pwd)){
                    // Stores the raw field values, not the trimmed name that LoginService sent.
                    createUser(fxUserName.getText(),fxPassword.getText());
                    OptionChartController.loggedIn=true;
                    AppLogger.logger.info("Successfully Login");                  
                    ErrorCode cm = ErrorCodes.LOGIN_SUCCESS;
                      AppState.getDialog().showMessage(cm.getErrorMessage(),"");
                    
                }
                else{
                     ErrorCode cm = ErrorCodes.INVALID_LOGIN;
                       AppLogger.logger.info("Login Failure");
                       AppState.getDialog().showMessage(cm.getErrorMessage(),"");
                    }
           }
       }
       else{
            // Reached only when both the stored name and the typed name are blank; it shows the
            // user-created text but writes nothing to the database.
            ErrorCode cm = ErrorCodes.USER_CREATED;
            AppLogger.logger.info("Creating for New User");
            AppState.getDialog().showMessage(cm.getErrorMessage(),"");
          
         } 
       
                // Runs on every branch, including failed or blank attempts.
                Stage stage=(Stage)fxLogin.getScene().getWindow();    
                stage.close();
    }
    /**
     * 0 means the password is hidden and 1 means it is shown; onShowPwd flips between the two.
     */
    int showPasswordState = 0; 
    @FXML
    private void onShowPwd(MouseEvent event) 
    {
        if(showPasswordState == 0) {
            // A path with no scheme is resolved against the classpath, unlike the file-based
            // images in DialogStage.
            fxShowPwd.setImage(new Image("images/visible.png"));
            fxShow.setVisible(true);
            fxShow.setText(fxPassword.getText());
            showPasswordState = 1;
        }else if(showPasswordState == 1) {
            fxShowPwd.setImage(new Image("images/invisible.png"));
            fxShow.setVisible(false);
            showPasswordState = 0;
        }
    }
    
    public void createUser(String user,String password)
    {
          // Any failure, including a missing driver or table, is logged as a warning and
          // swallowed, so the caller cannot tell whether the store worked.
          try (Connection con=DerbyConnector.getConnection()) {
          
            Statement st = con.createStatement();
            // The table is treated as holding at most one login row: an empty table gets an
            // insert, and otherwise the existing row is updated.
            String sqlquery="SELECT COUNT(*) AS CNT FROM TB_LOGIN";
            ResultSet rs = st.executeQuery(sqlquery);
            int records=0;
            // COUNT(*) returns a single row, so the loop body runs once.
            while(rs.next()) {
                records = rs.getInt("CNT");   
              }
            if(records==0){
                  sqlquery="Insert into TB_LOGIN(USER_NAME,PASSWORD) values(?,?)";
                  PreparedStatement insert = con.prepareStatement(sqlquery);
                  insert.setString(1, user);
                  insert.setString(2, password);
                  insert.executeUpdate();
                  OptionChartController.authenticate();
                 
              }
              else{
                  // Passes the previously stored name as the match key and the typed name as its
                  // replacement.
                  updateUser(userName,user,password);
                  
               }
                 con.close();  
            
        }catch(Exception e){ AppLogger.logger.warning("Create User "+ExceptionUtils.getStackTrace(e));}
        
    }
    
      public void updateUser(String user,String newuser,String password)
    {
          try (Connection con=DerbyConnector.getConnection()) {
          
              // If no row carries the old name, the update changes nothing, yet userName is still
              // replaced and authenticate still runs.
              String sqlquery="UPDATE TB_LOGIN SET PASSWORD = ?, USER_NAME= ? WHERE USER_NAME = ?";
              PreparedStatement st = con.prepareStatement(sqlquery);
              st.setString(1, password);
              st.setString(2, newuser);
              st.setString(3, user);
              st.executeUpdate();
               
                userName=newuser; 
                OptionChartController.authenticate();
                con.close(); 
            
        }catch(Exception e){ AppLogger.logger.warning("Update User "+ExceptionUtils.getStackTrace(e));}
        
    }

    @FXML
    private void onMIn(MouseEvent event) {
        Stage stage=(Stage)fxMin.getScene().getWindow();   
        stage.setIconified(true);
    }

    @FXML
    private void onClose(MouseEvent event) {
        // Closes only this window; nothing is stored.
        Stage stage=(Stage)fxClose.getScene().getWindow();    
        stage.close();
    }
    
}
