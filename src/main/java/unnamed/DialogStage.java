/*
 * A reusable modal message box: a transparent, application-modal Stage whose nodes are all built
 * once in the constructor. Each showMessage or showConfirm call runs buildScene to reset the
 * result, set the header text and swap the center content and button row inside the one shared
 * Scene. It then blocks in showAndWait until a button, Enter or Escape closes the window. The
 * confirmed field carries the answer from the event handlers back to the caller. A platform close
 * request ends the whole JVM instead of returning.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class DialogStage extends Stage implements MessageDialog {

   	Scene scene = null;
	private VBox mainBox;
	private TextField inputField;
  
    StringBuilder textBuffer = new StringBuilder();

    Button primaryButton;
    Button secondaryButton;
    Button tertiaryButton;
    Button extraButton;
    Button helpButton;
    Button applyButton;
    HBox toolbarRow;
    HBox buttonRowA;
    HBox buttonRowB;
	private int state = 0;
	private Stage dialogStage;
    private Stage ownerStage;
   	private ImageView iconView;
	/**
	 * Result of the latest show call; buildScene resets it to false, so an earlier answer never
	 * carries into the next dialog.
	 */
	private boolean confirmed=false;
   	
	Label headerLabel=new Label();
	HBox headerRow=new HBox();
	Label messageLabel=new Label();
	TextArea exceptionArea=new TextArea();
	
 	HBox centerRow=new HBox();
	Button okUpperButton=new Button();
	Button okButton=new Button();
	Button cancelButton=new Button();
	HBox buttonRow=new HBox();
	HBox singleButtonRow=new HBox();

	BorderPane	contentPane= new BorderPane();

	public DialogStage() {
		// TRANSPARENT removes the native frame; together with the transparent scene fill, only the
		// CSS-styled content is drawn.
		super(StageStyle.TRANSPARENT);
		initModality(Modality.APPLICATION_MODAL);
		// Alias for this, used by the handlers and the show methods.
		dialogStage=this;
		
		// Loaded from a path relative to the working directory, not from the classpath.
		iconView = new ImageView(new Image(new File("images/info.png").toURI().toString()));
		
		headerLabel.setId("dialog-header-txt");
		headerLabel.setAlignment(Pos.CENTER);
		headerLabel.setTextAlignment(TextAlignment.CENTER);
		headerRow.setId("dialog-header");
		headerRow.getChildren().add(headerLabel);
		headerRow.setAlignment(Pos.CENTER_LEFT);
		
		messageLabel.setId("dialog-header-txt");
		messageLabel.setAlignment(Pos.CENTER_LEFT);
		messageLabel.setTextAlignment(TextAlignment.LEFT);
		
		exceptionArea.setId("exceptiondialog");

		exceptionArea.setEditable(false);
		
		centerRow.setSpacing(25);
		centerRow.setAlignment(Pos.CENTER);
		
		okUpperButton.setId("dialog-button-ok");
		okUpperButton.setText("OK");
		okUpperButton.setTextAlignment(TextAlignment.CENTER);
		okUpperButton.setPrefHeight(30);
		okUpperButton.setPrefWidth(80);
		okUpperButton.setMinWidth(80);
		okUpperButton.setMinHeight(30);
		
		okButton.setId("dialog-button-ok");
		okButton.setText("Ok");
		okButton.setTextAlignment(TextAlignment.CENTER);
		okButton.setPrefHeight(30);
		okButton.setPrefWidth(80);
		okButton.setMinWidth(80);
		okButton.setMinHeight(30);
		
		cancelButton.setId("dialog-button-close");
		cancelButton.setText("Cancel");
		cancelButton.setTextAlignment(TextAlignment.CENTER);
		cancelButton.setPrefHeight(30);
		cancelButton.setPrefWidth(80);
		cancelButton.setMinWidth(80);
		cancelButton.setMinHeight(30);
		
		// Closing before setting the flag still works: showAndWait cannot return until this
		// handler finishes on the same thread, so the caller always sees the new value.
		okButton.setOnMouseClicked(event -> {
		       dialogStage.close();
		       confirmed=true;
	     });
		
		okUpperButton.setOnMouseClicked(event -> {
		       dialogStage.close();
		       confirmed=true;
	     });
		
		cancelButton.setOnMouseClicked(event -> {
		       dialogStage.close();
		       confirmed=false;
	     });
		
		buttonRow.setId("button-content");
		buttonRow.setSpacing(20);
		buttonRow.getChildren().addAll(okButton,cancelButton);
		buttonRow.setAlignment(Pos.CENTER);
		buttonRow.setPadding(new Insets(10, 10, 10, 10)); 
		
		singleButtonRow.setId("button-content");
		singleButtonRow.setSpacing(20);
		singleButtonRow.getChildren().add(okUpperButton);
		singleButtonRow.setAlignment(Pos.CENTER);
		singleButtonRow.setPadding(new Insets(10, 10, 10, 10)); 
		
		contentPane.setId("dialog-content");
		contentPane.setTop(headerRow);
		
	    scene=new Scene(contentPane,400,250,Color.TRANSPARENT);
        scene.getStylesheets().add(new File("styles/dialog.css").toURI().toString());
        // An event filter sees key presses before any focused button does, so Enter always
        // confirms and Escape always cancels, wherever focus is.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
            switch (keyEvent.getCode()) {
                case ENTER:
                   confirmed=true;
				  close();
                   break;
                case ESCAPE:
                    confirmed=false;
					close();
                    break;
                default:
                    break;
            }
        });
         	 
        // A window-manager close request exits the application, so the dialog never returns false
        // that way.
        this.setOnCloseRequest((WindowEvent we) -> {
            System.exit(0);
        });

		
	}
	
    private Scene buildScene(ImageView imageView, String title, String message,boolean isException,boolean isSingleButton) {
        
		confirmed=false;
		headerLabel.setText(title);
		
		// Nodes are reused between calls, so the old children are removed before new ones are
		// attached; a JavaFX node can have only one parent.
		centerRow.getChildren().clear();
		contentPane.getChildren().clear();
		contentPane.setTop(headerRow);
         	 
		if(isException){
			// The regex inserts a line break after every run of 63 characters that has no break,
			// so a 150-character trace becomes lines of 63, 63 and 24. Because the dot does not
			// match a newline, existing line breaks restart the count.
			exceptionArea.setText(message.replaceAll("(.{63})","$1\n"));
	        centerRow.getChildren().add(exceptionArea);
			contentPane.setCenter(centerRow);
		}else{
			// Same wrapping at 42 characters: a 100-character message becomes lines of 42, 42 and
			// 16. Only this label branch is reached from showMessage and showConfirm, since both
			// pass false for isException.
			messageLabel.setText(message.replaceAll("(.{42})","$1\n"));
	        centerRow.getChildren().addAll(imageView,messageLabel);
			contentPane.setCenter(centerRow);
		}
		if(isSingleButton) {
		   contentPane.setBottom(singleButtonRow);

		}else
		   contentPane.setBottom(buttonRow);
		
        // Always the one Scene built in the constructor, now holding the updated content.
        return scene;
    }

	@FXML
	public void logoutWindow() throws IOException{
		// Shows whatever scene was set last and ignores the result.
		dialogStage.showAndWait();
	}
	
	@Override
	public boolean showMessage(String message, String title){
		// One OK button; the result is true unless Escape was pressed.
		dialogStage.setScene(buildScene(iconView,title,message,false,true));
		dialogStage.showAndWait();
		return confirmed;
	}
	
	@Override
	public boolean showConfirm(String message, String title){
		// OK and Cancel; the result is true only for OK or Enter.
		dialogStage.setScene(buildScene(iconView,title,message,false,false));
		dialogStage.showAndWait();
		return confirmed;
	}	
	@Override
	public void dismiss(){
		// Closes without touching confirmed, so a blocked show call returns the value set so far,
		// which is false after buildScene.
		dialogStage.close();
	}
	
}
