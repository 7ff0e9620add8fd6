/*
 * Static holder for session values (config path and logged-in user), the primary screen's usable
 * size and one shared dialog that is created on first request.
 */
package unnamed;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

public class AppState {
    static String configPath="";
    static String loginUser="";
    
    public static String getLoginUser() {
        return loginUser;
    }

    public static void setLoginUser(String login_user) {
        AppState.loginUser = login_user;
    }
    
    public static String getConfigPath() {
        return configPath;
    }

    public static void setConfigPath(String configPath) {
        AppState.configPath = configPath;
    }

    /**
     * Read once when the class loads, so the JavaFX toolkit must already be running by then, and
     * later screen changes are not picked up.
     */
    static Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

    public static DialogStage dialog;

    // if called subsequently will return the same instance 
    //  avail when showing Error or Confirmation dialog ...
    public static DialogStage getDialog() {
        // The first call constructs a Stage, so it belongs on the JavaFX application thread.
        return (dialog == null) ? (dialog = new DialogStage()) : dialog;
    }
    
    public static double getScreenHeight(){
        return screenBounds.getHeight();
    }
    
    public static double getScreenWidth(){
        return screenBounds.getWidth();
    }

}
