/*
 * Starts the JavaFX application. main sets the JVM default time zone and launches; start then
 * loads the FXML scene into an undecorated, maximized window that can be dragged with any
 * non-middle button. The press handler stores the pointer's scene offset in the static
 * OptionChartController.dragStartX and dragStartY, and the drag handler reads them back, so a
 * press must come before a drag.
 */
package quarirex;

import java.io.IOException;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import unnamed.OptionChartController;

public class QuariRex extends Application {
    public static Integer sharedInteger;
    
    @Override
    public void start(Stage stage) throws Exception {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("FXMLQuariRex.fxml"));
        Parent root;
        try {
            // If the FXML cannot be read, the error is logged and start returns before any
            // handler, scene or stage is set up, so no window appears.
            root = loader.load();
        } catch (IOException e) {            
            Logger.getLogger(QuariRex.class.getName()).log(Level.SEVERE, null, e);
            return;
        }
        
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(me.getButton()!= MouseButton.MIDDLE) {
                    OptionChartController.dragStartX = me.getSceneX();
                    OptionChartController.dragStartY = me.getSceneY();
                    root.setCursor(Cursor.MOVE);
            
                }
            }
        });
        root.setOnMouseReleased(me -> root.setCursor(Cursor.DEFAULT));
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(me.getButton()!= MouseButton.MIDDLE) {
                    // The stage position is the screen point minus the grab offset, which keeps
                    // the grabbed spot under the pointer: pressed at scene (100, 20) and dragged
                    // to screen (500, 300), the stage moves to (400, 280).
                    stage.setX(me.getScreenX() - OptionChartController.dragStartX);
                    stage.setY(me.getScreenY() - OptionChartController.dragStartY);

                }
            }
        });
        
        Scene scene = new Scene(root);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setMaximized(true);
        stage.setScene(scene);
        stage.show();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // This runs before launch, so date code that relies on the default zone uses this one;
        // kolkataTimeZone is already filled because static fields initialise before main is
        // called.
        TimeZone.setDefault(kolkataTimeZone);
        launch(args);
        
    }


    public static TimeZone kolkataTimeZone = TimeZone.getTimeZone("Asia/Kolkata");
    public void openUrl(String url) {
        getHostServices().showDocument(url);
    } 
}
