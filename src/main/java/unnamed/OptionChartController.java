/*
 * Drives a JavaFX screen that charts open interest for call and put options, plus the underlying
 * price, over time from snapshots stored in a local database reached through DerbyConnector.
 * initialize lays out the window, signs in with stored credentials, fills the selectors and
 * attaches the charts. A worker thread then starts a one-minute refresh timer and an hourly login
 * audit, prunes stale rows, and posts the first chart load to the FX thread. Control changes go
 * through refreshFilters, which turns the form into static query inputs: symbol, expiry, time
 * window, strike ranges, table and OI columns. populateCharts, loadTotalOiChange and loadOiChange
 * read those statics when they build SQL, so refreshFilters has to run before refreshCharts. Price
 * alerts sit in a shared copy-on-write list that both the timer and the submit button evaluate.
 */
package unnamed;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import quarirex.QuariRex;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Many fields are static, so the values refreshFilters writes are shared by every instance and can
 * be read by other classes through the class name. The timer thread, alert threads and FX thread
 * all touch this state.
 */
public class OptionChartController implements Initializable {

    @FXML
    private ComboBox<String> fxSymbol;
    @FXML
    private DatePicker fxFromDate;
    @FXML
    private DatePicker fxToDate;
    @FXML
    private ComboBox<String> fxFromTime;
    @FXML
    private ComboBox<String> fxToTime;
    @FXML
    private TextField fxFromCE;
    @FXML
    private TextField fxToCE;
    @FXML
    private TextField fxFromPE;
    @FXML
    private Button fxDataSource;
    @FXML
    private Button fxSubmit;

    final static DecimalFormat amountFormat = new DecimalFormat("##,##,###");
    /**
     * The pattern prints at most two decimals and drops trailing zeros, so 12.5 prints as "12.5"
     * and 12.0 as "12".
     */
    static DecimalFormat twoDecimalFormat = new DecimalFormat("0.##");
    static DecimalFormat wholeAmountFormat = new DecimalFormat("##,##,##0");
    private TimerTask refreshTask;

    ObservableList<String> expiryItems = FXCollections.observableArrayList();

    ObservableList<String> priceConditions = FXCollections.observableArrayList();
    ObservableList<String> timeItems = FXCollections.observableArrayList();
    /**
     * Runs as a field initializer, so it queries the database while the controller is constructed,
     * before FXML injection and before initialize's connection check. It holds the active expiry
     * dates in ascending order, and its size of 2 or 3 decides which expiry labels exist.
     */
    ArrayList<String> expiryDates = loadExpiryDates();
    ObservableList<String> symbolItems = FXCollections.observableArrayList();
    NumberAxis callsAxis = new NumberAxis();
    DateAxis callsDateAxis = new DateAxis();
    /**
     * Calls and puts share this chart, its DateAxis and one numeric axis, so populateCharts
     * computes one combined range for both series.
     */
    LineChart<Date, Number> callsChart = new LineChart(callsDateAxis, callsAxis);

    XYChart.Series<Date, Number> callsSeries = new XYChart.Series<>();
    XYChart.Series<Date, Number> putsSeries = new XYChart.Series<>();

    NumberAxis priceAxis = new NumberAxis();
    DateAxis priceDateAxis = new DateAxis();
    /**
     * This is a separate chart for the underlying price, with its own DateAxis. populateCharts
     * sets both date axes to the same start and end so the two charts line up in time.
     */
    LineChart<Date, Number> priceChart = new LineChart(priceDateAxis, priceAxis);
    XYChart.Series<Date, Number> priceSeries = new XYChart.Series<>();
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date today = new Date();
    /**
     * startDateTime and endDateTime are "yyyy-MM-dd HH:mm:ss" strings built by refreshFilters.
     * They are used as the TRADE_DATE bounds in every chart and OI query.
     */
    public static String startDateTime = null;
    public static String endDateTime = null;
    Integer tickCount = 0;
    /**
     * This is the look-back window in minutes for the interval OI fields. It defaults to 30 and is
     * changed by the bt*Clicked handlers; the value persists, so later timer refreshes reuse the
     * last button choice.
     */
    Integer intervalMinutes = 30;
    String todayString = isoDateFormat.format(today);
    @FXML
    private SplitPane fxSpPane;
    @FXML
    private AnchorPane fxAnchorePane;
    @FXML
    private AnchorPane fxAnchor1;
    @FXML
    private Label fxlblOIChange;

    NumberFormatter oiFormatter = new NumberFormatter();
    int starterValue;
    /**
     * A daemon timer does not keep the JVM alive. The chart refresh and the login audit run on its
     * single thread, so a slow run of one delays the other.
     */
    private Timer timer = new Timer(true);
    private Date lastRunDate;
    private int refreshCount = 0;
    private Integer callIncrement = 0;
    private Integer putIncrement = 0;
    private Integer callTotal = 0;
    private Integer putTotal = 0;
    private Integer maxCount = 0;
    private Integer minCount = 0;
    /**
     * This is the default time window when no time is picked. The close time ends at :59 seconds
     * so that rows stamped during the last minute fall inside BETWEEN. The OI loaders compare
     * endDateTime with today plus this value to detect "today, no end time chosen".
     */
    private String marketOpenTime = "09:15:00";
    private String marketCloseTime = "15:30:59";
    /**
     * These hold SQL aggregate expressions picked by refreshFilters from oiType, either total OI
     * or change in OI. They are spliced directly into populateCharts' SELECT lists.
     */
    static String callOiColumn;
    static String putOiColumn;
    static String loginUser;
    static String loginPassword;
    /**
     * This must match the "Total OI" item text (ignoring case) to switch the aggregate columns;
     * any other value selects the change columns. onOIType updates it from the selector.
     */
    String oiType = "Change OI";
    
    public static QuariRex optionsService = new QuariRex();
    
    @FXML
    private TextField fxToPE;
    @FXML
    private Button fx5MIn;
    @FXML
    private Button fx10MIn;
    @FXML
    private Button fx15Min;
    @FXML
    private Button fx30MIn;
    @FXML
    private Button fx45MIn;
    @FXML
    private Button fx60MIn;
    @FXML
    private BorderPane fxBorderPane;
    @FXML
    private Button fxReset;
    @FXML
    private TextField fxIncCallsChg;
    @FXML
    private TextField fxIncPutsChg;
    @FXML
    private ComboBox<String> fxPrice1;
    @FXML
    private TextField fxTotalCallChg;
    @FXML
    private TextField fxTotalPutsChg;
    @FXML
    private ComboBox<String> fxExpiry;
    @FXML
    private Button fxPriceSubmit;
    @FXML
    private TextField fxPriceText;
    @FXML
    private Button fx1MIn;
    @FXML
    private Button fx3MIn;

    public static String symbol = "NIFTY";

    static int refreshTicks = 0;
    String ipAddress = null;
    /**
     * Filled once in initialize from OptionDataQueries.loadSymbols.
     */
    public static ArrayList<SymbolExpiries> optionRecords; 

    
    /**
     * checkPriceAlerts iterates this list on background threads while onPriceSubmit adds to it on
     * the FX thread. A copy-on-write list gives each iteration a snapshot, so concurrent adds
     * don't throw. Entries are never removed; a status of true marks an alert that has already
     * fired.
     */
    public static CopyOnWriteArrayList<AlertRule>priceAlerts = new CopyOnWriteArrayList<>();

    int alertIndex = 0;
    @FXML
    private ComboBox<String> fxOIType;
    private ObservableList<String> oiTypes = FXCollections.observableArrayList();
    /**
     * This is the concrete expiry date string chosen by selectExpiry from the Current/Next/Month
     * End label. Every query filters on it, and it stays null if expiryDates has neither 2 nor 3
     * entries.
     */
    static String expiryDate = null;
    @FXML
    private Button fxLogin;
   
    /**
     * This gates the timer work and most handlers. It is written by authenticate and, being public
     * static, may also be set from other classes.
     */
    public static boolean loggedIn = false;
    @FXML
    private HBox header1;
    @FXML
    private VBox fxhVbox;
    @FXML
    private VBox fxhVbox2;
    @FXML
    private VBox fxhVbox21;
    @FXML
    private VBox fxhVbox211;
    @FXML
    private HBox header3;
    @FXML
    private HBox fxExitPane;
    @FXML
    private ImageView fxMinimize;
    @FXML
    private ImageView fxExit;
    @FXML
    private VBox fxhvbox2;
    @FXML
    private VBox fxhvbox3;
    @FXML
    private VBox boxf;
 
    @FXML
    private HBox header2;
    /**
     * One undecorated stage is shared by openOptionCharts and onLogin, so opening one replaces
     * whatever scene the other showed.
     */
    Stage childStage = null;
    ErrorCode loginMessage;
    @FXML
    private Hyperlink fxLink;
    /**
     * Taken from the default device's display mode, which is the full resolution rather than the
     * taskbar-trimmed visual bounds. Layout switches at 1440, the tooltip offsets at 1400.
     */
    static int screenWidth;
    static int  screenHeight;
    /**
     * These are strike ranges parsed by refreshFilters, where 0 means "no filter". The OI totals
     * apply a range only when both its from and to values are non-zero.
     */
    static double callStrikeFrom;
    static double callStrikeTo;
    static double putStrikeFrom;
    static double putStrikeTo;
    static String fromTime;
    static String toTime;
    /**
     * refreshFilters fills this with a WHERE fragment, and moveDataToHistory also stores its
     * expiry lookup query in it.
     */
    static String whereClause;
    static String extraFilter;
    static String sqlFragment;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    String fromDateString = null;
    public static String toDateString = null;
    public static String todayDateString = null;
    /**
     * Set by refreshFilters to the live table or the history table. It is static and keeps its
     * last value when that method's date comparison throws.
     */
    public static String tableName = "TB_OPTIONSOILIVE";
    /**
     * Both values are written by moveDataToHistory: the day of the newest live row and the latest
     * past expiry marked inactive.
     */
    public static String latestTradeDate = null;
    public static String latestExpiryDate = null;
    /**
     * These hold the pointer's scene offset from the mouse-press handlers, shared by the drag code
     * of both child-stage windows.
     */
    public static double dragStartX = 0;
    public static double dragStartY = 0;
    
    /**
     * The order matters here. Layout and login come first, then selectors and charts, then
     * refreshFilters fills the query statics before any chart load is posted.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Startup continues only when testConnection returns false. A true result shows the
        // DB_ALREADY_BOOTED message and ends the process with status 1.
        if (DerbyConnector.testConnection()) {
            ErrorCode code = ErrorCodes.DB_ALREADY_BOOTED;
            AppState.getDialog().showConfirm(code.getErrorMessage(), "");
            System.exit(1);
            return;
        }

        AppLogger.setupFileLogging();

        applyScreenLayout();

        // authenticate both stores loggedIn itself and returns it; the assignment repeats that
        // result.
        loggedIn = authenticate();

        // Runs before populateComboBoxes so expiryDate holds the nearest expiry even though
        // fxExpiry has no items yet.
        selectExpiry("Current"); 
        populateComboBoxes();
        // The symbol's onAction handler is registered further down, so this first selection does
        // not trigger the clear-and-refresh handler.
        fxSymbol.getSelectionModel().selectFirst();
        optionRecords = OptionDataQueries.loadSymbols();
        fxExpiry.getSelectionModel().select(0);
        fxOIType.getSelectionModel().select(0);
        callsChart.setTitle("Put/Call Buildup");
        callsChart.setStyle("-fx-padding: 20px;");
        callsSeries.setName("Calls");
        putsSeries.setName("Puts");
        priceSeries.setName("Price");
        // Series order fixes the default chart colours: puts take the first style slot and calls
        // the second.
        callsChart.getData().add(putsSeries);
        callsChart.getData().add(callsSeries);
        priceChart.getData().add(priceSeries);
        // A series gets its node only after it is added to a chart, which is why this handler is
        // attached after the getData().add calls. The handler only prints to the console.
        callsSeries.getNode().setOnMouseClicked(event -> {
            System.out.println("Click on series");
        });
        fxAnchor1.getChildren().add(priceChart);
        fxAnchorePane.getChildren().add(callsChart);

        refreshFilters();
        if (loggedIn) {

            // The network fetch and database work run off the FX thread. refreshCharts updates
            // nodes and text fields, so it is posted back with Platform.runLater. The history
            // thread runs at the same time as that first chart load, with no ordering between
            // them.
            Thread t1 = new Thread(() -> {
                MarketHours.loadCloudDataIfMissing();
                scheduleRefresh();
                scheduleLoginAudit();
                Thread historyThread = new Thread(() -> {
                    moveDataToHistory();
                });
                historyThread.start();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        refreshCharts();
                    }
                });
            });
            t1.start();

        } else {

            // In this branch no refresh timer or audit is scheduled, and the charts stay empty
            // until a later refresh passes the loggedIn checks.
            loginMessage = ErrorCodes.INVALID_LOGIN;
            AppState.getDialog().showConfirm(loginMessage.getErrorMessage(), oiType);

        }
      
        // Date changes only recompute the query inputs; the charts redraw on submit, on expiry or
        // OI type changes, or on the next timer tick.
        fxFromDate.setOnAction(event->{refreshFilters();});

        fxToDate.setOnAction(event->{refreshFilters();});

        // Numeric fields accept only an optionally signed decimal number; other input is reverted.
        fxFromCE.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The pattern accepts an empty string, a lone sign, digits with an optional
                // trailing dot, or digits.digits. So "-", "12." and "+12.5" pass, while ".5" and
                // "1e3" are rejected. Reverting with setText(oldValue) fires this listener again
                // with the old, valid text, which then calls refreshFilters.
                if (!newValue.matches("|[-\\+]?|[-\\+]?\\d+\\.?|[-\\+]?\\d+\\.?\\d+")) {
                    fxFromCE.setText(oldValue);
                } else {
                    refreshFilters();
                }
            }
        });

        fxFromPE.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.matches("|[-\\+]?|[-\\+]?\\d+\\.?|[-\\+]?\\d+\\.?\\d+")) {
                    fxFromPE.setText(oldValue);
                } else {
                    refreshFilters();
                }
            }
        });

        fxToCE.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.matches("|[-\\+]?|[-\\+]?\\d+\\.?|[-\\+]?\\d+\\.?\\d+")) {
                    fxToCE.setText(oldValue);
                } else {
                    refreshFilters();
                }
            }
        });

        fxToPE.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.matches("|[-\\+]?|[-\\+]?\\d+\\.?|[-\\+]?\\d+\\.?\\d+")) {
                    fxToPE.setText(oldValue);
                } else {
                     refreshFilters();
                }
            }
        });

        // Changing the symbol clears all four strike fields. Each clear fires that field's
        // listener and refreshFilters, and the handler calls refreshFilters once more after all
        // four are empty.
        fxSymbol.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                fxFromCE.clear();
                fxFromPE.clear();
                fxToCE.clear();
                fxToPE.clear();
                refreshFilters();

            }
        });

        // The price field uses the same numeric filter. Its text is not read by refreshFilters, so
        // this refresh only recomputes the same inputs again.
        fxPriceText.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.matches("|[-\\+]?|[-\\+]?\\d+\\.?|[-\\+]?\\d+\\.?\\d+")) {
                    fxPriceText.setText(oldValue);
                } else {
                   refreshFilters();
                }
            }
        });

    }

    /**
     * Sizes the header and chart panes as fractions of the primary screen's visual bounds. The
     * width split adds up to the full width in both branches: 0.35+0.12+0.43+0.1 on narrow screens
     * and 0.45+0.1+0.4+0.05 on wide ones. For a 1366-pixel visual width, the narrow branch gives
     * header1 478.1, header2 163.92, header3 587.38 and the exit pane 136.6.
     */
    void applyScreenLayout() {

        // The threshold uses the display mode's full resolution, while the sizes below use visual
        // bounds, which exclude areas such as a taskbar.
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        screenWidth = gd.getDisplayMode().getWidth();
        screenHeight = gd.getDisplayMode().getHeight();
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        // Below 1440 pixels wide, four header boxes are removed. onReset calls this method again,
        // and removing children that are already gone has no effect.
        if (screenWidth < 1440) {
            header1.getChildren().removeAll(fxhVbox,fxhVbox2);
            header3.getChildren().removeAll(fxhVbox21,fxhVbox211);
            header1.setMinWidth(primaryScreenBounds.getWidth() * 0.35);
            header1.setMaxWidth(primaryScreenBounds.getWidth() * 0.35);
          
            header2.setMinWidth(primaryScreenBounds.getWidth() * 0.12);
            header2.setMaxWidth(primaryScreenBounds.getWidth() * 0.12);
            
            header3.setMinWidth(primaryScreenBounds.getWidth() * 0.43);
            header3.setMaxWidth(primaryScreenBounds.getWidth() * 0.43);
            
            fxExitPane.setMinWidth(primaryScreenBounds.getWidth() * 0.1);
            fxExitPane.setMaxWidth(primaryScreenBounds.getWidth() * 0.1);
            
            header1.setMaxHeight(primaryScreenBounds.getHeight() * 0.2);
            header1.setMaxHeight(primaryScreenBounds.getHeight() * 0.2);

            header3.setMaxHeight(primaryScreenBounds.getHeight() * 0.2);
            header3.setMaxHeight(primaryScreenBounds.getHeight() * 0.2);

            fxAnchorePane.setPrefHeight(primaryScreenBounds.getHeight() * 0.40);

            fxAnchorePane.setMinWidth(primaryScreenBounds.getWidth() * 0.95);
            fxAnchorePane.setMaxWidth(primaryScreenBounds.getWidth() * 0.95);

            fxAnchor1.setPrefHeight(primaryScreenBounds.getHeight() * 0.40);

            fxAnchor1.setMinWidth(primaryScreenBounds.getWidth() * 0.95);
            fxAnchor1.setMaxWidth(primaryScreenBounds.getWidth() * 0.95);

            fxSpPane.setPrefHeight(primaryScreenBounds.getHeight() * 0.30);
            fxSpPane.setMinWidth(primaryScreenBounds.getWidth() * 0.95);
            fxSpPane.setMaxWidth(primaryScreenBounds.getWidth() * 0.95);
       
            fxBorderPane.setMinWidth(primaryScreenBounds.getWidth() * 0.99);
            fxBorderPane.setMaxWidth(primaryScreenBounds.getWidth() * 0.99);

            fxBorderPane.setMinHeight(primaryScreenBounds.getHeight() * 0.99);
            fxBorderPane.setMaxHeight(primaryScreenBounds.getHeight() * 0.99);

        } else {
            header1.setMinWidth(primaryScreenBounds.getWidth() * 0.45);
            header1.setMaxWidth(primaryScreenBounds.getWidth() * 0.45);
          
            header2.setMinWidth(primaryScreenBounds.getWidth() * 0.1);
            header2.setMaxWidth(primaryScreenBounds.getWidth() * 0.1);
            
            header3.setMinWidth(primaryScreenBounds.getWidth() * 0.4);
            header3.setMaxWidth(primaryScreenBounds.getWidth() * 0.4);
            
            fxExitPane.setMinWidth(primaryScreenBounds.getWidth() * 0.05);
            fxExitPane.setMaxWidth(primaryScreenBounds.getWidth() * 0.05);
            
            fxhVbox.setMinWidth(primaryScreenBounds.getWidth() * 0.05);
            fxhVbox.setMaxWidth(primaryScreenBounds.getWidth() * 0.05);
            
            fxhvbox2.setMinWidth(primaryScreenBounds.getWidth() * 0.05);
            fxhVbox2.setMaxWidth(primaryScreenBounds.getWidth() * 0.05);

            fxhvbox3.setMinWidth(primaryScreenBounds.getWidth() * 0.05);
            fxhvbox3.setMaxWidth(primaryScreenBounds.getWidth() * 0.05);

            fxAnchorePane.setPrefHeight(primaryScreenBounds.getHeight() * 0.40);

            fxAnchorePane.setMinWidth(primaryScreenBounds.getWidth() * 0.99);
            fxAnchorePane.setMaxWidth(primaryScreenBounds.getWidth() * 0.99);

            fxAnchor1.setPrefHeight(primaryScreenBounds.getHeight() * 0.40);

            fxAnchor1.setMinWidth(primaryScreenBounds.getWidth() * 0.99);
            fxAnchor1.setMaxWidth(primaryScreenBounds.getWidth() * 0.99);

            fxSpPane.setPrefHeight(primaryScreenBounds.getHeight() * 0.30);
            fxSpPane.setMinWidth(primaryScreenBounds.getWidth() * 0.99);
            fxSpPane.setMaxWidth(primaryScreenBounds.getWidth() * 0.99);

        }

    }
 

    // Compares the latest traded price with every pending LTP alert and marks the ones that were hit.
    public synchronized void checkPriceAlerts() {

        // synchronized on the controller so the timer's alert thread and a submit-triggered thread
        // cannot evaluate at the same time. The status check and the status update of one alert
        // happen under the same lock, so each alert fires at most once.
        for(AlertRule alert:priceAlerts) {
           String symbol = alert.getContract().getSymbol();
           String expDt = alert.getContract().getExpiryDt();
           String subject = alert.getSubject();
           String priceLimit = alert.getCondition();
           Double priceValue = alert.getValue();

              // Only alerts whose subject is "LTP" and whose status is still false are evaluated;
              // fired alerts are skipped on every later pass.
              if(subject.equals("LTP")){
                  if(!alert.getStatus()){
                  try (Connection con = DerbyConnector.getConnection()) {
                    Statement st = con.createStatement();
                    // Looks up the highest CURRENT_PRICE among rows at the latest TRADE_DATE for
                    // the alert's symbol and expiry. If no rows match, MAX yields NULL and
                    // getDouble reads it as 0, so price stays 0.
                    String sqlstring = "SELECT MAX(CURRENT_PRICE) as closes FROM tb_optionsoilive"
                            + " \n WHERE symbol='" + symbol + "'"
                            + " \n AND EXPIRY_DATE = '" + expDt + "' and TRADE_DATE IN "
                            + "(SELECT MAX(TRADE_DATE) FROM tb_optionsoilive "
                            + " \n WHERE symbol='" + symbol + "'"
                            + " \n AND EXPIRY_DATE = '" + expDt + "' )\n order by 1 ";
                    ResultSet rs = st.executeQuery(sqlstring);
                    double price = 0;
                    while (rs.next()) {
                        price = rs.getDouble("closes");
                    }
                    AppLogger.logger.info("Alert: " + symbol + ", " + expDt + ", "+subject+", "+priceLimit+", "+priceValue+", "+price+","+alert.getStatus());
                    // Conditions are matched by exact text, ignoring case. "Equal to" uses exact
                    // double equality, and a condition text that matches none of the five branches
                    // leaves the alert pending.
                    if(priceLimit.equalsIgnoreCase("Equal to")){
                       if(price == priceValue){
                           notifyPriceReached();
                           alert.setStatus(Boolean.TRUE);
                       }
                    }else if(priceLimit.equalsIgnoreCase("Greater than")){
                       if(price > priceValue){
                           alert.setStatus(Boolean.TRUE);
                            notifyPriceReached();
                       }
                    }else if(priceLimit.equalsIgnoreCase("Less than")){
                       if(price < priceValue){
                           alert.setStatus(Boolean.TRUE);
                            notifyPriceReached();
                       }
                    }else if(priceLimit.equalsIgnoreCase("Greater than or Equal to")){
                       if(price >= priceValue){
                           alert.setStatus(Boolean.TRUE);
                           notifyPriceReached();
                       }
                    }else if(priceLimit.equalsIgnoreCase("Less than or Equal to")){
                       if(price <= priceValue){
                           alert.setStatus(Boolean.TRUE);
                           notifyPriceReached();
                       }
                    }                
                    con.close();
                  
                } catch (Exception e) {
                  // The catch is inside the loop, so a failure for one alert is logged and the
                  // loop moves on to the next one.
                  AppLogger.logger.warning("LoginUrl Exception \n" + ExceptionUtils.getStackTrace(e));
                }
              }
            }
       }
}
    
    /**
     * Called from background threads, so the dialog and the field update are posted to the FX
     * thread. Clearing fxPriceText fires its listener, which runs refreshFilters.
     */
    public void notifyPriceReached(){
      Platform.runLater(new Runnable() {
              @Override
              public void run() {
                    AppState.getDialog().showConfirm("Reached the PriceLimit"," ");
                    AppLogger.logger.info("Reached the Price Limit");
                    fxPriceText.clear();
              }
          }); 
    }
    
    /**
     * Items are appended to the field lists, so this is meant to run once; a second call would
     * duplicate every entry. "Month End" appears only when there are three active expiries, which
     * matches the branches in selectExpiry.
     */
    public void populateComboBoxes() {

        symbolItems.add("NIFTY");
        symbolItems.add("BANKNIFTY");
        fxSymbol.setItems(symbolItems);

        expiryItems.add("Current");
        expiryItems.add("Next");
        if (expiryDates.size() == 3) {
            expiryItems.add("Month End");
        }
        fxExpiry.setItems(expiryItems);

        priceConditions.add("Greater than");
        priceConditions.add("Less than");
        priceConditions.add("Greater than or Equal to");
        priceConditions.add("Less than or Equal to");
        fxPrice1.setItems(priceConditions);

        // Only the part before the space is used by refreshFilters. "13:15 PM" becomes "13:15:00"
        // as a start and "13:15:59" as an end, and "9:30 AM" keeps its single-digit hour as
        // "9:30:00".
        timeItems.add("9:00 AM");
        timeItems.add("9:15 AM");
        timeItems.add("9:30 AM");
        timeItems.add("9:45 AM");
        timeItems.add("10:00 AM");
        timeItems.add("10:15 AM");
        timeItems.add("10:30 AM");
        timeItems.add("10:45 AM");
        timeItems.add("11:00 AM");
        timeItems.add("11:15 AM");
        timeItems.add("11:30 AM");
        timeItems.add("11:45 AM");
        timeItems.add("12:00 PM");
        timeItems.add("12:15 PM");
        timeItems.add("12:30 PM");
        timeItems.add("12:45 PM");
        timeItems.add("13:00 PM");
        timeItems.add("13:15 PM");
        timeItems.add("13:30 PM");
        timeItems.add("13:45 PM");
        timeItems.add("14:00 PM");
        timeItems.add("14:15 PM");
        timeItems.add("14:30 PM");
        timeItems.add("14:45 PM");
        timeItems.add("15:00 PM");
        timeItems.add("15:15 PM");
        timeItems.add("15:30 PM");
        fxFromTime.setItems(timeItems);
        fxToTime.setItems(timeItems);

        oiTypes.add("Change OI");
        oiTypes.add("Total OI");
        fxOIType.setItems(oiTypes);
        fxLink.setMinWidth(130);
        // The link opens a fixed address through optionsService.openUrl.
        fxLink.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                optionsService.openUrl("https://www.charting-tool.example");

            }
        });


    }

    /**
     * Turns the current controls into the static query inputs read by populateCharts,
     * loadTotalOiChange, loadOiChange and validateInputs. It is cheap and is called on nearly
     * every control change, but it doesn't query the database or redraw anything.
     */
    public void refreshFilters() {

        Date now = new Date();
        todayDateString = dateFormat.format(now);
        // A blank selection keeps the previous symbol. The value is upper-cased because the
        // queries compare it literally.
        if (!StringUtils.isBlank(fxSymbol.getValue())) {
            symbol = fxSymbol.getValue().toUpperCase();
        }

        if (fxFromDate.getValue() != null) {
            fromDateString = fxFromDate.getValue().format(DateTimeFormatter.ISO_DATE);
        } else {
            fromDateString = todayDateString;
        }

        // With no to date the range collapses onto the from date, which itself defaults to today.
        // So both pickers empty means today only.
        if (fxToDate.getValue() != null) {
            toDateString = fxToDate.getValue().format(DateTimeFormatter.ISO_DATE);
        } else {
            toDateString = fromDateString;
        }

        String exp = fxExpiry.getValue();
        if (StringUtils.isBlank(exp)) {
            exp = "Current";
    
        }
        System.out.println("Exp2:"+exp);
        selectExpiry(exp);

        // A value NumberUtils can't parse, such as blank or a lone sign, counts as no filter and
        // zeroes both ends of the range. A from value with a blank to value makes a single-strike
        // range: From CE "22000" with To CE empty gives callStrikeFrom = callStrikeTo = 22000.
        if (NumberUtils.isCreatable(fxFromCE.getText())) {
            callStrikeFrom = Double.parseDouble(fxFromCE.getText());
            if (NumberUtils.isCreatable(fxToCE.getText())) {
                callStrikeTo = Double.parseDouble(fxToCE.getText());
            } else {
                callStrikeTo = Double.parseDouble(fxFromCE.getText());
            }

        } else callStrikeFrom = callStrikeTo = 0;

        if (NumberUtils.isCreatable(fxFromPE.getText())) {
            putStrikeFrom = Double.parseDouble(fxFromPE.getText());
            if (NumberUtils.isCreatable(fxToPE.getText())) {
                putStrikeTo = Double.parseDouble(fxToPE.getText());
            } else {
                putStrikeTo = Double.parseDouble(fxFromPE.getText());
            }

        } else putStrikeFrom = putStrikeTo = 0;
        
       // The from time gets ":00" and the to time ":59", so a window picked as 10:00 to 10:30
       // becomes "10:00:00" to "10:30:59" and includes the whole last minute.
       if(fxFromTime.getValue() != null){
          String[]fromTym = fxFromTime.getValue().split(" ");
          fromTime = fromTym[0]+":00";
        }else {
          fromTime = marketOpenTime;
        }

       if(fxToTime.getValue() != null){
          String[]toTym = fxToTime.getValue().split(" ");
          toTime = toTym[0]+":59";
        }else {
          toTime = marketCloseTime;
        }
       
       startDateTime = fromDateString+" "+fromTime;
       endDateTime = toDateString+" "+toTime;
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
       // The live table is used only when the to date is empty, or when the from and to days are
       // the same and equal today; otherwise the history table is used. For example, from = to =
       // yesterday gives daysBetween 0, then the today check switches to history. A to date with
       // an empty from date makes the day count throw; the catch logs it and tableName keeps its
       // previous value.
       try {
                LocalDate valDate = fxFromDate.getValue();
                if (fxToDate.getValue() != null) {
                    LocalDate calDate = fxToDate.getValue();
                    long daysBetween = ChronoUnit.DAYS.between(valDate, calDate);
                    if (daysBetween > 0) {
                        tableName = "TB_OPTIONSOILIVE_HIST";
                    } else {
                        tableName = "TB_OPTIONSOILIVE";

                    }
                    // Both strings are parsed back with the same pattern so the comparison is by
                    // calendar day only.
                    if (!sdf.parse(fromDateString).equals(sdf.parse(todayDateString))) {
                        tableName = "TB_OPTIONSOILIVE_HIST";
                    }

                } else {
                    tableName = "TB_OPTIONSOILIVE";
                }
            } catch (Exception ex) {
                Logger.getLogger(OptionChartController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

      
        // Picks total OI sums or change-in-OI sums for the chart queries. The totals and interval
        // fields below don't use these columns.
        if(oiType.equalsIgnoreCase("Total OI")){
            callOiColumn = "SUM(CALL_OI)";
            putOiColumn = "SUM(PUT_OI)";
         } else {
             callOiColumn = "SUM(CALL_CHG_OI)";
             putOiColumn = "SUM(PUT_CHG_OI)";
         }
        whereClause = " WHERE EXPIRYDATE='" + expiryDate + "' AND SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN '" + startDateTime + " ' AND '" + endDateTime + "'";

    }

    /**
     * Must run on the FX thread because all three steps write to nodes or text fields. It relies
     * on refreshFilters having run first for the current controls.
     */
    private void refreshCharts() {

        populateCharts(symbol, callsChart,priceChart,startDateTime,endDateTime);
        loadTotalOiChange(); 
        loadOiChange(intervalMinutes);

    }

    /**
     * Rebuilds all three series from one query. When all four strike fields parse to positive
     * values with each to value at least its from value, call and put sums are computed over
     * separate strike ranges and joined on timestamp and price. Otherwise one grouped query sums
     * every strike. The strike text is read directly here, so a lone From value narrows the totals
     * but not the chart.
     */
    private void populateCharts(String symbol, LineChart lineChart, LineChart lineChart1,String valueDate,String valueDate1) {
        Float totalCalls = 0f;
        Float totalPuts = 0f;
        Float price = 0f;
        Float minPrice = 0f;
        Float maxPrice = 0f;
        Float minOptions = 0f;
        Float maxOptions = 0f;
        Date minDate = null;
        Date maxDate = null;
        String sqlstring = "";
        String sqlstring1 = "";
        String sqlstring2 = "";
        String sqlstring3 = "";
        // The series are cleared before the query, so a failed query leaves the charts empty
        // rather than stale.
        putsSeries.getData().clear();
        callsSeries.getData().clear();
        priceSeries.getData().clear();

        // Maps are keyed by timestamp. Two rows with the same TRADE_DATE but different
        // current_price keep the later row. HashMap order is arbitrary, but LineChart sorts points
        // by X by default, so the lines still draw in time order.
        HashMap<Date, Number> hmap = new HashMap();
        HashMap<Date, Number> pricemap = new HashMap();
        HashMap<Date, Number> putmap = new HashMap();

        hmap.clear();
        pricemap.clear();
        putmap.clear();
        try (Connection con2 = DerbyConnector.getConnection()) {
            try {
                // A blank field makes parseDouble throw NumberFormatException, and a null text
                // throws NullPointerException. Both fall through to the all-strikes query in the
                // catch below.
                Double strikePriceFrom = Double.parseDouble(fxFromCE.getText());
                Double strikePriceTo = Double.parseDouble(fxToCE.getText());
                Double strikePricePutFrom = Double.parseDouble(fxFromPE.getText());
                Double strikePricePutTo = Double.parseDouble(fxToPE.getText());
                if(strikePriceFrom > 0 && strikePriceTo >0 && strikePriceTo >= strikePriceFrom && strikePricePutFrom > 0 && strikePricePutTo > 0 && strikePricePutTo >= strikePricePutFrom){
                  sqlstring = "SELECT A.TRADE_DATE, B.current_price,CALLS, PUT FROM \n";
                  sqlstring1 = " (SELECT TRADE_DATE, current_price,EXPIRY_DATE, " + callOiColumn + " as calls FROM " + tableName +
                          "\n  WHERE SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN ('" + valueDate + "')" +
                           "\n \tAND ('" + valueDate1 + "')\n  and STRIKE_PRICE BETWEEN " + strikePriceFrom
                            + " AND " + strikePriceTo + " and EXPIRY_DATE='" + expiryDate + "' \n  GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) A, \n";
                  sqlstring2 = "(SELECT TRADE_DATE, current_price,EXPIRY_DATE, " + putOiColumn + " as put FROM " + tableName +
                           "\nWHERE SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN ('" + valueDate +"') \n \tAND ('" + 
                          valueDate1 + "')\n and STRIKE_PRICE BETWEEN " + strikePricePutFrom + " AND " + strikePricePutTo + " and EXPIRY_DATE='" + 
                          expiryDate + "' \n GROUP BY TRADE_DATE, current_price,EXPIRY_DATE) B \n";
                  sqlstring3 = " WHERE A.TRADE_DATE=B.TRADE_DATE AND A.CURRENT_PRICE=B.CURRENT_PRICE ORDER BY 1 ";
                  sqlstring = sqlstring + sqlstring1 + sqlstring2 + sqlstring3;
                }else{
                    sqlstring1 = " GROUP BY TRADE_DATE, current_price,EXPIRY_DATE \nORDER BY 1 ";
                    sqlstring = "SELECT TRADE_DATE, current_price,EXPIRY_DATE, " + callOiColumn + " as calls, " + putOiColumn + " as put FROM " + tableName +
                            "\n where \n SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN ('"+valueDate+"')" +
                            "\n \tAND ('"+valueDate1+"') and EXPIRY_DATE='"+expiryDate+"' " + sqlstring1;
                }

              }catch(NumberFormatException | NullPointerException ex){
                  // This fallback query matches the one in the else branch above: calls and puts
                  // summed across all strikes per snapshot.
                  sqlstring1 = " GROUP BY TRADE_DATE, current_price,EXPIRY_DATE \nORDER BY 1 ";
                    sqlstring = "SELECT TRADE_DATE, current_price,EXPIRY_DATE, " + callOiColumn + " as calls, " + putOiColumn + " as put FROM " + tableName +
                            "\n where \n SYMBOL='" + symbol + "' AND TRADE_DATE BETWEEN ('"+valueDate+"')" +
                            "\n \tAND ('"+valueDate1+"') and EXPIRY_DATE='"+expiryDate+"' " + sqlstring1;    
              }
                Statement st = con2.createStatement();
                ResultSet rs = st.executeQuery(sqlstring);

                while (rs.next()) {
                // Each row is one snapshot timestamp, and the loop tracks price bounds, option
                // bounds and date bounds in a single pass.
                Date tradeDate = rs.getTimestamp("TRADE_DATE");
                totalCalls = rs.getFloat("calls");
                totalPuts = rs.getFloat("put");
                price = rs.getFloat("current_price");
               
                // Zero doubles as "not yet set", so a genuine value of 0 is replaced by the next
                // value. For example, change-OI values 0 then 300 leave minOptions at 300.
                if (minPrice == 0 || minPrice > price) {
                    minPrice = price;
                }
                if (maxPrice == 0 || maxPrice < price) {
                    maxPrice = price;
                }
                // Calls and puts share one minimum and one maximum so both lines fit the single
                // numeric axis.
                if (minOptions == 0 || minOptions > totalCalls) {
                    minOptions = totalCalls;
                }
                if (minOptions == 0 || minOptions > totalPuts) {
                    minOptions = totalPuts;
                }
                if (maxOptions == 0 || maxOptions < totalCalls) {
                    maxOptions = totalCalls;
                }
                if (maxOptions == 0 || maxOptions < totalPuts) {
                    maxOptions = totalPuts;
                }
                if (minDate == null || minDate.after(tradeDate)) {
                    minDate = tradeDate;
                }
                if (maxDate == null || maxDate.before(tradeDate)) {
                    maxDate = tradeDate;
                }
                hmap.put(tradeDate, totalCalls);
                putmap.put(tradeDate, totalPuts);
                pricemap.put(tradeDate, price);


            }

            if (hmap != null && hmap.size() > 0) {
                // Each point gets a TooltipNode as its visible node, so hovering a point shows its
                // value and time.
                for (Map.Entry<Date, Number> entry : hmap.entrySet()) {
                    XYChart.Data<Date, Number> data
                            = new XYChart.Data(entry.getKey(), entry.getValue());
                    data.setNode(
                            new TooltipNode(
                                    data.getXValue(),
                                    data.getYValue()
                            )
                    );
                    callsSeries.getData().add(data);
                }
            }
            if (putmap != null && putmap.size() > 0) {
                for (Map.Entry<Date, Number> entry : putmap.entrySet()) {
                    XYChart.Data<Date, Number> data
                            = new XYChart.Data(entry.getKey(), entry.getValue());
                    data.setNode(
                            new TooltipNode(
                                    data.getXValue(),
                                    data.getYValue()
                            )
                    );
                    putsSeries.getData().add(data);
                }
            }
            for (Map.Entry<Date, Number> entry : pricemap.entrySet()) {
                XYChart.Data<Date, Number> data
                        = new XYChart.Data(entry.getKey(), entry.getValue());
                data.setNode(
                        new TooltipNode(
                                data.getXValue(),
                                data.getYValue()
                        )
                );
                priceSeries.getData().add(data);
            }



            con2.close();
            lineChart.prefWidthProperty().bind(fxAnchorePane.widthProperty());
            lineChart.prefHeightProperty().bind(fxAnchorePane.heightProperty());
            // Auto-ranging is turned off because the bounds and tick units are computed below.
            lineChart.getYAxis().setAutoRanging(false);
            if (minDate != null) {
                lineChart.getXAxis().setAutoRanging(false);
                lineChart1.getXAxis().setAutoRanging(false);
                // With neither time selected, the date axes span the full session from 09:15 on
                // the first day to 15:35 on the last. With any time picked, they fit the data
                // exactly.
                if (StringUtils.isBlank(fxFromTime.getValue()) && StringUtils.isBlank(fxToTime.getValue())) {

                    callsDateAxis.setStartDate(toMarketOpen(minDate));
                    callsDateAxis.setEndDate(toMarketClose(maxDate));

                    priceDateAxis.setStartDate(toMarketOpen(minDate));
                    priceDateAxis.setEndDate(toMarketClose(maxDate));

                } else {
                    callsDateAxis.setStartDate(minDate);
                    callsDateAxis.setEndDate(maxDate);

                    priceDateAxis.setStartDate(minDate);
                    priceDateAxis.setEndDate(maxDate);

                }

            }
            lineChart1.setTitle("Price movement of " + symbol);
            priceSeries.setName(symbol);
            lineChart1.setStyle("-fx-padding: 5px;");
            lineChart1.prefWidthProperty().bind(fxAnchor1.widthProperty());
            lineChart1.prefHeightProperty().bind(fxAnchor1.heightProperty());
            lineChart1.getYAxis().setAutoRanging(false);

            // The price bounds are snapped to hundreds by integer division. A low of 22013.6
            // floors to 22013 and becomes 22000; a high of 22187.2 ceils to 22188, snaps to 22100,
            // and the upper bound becomes 22200.
            Double max = Math.ceil(maxPrice);
            Double min = Math.floor(minPrice);
            int maxP = Math.round(max.intValue() / 100) * 100;
            int minP = Math.round(min.intValue() / 100) * 100;
            priceAxis.setUpperBound(maxP + 100);
            priceAxis.setLowerBound(minP);

            // The tick unit comes from the spread between the smallest and largest call or put
            // value. For example, min 120000 and max 650000 give a spread of 530000, so the tick
            // is 50000, the lower bound is 100000 and the upper bound is 700000. Integer division
            // truncates toward zero before multiplying back.
            Float tickSize = (maxOptions - minOptions);
            int minOpt = Math.round(minOptions.intValue() / 100) * 100;
            int maxOpt = Math.round(maxOptions.intValue() / 100) * 100;

            if (tickSize > 800000) {
                callsAxis.setTickUnit(100000);
                minOpt = Math.round(minOptions.intValue() / 100000) * 100000;
                maxOpt = Math.round(maxOptions.intValue() / 100000) * 100000 + 100000;

            } else if (tickSize > 100000) {
                callsAxis.setTickUnit(50000);
                minOpt = Math.round(minOptions.intValue() / 50000) * 50000;
                maxOpt = Math.round(maxOptions.intValue() / 50000) * 50000 + 50000;

            } else if (tickSize > 50000) {
                callsAxis.setTickUnit(10000);
                minOpt = Math.round(minOptions.intValue() / 10000) * 10000;
                maxOpt = Math.round(maxOptions.intValue() / 10000) * 10000 + 10000;

            }
            else if (tickSize > 1000) {
                callsAxis.setTickUnit(1000);
                minOpt = Math.round(minOptions.intValue() / 1000) * 1000;
                maxOpt = Math.round(maxOptions.intValue() / 1000) * 1000 + 1000;

            }else if (tickSize<1000) {
                callsAxis.setTickUnit(100);
                minOpt = Math.round(minOptions.intValue() / 100) * 100;
                maxOpt = Math.round(maxOptions.intValue() / 100) * 100 + 100;

            } else {
                // Only a spread of exactly 1000 reaches this branch, since every other value
                // satisfies either > 1000 or < 1000. Here the numeric axis auto-ranges and the
                // bounds set below have no effect.
                lineChart.getYAxis().setAutoRanging(true);
                maxOpt = maxOptions.intValue();
                minOpt = minOptions.intValue();
            }
            callsAxis.setUpperBound(maxOpt);
            callsAxis.setLowerBound(minOpt);

            lineChart.getXAxis().setAnimated(true);

        } catch (SQLException | ClassNotFoundException ex) {

            AppLogger.logger.warning("SQl Exception \n" + ExceptionUtils.getStackTrace(ex));

        }

    }

    /**
     * Fills the two total OI fields in one of two ways. With no strike filters and the default end
     * of today's close, it sums the stored change columns at the latest snapshot of the from day.
     * Otherwise it subtracts, strike by strike, the first snapshot after startDateTime from the
     * last snapshot before endDateTime, and applies the strike ranges in Java.
     */
    private void loadTotalOiChange() {

        String sqlstring1 = "";
        String symbol = OptionChartController.symbol;
        String totalcallchgOIstr = null;
        String totalputchgOIstr = null;

        try {
            try (Connection con1 = DerbyConnector.getConnection()) {
                String sqlstring = null;
                Statement st = con1.createStatement();
                NumberFormatter formatter = new NumberFormatter();
                String today = todayDateString+" "+ marketCloseTime;
                // endDateTime equals this value only when the to date is today or empty and no to
                // time is chosen.
                if(callStrikeFrom == 0 && putStrikeFrom == 0 && endDateTime.equals(today)){
                  sqlstring = " SELECT SUM(CALL_CHG_OI) as totalcallchgOI, sum(put_chg_oi) as totalputchgOI FROM " + tableName +
                        " \n where EXPIRY_DATE='" + expiryDate + "' AND TRADE_DATE IN  ( select MAX(trade_date) from " + tableName + "         where EXPIRY_DATE='" + expiryDate + "' "
                        + "AND CAST(TRADE_DATE AS DATE) IN ('"+fromDateString+"') AND symbol='" + symbol + "')\n AND SYMBOL='" + symbol + "' " + sqlstring1;

                 // The aggregate query returns one row; SUM over no rows yields NULL, which getInt
                 // reads as 0.
                 ResultSet rs1 = st.executeQuery(sqlstring);
                 while (rs1.next()) {
                     totalcallchgOIstr = formatter.formatWholeNumberText(Integer.toString(rs1.getInt("totalcallchgOI")));
                     totalputchgOIstr = formatter.formatWholeNumberText(Integer.toString(rs1.getInt("totalputchgOI")));
                }

               }else {
                  Integer totalcallchgOI = 0;
                  Integer totalputchgOI = 0;
                  // Alias a is the earliest snapshot after the start and b is the latest before
                  // the end, so (putoi1 - put_oi) is latest minus earliest. Strikes missing from
                  // either snapshot drop out of the join.
                  sqlstring = "select a.strike_price as STRIKE_PRICE, (putoi1-put_oi) as put_chg_oi, (calloi1-call_oi) as call_chg_oi from \n"+"( select trade_date, strike_price, put_oi , call_oi "
                          + " from " + tableName + " \n         where symbol='" + symbol + "' AND EXPIRY_DATE='" + expiryDate 
                          + "' AND TRADE_DATE IN "
                          + "(SELECT MIN(TRADE_DATE) FROM " 
                          + tableName + " WHERE EXPIRY_DATE='" + expiryDate + "' AND SYMBOL='"+symbol+"' "
                          + "AND trade_date > '"+startDateTime+"')) a, \n"
                          +"(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from "+tableName+
                          "  where EXPIRY_DATE='"+expiryDate+"' " 
                          + "AND symbol='"+symbol+"' AND TRADE_DATE IN ( select MAX(trade_date) from " 
                          + tableName + " where symbol='"+symbol+"' AND  trade_date < '" 
                          + endDateTime + "' AND EXPIRY_DATE='"+expiryDate+"' )) b where a.strike_price=b.strike_price ";

                  ResultSet rs1 = st.executeQuery(sqlstring);
                  while (rs1.next()) {
                      String strike_price = rs1.getString("STRIKE_PRICE");
                      Integer put_oi_chg = rs1.getInt("put_chg_oi");
                      Integer call_oi_chg = rs1.getInt("call_chg_oi");
                      Double stkPrice = Double.parseDouble(strike_price);
                      // A range applies only when both of its ends are non-zero. For a call range
                      // of 22000 to 22200, rows at 21900, 22000 and 22100 contribute only the last
                      // two.
                      if (callStrikeFrom != 0 && callStrikeTo != 0) {
                          if (stkPrice >= callStrikeFrom && stkPrice <= callStrikeTo) {
                              totalcallchgOI = totalcallchgOI + call_oi_chg;
                          }
                      } else {
                          totalcallchgOI = totalcallchgOI + call_oi_chg;
                      }
                      if (putStrikeFrom != 0 && putStrikeTo != 0) {
                          if (stkPrice >= putStrikeFrom && stkPrice <= putStrikeTo) {
                              totalputchgOI = totalputchgOI + put_oi_chg;
                          }
                        } else {
                          totalputchgOI = totalputchgOI + put_oi_chg;
                      }
                  }

                   totalcallchgOIstr = formatter.formatWholeNumberText(Integer.toString(totalcallchgOI));
                   totalputchgOIstr = formatter.formatWholeNumberText(Integer.toString(totalputchgOI));
  
               }
                // Both totals get a leading space whatever their sign, unlike the interval fields,
                // which pad only positive values.
                totalcallchgOIstr = " " + totalcallchgOIstr;
                totalputchgOIstr = " " + totalputchgOIstr;
                fxTotalCallChg.setText(totalcallchgOIstr);
                fxTotalPutsChg.setText(totalputchgOIstr);
                con1.close();
            }
        } catch (SQLException | ClassNotFoundException ex) {
            AppLogger.logger.warning("SQl Exception \n" + ExceptionUtils.getStackTrace(ex));
        }

    }

    /**
     * Computes OI change over the last timeInterval minutes in three lookups: a cutoff time td,
     * the last snapshot endDt before endDateTime, and the first snapshot startDt at or after td.
     * It then subtracts the startDt snapshot from the endDt snapshot strike by strike. For
     * interval 30 with the latest live row at 14:45:00, td is 14:15:00.
     */
    private void loadOiChange(Integer timeInterval) {
       
        Integer incCalls = 0;
        Integer incPuts = 0;
        String symbol = OptionChartController.symbol;
    // Intervals without a matching branch leave the label text unchanged.
    if (timeInterval == 30) {
        fxlblOIChange.setText("OI Chg(30 min)");
    } else if (timeInterval == 15) {
        fxlblOIChange.setText("OI Chg(15 min)");
    } else if (timeInterval == 60) {
        fxlblOIChange.setText("OI Change(1 hr)");
    }else if (timeInterval == 10) {
        fxlblOIChange.setText("OI Chg(10 min)");
    }else if (timeInterval == 5) {
        fxlblOIChange.setText("OI Chg(5 min)");
    }else if (timeInterval == 45) {
        fxlblOIChange.setText("OI Chg(45 min)");
    }else if (timeInterval == 1) {
        fxlblOIChange.setText("OI Change(1 min)");
    }else if (timeInterval == 3) {
        fxlblOIChange.setText("OI Change(3 min)");
    }


    try {

        try (Connection con1 = DerbyConnector.getConnection()) {
            String td = null;
            String endDt = null;
            String startDt = null;
            Statement st = con1.createStatement();
            String today = todayDateString+" "+ marketCloseTime;
            String sqlstring;
            if(endDateTime.equals(today)){
                // In the default today view the cutoff counts back from the newest row in the live
                // table, whatever its symbol or expiry, rather than from the 15:30:59 end.
                sqlstring = "SELECT MAX({fn TIMESTAMPADD(SQL_TSI_MINUTE, - " + timeInterval + ", TRADE_DATE)}) AS TD FROM TB_OPTIONSOILIVE";
            }else{
                // For any other end, the cutoff is endDateTime minus the interval. MAX only
                // collapses the identical per-row values to one, and an empty table yields NULL.
                sqlstring = "SELECT MAX({fn TIMESTAMPADD(SQL_TSI_MINUTE, - " + timeInterval + ", CAST('"+endDateTime+"' AS TIMESTAMP))}) AS TD FROM "+tableName+"";

            }
            ResultSet rs1 = st.executeQuery(sqlstring);
            while (rs1.next()) {
                td = rs1.getString("TD");
            }
            sqlstring = "SELECT MAX(TRADE_DATE) AS ENDDATE FROM " + tableName + " WHERE EXPIRY_DATE='" + expiryDate + "' "
                    + "AND SYMBOL='"+symbol+"' AND trade_date < '" + endDateTime + "'";
                 
            rs1 = st.executeQuery(sqlstring);    
            while (rs1.next()) {
                endDt = rs1.getString("ENDDATE");
           }
      
         
          sqlstring = "select min(trade_date) AS STARTDATE from " 
                  + tableName + " where EXPIRY_DATE='" + expiryDate + "' "
                  + "AND symbol='"+symbol+"' AND  trade_date >= '" + td + "'";
          rs1 = st.executeQuery(sqlstring);
          
         while (rs1.next()) {
                startDt = rs1.getString("STARTDATE");
            }
         
         // If either snapshot lookup finds nothing, both totals stay 0 and the fields show the
         // formatted zero.
         if(startDt !=null && endDt != null){
              // Here a is the later snapshot (endDt) and b the earlier (startDt), so (put_oi -
              // putoi1) is the change across the interval.
              sqlstring = "select a.strike_price as STRIKE_PRICE, (put_oi-putoi1) as put_chg_oi, (call_oi-calloi1) as call_chg_oi from \n"+"( select trade_date, strike_price, put_oi , call_oi "
                      + " from " + tableName + "         where symbol='" + symbol + "' AND EXPIRY_DATE='" + expiryDate 
                      + "' AND TRADE_DATE IN "
                      + "('"+endDt+"')) a, \n"
                      + "(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from "+tableName+
                      " where EXPIRY_DATE='"+expiryDate+"' " 
                      + "AND symbol='"+symbol+"' AND TRADE_DATE IN ('"+startDt+"' )) b where a.strike_price=b.strike_price ";
                           
                rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {
                    String strike_price = rs1.getString("STRIKE_PRICE");
                    Integer put_oi_chg = rs1.getInt("put_chg_oi");
                    Integer call_oi_chg = rs1.getInt("call_chg_oi");
                    Double stkPrice = Double.parseDouble(strike_price);
                    if (callStrikeFrom != 0 && callStrikeTo != 0) {
                        if (stkPrice >= callStrikeFrom && stkPrice <= callStrikeTo) {
                            incCalls = incCalls + call_oi_chg;
                        }
                    } else {
                        incCalls = incCalls + call_oi_chg;
                    }
                    if (putStrikeFrom != 0 && putStrikeTo != 0) {
                        if (stkPrice >= putStrikeFrom && stkPrice <= putStrikeTo) {
                            incPuts = incPuts + put_oi_chg;
                        }
                       } else {
                        incPuts = incPuts + put_oi_chg;
                    }
                }   
          }
            String incCallsStr = oiFormatter.formatWholeNumberText(Integer.toString(incCalls));
            String incPutsStr = oiFormatter.formatWholeNumberText(Integer.toString(incPuts));

            // Only positive results get a leading space; zero and negative values are shown
            // exactly as formatted.
            if (incCalls > 0) {
                incCallsStr = " " + incCallsStr;
            }
            if (incPuts > 0) {
                incPutsStr = " " + incPutsStr;
            }
            
            fxIncCallsChg.setText(incCallsStr);
            fxIncPutsChg.setText(incPutsStr);

            con1.close();

        }

    } catch (SQLException | ClassNotFoundException ex) {
        AppLogger.logger.warning("SQL Exception \n" + ExceptionUtils.getStackTrace(ex));
    } catch (Exception e) {
        // This broader catch also covers failures outside the SQL calls, such as a strike value
        // that Double.parseDouble rejects.
        AppLogger.logger.warning("Error showing the graph \n"+ExceptionUtils.getStackTrace(e));
    }
   }

    private static int roundUpToHundred(double price) {
        int pr = (int) price;
        // Adding 99 before integer division rounds up: 22013.6 truncates to 22013 and becomes
        // 22100, while 22000 stays 22000.
        pr = ((pr + 99) / 100) * 100;
        return pr;

    }

    /**
     * Each interval button stores its minutes and refreshes only the two total fields and the
     * interval fields, not the charts. The stored value is reused by the timer's later refreshes.
     */
    @FXML
    private void bt10Clicked(MouseEvent event) {
        intervalMinutes = 10;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);
    }

    @FXML
    private void bt15Clicked(MouseEvent event) {
        intervalMinutes = 15;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);
       
    }

    @FXML
    private void bt30Clicked(MouseEvent event) {
        intervalMinutes = 30;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);

    }

    @FXML
    private void bt60Clicked(MouseEvent event) {
        intervalMinutes = 60;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);

    }

    @FXML
    private void bt5Clicked(MouseEvent event) {
        intervalMinutes = 5;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);

    }

    @FXML
    private void bt45Clicked(MouseEvent event) {
        intervalMinutes = 45;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);

    }

   
    @FXML
    private void onSubmit(ActionEvent event) {

        // The missing-symbol message does not stop the method; the login checks below still run.
        if (StringUtils.isBlank(fxSymbol.getValue())) {

            ErrorCode code = ErrorCodes.SYMBOL_MISSING;
            AppState.getDialog().showConfirm(code.getErrorMessage(), oiType);

        }
        
        // validateInputs reads the statics as last set by refreshFilters, which runs after it
        // here. Strike and date edits refresh them on change, but the time selectors have no
        // listener in this code.
        if (loggedIn) {
            ErrorCode code = validateInputs();
            if (code.getErrorCode() != ErrorCodes.NONE_CODE) {
                AppState.getDialog().showConfirm(code.getErrorMessage(), "");
                return;
            }
            refreshFilters();
            refreshCharts();

        } else if (loginUser != null) {
            // A stored user name with a failed login means wrong credentials; no stored user name
            // means no credentials at all.
            ErrorCode code = ErrorCodes.INVALID_LOGIN;
            AppState.getDialog().showConfirm(code.getErrorMessage(), oiType);
            AppLogger.logger.info("Invalid user name and password");
        } else {
            ErrorCode code = ErrorCodes.MISSING_CREDENTIALS;
            AppState.getDialog().showConfirm(code.getErrorMessage(), oiType);
            AppLogger.logger.info("Please provide Credentials");
        }
    }

    /**
     * Returns the first failing check in the order dates, put strikes, call strikes. A parse
     * failure is logged and the result falls back to NO_ERROR.
     */
    private ErrorCode validateInputs() {
        ErrorCode result = ErrorCodes.NO_ERROR;
        try{
          // isoDateFormat parses only the leading "yyyy-MM-dd" and ignores the time text. So a
          // start of D 14:00:00 and an end of D 10:00:59 on the same day D both parse to D and
          // pass.
          if(endDateTime != null && isoDateFormat.parse(startDateTime).after(isoDateFormat.parse(endDateTime))){
          return  ErrorCodes.DATE_ORDER_ERROR;

          }else if (StringUtils.isNotBlank(fxFromPE.getText()) 
                   && StringUtils.isNotBlank(fxToPE.getText())
                   && putStrikeFrom > putStrikeTo) {
         
                // The strike checks need both text fields to be non-blank; the statics they
                // compare come from the last refreshFilters call.
                return ErrorCodes.PE_ORDER_ERROR;
         

        } else if (StringUtils.isNotBlank(fxFromCE.getText())
                 && StringUtils.isNotBlank(fxToCE.getText()) && 
                 callStrikeFrom > callStrikeTo) {
          return ErrorCodes.CE_ORDER_ERROR;
        }

        } catch (ParseException ex) {
            Logger.getLogger(OptionChartController.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    public void setStarterValue(int starter) {
        this.starterValue = starter;
    }

    /**
     * Schedules the market-hours refresh on the shared timer: first run after 5 ms, then every
     * 60000 ms. Timer.schedule with a period is fixed-delay, so a slow fetch pushes back the
     * following runs.
     */
    private void scheduleRefresh() {

        int refreshPeriod = 60000;
        refreshTask = new TimerTask() {
            public void run() {
                // Outside market hours or when logged out, a tick does nothing.
                if (MarketHours.isMarketOpen()) {
                    if(loggedIn){
                    // The fetch runs on the timer thread itself, so the alert check and the redraw
                    // below see the newly fetched rows.
                    MarketHours.fetchAllOptionChains();
                    OptionChartsController.refreshedOnce = 1;
                    // The alert check runs on its own thread so its database queries don't hold
                    // the timer. It may finish before or after the posted chart refresh.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            checkPriceAlerts();
                        }
                    };
                    t.start();
                    // The filters are recomputed before redrawing, so a default "today" window
                    // moves with the clock and a date change picks the live or history table
                    // again.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            refreshFilters();
                            refreshCharts();
                        }
                    });
                  }
                }
            }
        };
        if (refreshPeriod > 0) {
            // The field now points at this task until scheduleLoginAudit replaces it; the timer
            // keeps running both tasks either way.
            timer.schedule(refreshTask, 5, refreshPeriod);
        }

    }

    @FXML
    private void onReset(MouseEvent event) {
        // Does nothing when logged out.
        if(loggedIn){
            fxFromCE.clear();
            fxFromPE.clear();
            fxToCE.clear();
            fxToPE.clear();
            fxSymbol.getSelectionModel().selectFirst();
            fxFromDate.setValue(null);
            fxToDate.setValue(null);
            fxPriceText.clear();
            fxPriceText.clear();
            fxFromTime.getSelectionModel().clearSelection();
            fxToTime.getSelectionModel().clearSelection();
            fxExpiry.getSelectionModel().selectFirst();
            fxOIType.getSelectionModel().selectFirst();
            // Resetting the controls can fire their listeners and handlers first. The explicit
            // calls then reapply the layout and recompute the filters and charts once more from
            // the cleared state.
            applyScreenLayout();
            refreshFilters();
            refreshCharts();
        }

    }

    /**
     * Needs both a price and a condition. The alert targets the current static symbol and
     * expiryDate, so it follows whatever was selected at submit time.
     */
    @FXML
    private void onPriceSubmit(MouseEvent event) {
        try{
        if(loggedIn){
            if ( !StringUtils.isBlank(fxPriceText.getText()) &&  
                    !StringUtils.isBlank(fxPrice1.getSelectionModel().getSelectedItem())) {
               // The contract captures the symbol and expiry values at this moment; later selector
               // changes don't affect alerts already stored.
               OptionContract contract = new OptionContract(symbol,expiryDate);
               AlertRule alert = new AlertRule();
               Double pricevalue = Double.parseDouble(fxPriceText.getText());
               if (fxPrice1.getValue() != null) {
                     String priceLimit = fxPrice1.getValue();
                     // New alerts start unfired and are appended to the shared list, where every
                     // later timer tick checks them until they fire.
                     alert = new AlertRule(contract,"LTP",priceLimit,pricevalue);
                     alert.setStatus(Boolean.FALSE); 
                     priceAlerts.add(alert);
                     ErrorCode code = ErrorCodes.ALERT_SUBMITTED;
                     AppState.getDialog().showConfirm(code.getErrorMessage(), " ");
               }
               // Checks immediately on a separate thread so an alert already met fires without
               // waiting for the next timer tick.
               Thread t1 = new Thread() {
                        @Override
                        public void run() {
                            checkPriceAlerts();
                        }
                    };
                t1.start();
            } else if (fxPrice1.getValue() != null) {
                 // A condition without a price gets PRICE_MISSING, a price without a condition
                 // gets COMPARATOR_MISSING, and neither gets ALERT_FIELDS_MISSING.
                 ErrorCode code = ErrorCodes.PRICE_MISSING;
                 AppState.getDialog().showConfirm(code.getErrorMessage(), " ");
                  
            } else if (!StringUtils.isBlank(fxPriceText.getText())){
                  ErrorCode code = ErrorCodes.COMPARATOR_MISSING;
                  AppState.getDialog().showConfirm(code.getErrorMessage(), " ");
          
          }else{
                 ErrorCode code = ErrorCodes.ALERT_FIELDS_MISSING;
                 AppState.getDialog().showConfirm(code.getErrorMessage(), " ");
             }
        }
        }catch(Exception e){
             // Text the field listener allows but parseDouble rejects, such as a lone "-", ends up
             // here and is only logged.
             AppLogger.logger.warning("Price Submit"+ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Same pattern as the other interval buttons, with a 1-minute window.
     */
    @FXML
    private void bt1Clicked(MouseEvent event) {
        intervalMinutes = 1;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);
    }

    @FXML
    private void bt3Clicked(MouseEvent event) {
        intervalMinutes = 3;
        loadTotalOiChange();
        loadOiChange(intervalMinutes);

    }

    /**
     * refreshFilters maps the selected label to a date through selectExpiry before the charts
     * reload.
     */
    @FXML
    private void onExpiry(ActionEvent event) {

        if (loggedIn) {
            refreshFilters();
            refreshCharts();
        }

    }

    /**
     * Returns active expiries in ascending order. Dates are compared at day level by formatting
     * and reparsing today. If the earliest active expiry is already past, updateExpiryDates
     * re-marks the table and the method calls itself once more.
     */
    public ArrayList<String> loadExpiryDates() {
        String date = null;
        ArrayList<String> expDate = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();

        try (Connection con = DerbyConnector.getConnection()) {
            Statement st = con.createStatement();
            String sqlQuery = "select exp_date from tb_expiry_dates where is_active ='Y' order by exp_date ";
            ResultSet rs = st.executeQuery(sqlQuery);
            while (rs.next()) {
                date = rs.getString("exp_date");
                expDate.add(date);
            }
            con.close();
            // The format-then-parse round trip drops the time of day, so an expiry dated today
            // counts as not yet passed.
            now = sdf.parse(sdf.format(now));
            Date expDt = sdf.parse(expDate.get(0));
            // When the nearest active expiry has passed, re-activate the upcoming ones and reload.
            if (expDt.before(now)) {
                // The update only activates dates on or after the current date, so the reloaded
                // list starts no earlier than today.
                updateExpiryDates();
                expDate = loadExpiryDates();
            }

        } catch (Exception e) {
            // An empty table makes get(0) throw. That is logged here, and the list returned is
            // whatever was read, possibly empty.
            AppLogger.logger.warning("Expriydates:::"+ExceptionUtils.getStackTrace(e));
        }
        return expDate;
    }
    
    /**
     * Rebuilds the active set: everything is deactivated, then the next two expiries from today
     * are activated, plus one more date. That date is the latest expiry still ahead in the current
     * month, or, if none, the latest expiry of the next month. When that extra date is already one
     * of the next two, the active list has two entries and "Month End" isn't offered.
     */
    void updateExpiryDates() {

        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
        Date now = new Date();
        String expDate = null;
        // Month, day and year are taken as separate formatted numbers from today's date in the
        // default time zone.
        int month = Integer.parseInt(sdf.format(now));
        int day = Integer.parseInt(sdf1.format(now));
        int year = Integer.parseInt(sdf2.format(now));
        try (Connection con = DerbyConnector.getConnection()) {
           Statement st = con.createStatement();
           // All rows are cleared first so that only the dates chosen below end up active.
           String sqlStr = "UPDATE tb_expiry_dates SET is_active ='N' ";
           st.execute(sqlStr);
           // FETCH NEXT 2 ROWS ONLY inside the subquery limits activation to the two nearest
           // expiries on or after the current date.
           sqlStr = "  UPDATE TB_EXPIRY_DATES \n"+
                        "   SET IS_ACTIVE='Y' \n"+
                        "   WHERE EXP_DATE IN \n"+ " (SELECT EXP_DATE FROM TB_EXPIRY_DATES WHERE EXP_DATE>=CURRENT_DATE ORDER BY EXP_DATE FETCH NEXT 2 ROWS ONLY)";
                        st.execute(sqlStr);
            expDate = findExpiryOnOrAfter(day, month, year, st);
            // MAX over no rows gives NULL, so a blank result means no expiry is left in the
            // current month. December rolls over: month 13 becomes month 1 of the next year.
            if (StringUtils.isBlank(expDate)) {
                month = month + 1;
                if (month > 12) {
                    year++;
                    month = month - 12;
                }
                expDate = findLastExpiryOfMonth(month, year, st);
            }
            // Activates the chosen extra date; if it is already active, the update changes
            // nothing.
            sqlStr = "  UPDATE TB_EXPIRY_DATES \n"+
                     "   SET IS_ACTIVE='Y' \n"+
                     "   WHERE EXP_DATE='"+expDate+"'";
            st.execute(sqlStr);
            con.close();
        } catch (Exception e) {
             AppLogger.logger.warning("InitExpDate:: "+ExceptionUtils.getStackTrace(e));
        }

    }
    
    /**
     * Returns the latest expiry in the given month, or null when that month has none.
     */
    private String findLastExpiryOfMonth(int month, int year, Statement st) throws SQLException {

        String sqlStr = null;
        String expDate = null;
        ResultSet rs1 = null;
        sqlStr = " SELECT MAX(EXP_DATE) AS MAXEXP FROM TB_EXPIRY_DATES\n"
                + " WHERE YEAR(EXP_DATE)=" + year
                + " AND MONTH(EXP_DATE)=" + month;
        rs1 = st.executeQuery(sqlStr);
        while (rs1.next()) {
            expDate = rs1.getString("MAXEXP");
        }
        return expDate;
    }

    /**
     * Returns the latest expiry in the current month on or after the given day. With expiries on
     * days 7, 14, 21 and 28 and today being day 20, it returns day 28; on day 29 it returns null.
     */
    private String findExpiryOnOrAfter(int day, int month, int year, Statement st) throws SQLException {

        String sqlStr = null;
        String expDate = null;
        ResultSet rs1 = null;
        sqlStr = " SELECT MAX(EXP_DATE) AS MAXEXP FROM TB_EXPIRY_DATES\n"
                + " WHERE YEAR(EXP_DATE)=" + year
                + " AND MONTH(EXP_DATE)=" + month
                + " AND DAY(EXP_DATE)>=" + day;
        rs1 = st.executeQuery(sqlStr);
        while (rs1.next()) {
            expDate = rs1.getString("MAXEXP");
        }
        return expDate;
    }

    /**
     * Maps Current to the first expiry and Next to the second; Month End maps to the last one and
     * exists only in the three-entry case. An unknown label, "Month End" with two entries, or any
     * other list size leaves expiryDate unchanged.
     */
    public void selectExpiry(String exp) {
        try{
        if (expiryDates.size() == 3) {
            if (exp.equalsIgnoreCase("Current")) {
                expiryDate = expiryDates.get(0);
            } else if (exp.equalsIgnoreCase("Next")) {
                expiryDate = expiryDates.get(1);
            } else if (exp.equalsIgnoreCase("Month End")) {
                expiryDate = expiryDates.get(expiryDates.size() - 1);
            }
        }
        if (expiryDates.size() == 2) {
            if (exp.equalsIgnoreCase("Current")) {
                expiryDate = expiryDates.get(0);
            } else if (exp.equalsIgnoreCase("Next")) {
                expiryDate = expiryDates.get(1);
            }
        }
      System.out.println("Exp3"+fxExpiry.getSelectionModel().getSelectedItem());
        }catch (Exception e){
            AppLogger.logger.warning(" Exception in ExpiryDate\n"+ExceptionUtils.getStackTrace(e));   
        }

    }

    /**
     * Lists dates one week apart starting from firstWeekStart and stops after the month's last
     * day. There is no lower bound check, so the first date can fall in the previous month.
     */
    public static List<LocalDate> getWeekStartDates(YearMonth month) {
        List<LocalDate> firstDaysOfWeeks = new ArrayList<>();
        for (LocalDate day = firstWeekStart(month); isWithinMonth(month, day); day = day.plusWeeks(1)) {
            firstDaysOfWeeks.add(day);
        }

        return firstDaysOfWeeks;
    }

    /**
     * Takes today's day-of-month within the given month and moves it to the Thursday of the same
     * Monday-to-Sunday week. If today is Saturday the 10th, the result is the 8th. If today's
     * day-of-month is beyond the month's length, such as 31 in a 30-day month, atDay throws
     * DateTimeException.
     */
    private static LocalDate firstWeekStart(YearMonth month) {
        DayOfWeek FIRST_DAY_OF_WEEK = DayOfWeek.THURSDAY;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        String[] days = strDate.split("-");
        int day = Integer.parseInt(days[2]);
        return month.atDay(day).with(FIRST_DAY_OF_WEEK);
    }

    /**
     * The end of the month is included; the start of the month is not checked.
     */
    private static boolean isWithinMonth(YearMonth yearMonth, LocalDate day) {
        return !day.isAfter(yearMonth.atEndOfMonth());

    }
    
    /**
     * Serves as the visible node of each chart point. It stays empty until hovered, then shows a
     * value and time label nudged away from screen edges. The price series uses it too, so its
     * tooltip also reads "OpenInt".
     */
    class TooltipNode extends StackPane {

        TooltipNode(Date priorValue, Number value) {
            final Label label = createTooltipLabel(priorValue, value);
       
            // The label is reused on every hover, and each branch sets only some offsets, so an
            // axis a branch leaves alone keeps its value from an earlier hover.
            setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override public void handle(MouseEvent mouseEvent) {
                    getChildren().setAll(label);
                    toFront();
                  // Shift the label away from the screen edges so it stays visible.
                  Double y=mouseEvent.getScreenY();
                  Double x=mouseEvent.getScreenX();
                  if(screenWidth < 1400){
                      // The first branch wins where conditions overlap. On a narrow screen, a
                      // pointer at x 200, y 350 matches y < 400 and gets offsets (50, 30), while x
                      // 200, y 500 falls to the second branch and gets (50, -25).
                      if( y<400 && x<300){
                         label.setTranslateY(30d);
                         label.setTranslateX(50d);
                      }else if( y>300 && x<300 ){
                         label.setTranslateY(-25d);
                         label.setTranslateX(50d);
                      }else if(x>300 && x<900 && y>300 && y<900){
                         label.setTranslateY(-25d);
                      } else if(x>300 && x<900 && y<300){
                          label.setTranslateY(25d);
                      }else if(x>900 && y<300){
                         label.setTranslateY(25d);
                         label.setTranslateX(-50d);
                      }else if(x>900 && y>300){
                         label.setTranslateX(-50d);
                         label.setTranslateY(-30d); 
                     }
                    }else{
                         // On wide screens the checks are separate ifs, and later ones override
                         // earlier ones. At x 1800, y 600, Y is first set to 25, then the last
                         // check sets (-70, -35).
                         if( y<1500 ){
                            label.setTranslateY(25d);
                               if(x<310){
                                 label.setTranslateX(50d);
                                 label.setTranslateY(-25d);
                               }
                           if(y>200 && y<300){
                                label.setTranslateY(25d);
                                   if(x>1800){
                                       label.setTranslateX(-50d);
                                   }
                           }
                           
                       }
                        if(x>310 && x<1700 && y>450 && y<1500){
                          label.setTranslateY(-25d);
                        }
                        if( x>1700 && y> 300 ){
                         label.setTranslateX(-70d);
                         label.setTranslateY(-35d);
                        }
                    }
               }
            });
            // Removing the label hides the tooltip. The crosshair cursor is set only from the
            // first mouse exit onward.
            setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override public void handle(MouseEvent mouseEvent) {
                    getChildren().clear();
                    TooltipNode.this.setCursor(Cursor.CROSSHAIR);
                }
            });

        }
        private Label createTooltipLabel(Date priorValue, Number value) {

        String sdf = dateTimeFormat.format(priorValue);
        String[] date = sdf.split(" ");
        // The timestamp is formatted as "yyyy-MM-dd HH:mm:ss" and split at the space into date and
        // time. The value is truncated by intValue, so a price of 22013.6 shows as 22013.
        Label label = new Label("OpenInt: "+value.intValue()+" \n Date: "+date[0]+" \n Time: "+date[1]);

        label.setStyle("-fx-font-size: 12;"
                + "-fx-background-color:white; "
                + "-fx-border-color: #1E90FF");
        label.setTextFill(Color.BLACK);
        // NEGATIVE_INFINITY equals Region.USE_PREF_SIZE, so the label cannot shrink below its
        // preferred size and clip its text.
        label.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        label.setAlignment(Pos.BOTTOM_CENTER);
        return label;
    }


    }

    @FXML
    private void onPrice(ActionEvent event) {
      fxPrice1.setValue(fxPrice1.getValue());
    }

    /**
     * Prunes old rows at startup on its own thread. It deletes live rows from before the day of
     * the newest live row, then deletes history rows whose expiry is earlier than the latest past
     * expiry marked inactive. If the newest live row is on day D, live rows before D 00:00:00 are
     * removed.
     */
    public void moveDataToHistory(){
      try (Connection con =DerbyConnector.getConnection()) {
        Statement st = con.createStatement();
        String tdDtTime = null;
        // CAST to DATE drops the time, so the cut-off is midnight at the start of the newest
        // trading day.
        String sqlstr = "Select CAST(max(TRADE_DATE) AS DATE)  TDDATE  \n from TB_OPTIONSOILIVE ";
        ResultSet rs = st.executeQuery(sqlstr);
        while (rs.next()) {
           latestTradeDate = rs.getString("TDDATE");
        }
        if(latestTradeDate != null){
            tdDtTime = latestTradeDate+" 00:00:00";
            sqlstr = "DELETE FROM TB_OPTIONSOILIVE WHERE TRADE_DATE < '"+tdDtTime+"'";
            st.executeUpdate(sqlstr);
            // This picks the most recent expiry on or before today that is no longer active.
            whereClause = "SELECT EXP_DATE FROM TB_EXPIRY_DATES WHERE EXP_DATE<=CURRENT_DATE AND is_active ='N' ORDER BY EXP_DATE DESC FETCH NEXT 1 ROW ONLY";
            rs = st.executeQuery(whereClause);
            while (rs.next()) {
                latestExpiryDate = rs.getString("EXP_DATE");

            }
         
            try{
              tdDtTime = latestTradeDate+" 00:00:00";
              // This inner try means a failed history delete is logged on its own without skipping
              // the connection close below.
              sqlstr = "DELETE FROM TB_OPTIONSOILIVE_HIST WHERE EXPIRY_DATE < '"+latestExpiryDate+"'";
              st.executeUpdate(sqlstr);
            }catch(Exception e){
                AppLogger.logger.severe("Error in moveDatatoHist \n"+ExceptionUtils.getStackTrace(e));
            }
        
           con.close();
        }else{
            AppLogger.logger.info("There is no data in table TB_OPTIONSOILIVE");
        }
        
     }catch(Exception e){
         AppLogger.logger.severe("Error in moveDatatoHist \n"+ExceptionUtils.getStackTrace(e));
    }
  }

    /**
     * Opens the second charts view in the shared child stage. Every call ends with the stage
     * showing a freshly loaded scene: on the first call the early show() opens it empty; when it
     * is already open, close() hides it and the final show() reopens it with the new scene.
     */
    void openOptionCharts() {

        if (loggedIn) {
            try {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/quarirex/OptionChartsFXML.fxml"));
                Parent root1 = loader.load();
                OptionChartsController controller = (OptionChartsController) loader.getController();
                controller.setStarter(2);
                // initStyle must be called before the stage is first shown, which is why it sits
                // inside the creation check.
                if (childStage == null) {
                    childStage = new Stage();
                    childStage.initStyle(StageStyle.UNDECORATED);
                }
                childStage.setMaximized(true);
                if (!childStage.isShowing() && !childStage.isFocused()) {
                    childStage.show();
                    childStage.requestFocus();
                } else {
                    childStage.close();
                }
                // The scene is sized from AppState.screenBounds, 0.97 below 1440 pixels and 0.99
                // otherwise, while the stage is also set maximized.
                if (screenWidth < 1440) {
                    childStage.setScene(new Scene(root1, AppState.screenBounds.getWidth() * 0.97, AppState.screenBounds.getHeight() * 0.97));
                } else {
                    childStage.setScene(new Scene(root1, AppState.screenBounds.getWidth() * 0.99, AppState.screenBounds.getHeight() * 0.99));
                }
                // Pressing any button except the middle one records the pointer's offset within
                // the scene. Dragging then places the stage so that the same point stays under the
                // pointer.
                root1.setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {
                        if (me.getButton() != MouseButton.MIDDLE) {
                            dragStartX = me.getSceneX();
                            dragStartY = me.getSceneY();
                            root1.setCursor(Cursor.MOVE);
                        }
                    }
                });
                root1.setOnMouseReleased(me -> root1.setCursor(Cursor.DEFAULT));
                root1.setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {
                        if (me.getButton() != MouseButton.MIDDLE) {
                            childStage.setX(me.getScreenX() - dragStartX);
                            childStage.setY(me.getScreenY() - dragStartY);
                        }
                    }
                });

                childStage.show();

            } catch (IOException ex) {
                Logger.getLogger(OptionChartController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    @FXML
    private void fxDataSourceClicked(ActionEvent event) {
        openOptionCharts();
    }

    @FXML
    private void onOIType(ActionEvent event) {
        if(loggedIn){
            oiType = fxOIType.getValue();
            refreshFilters();
            refreshCharts();
        }
      
    }
     /**
      * Returns the same calendar day at 15:35:00.000 in the default time zone. populateCharts uses
      * it as the right end of the date axes when no times are chosen.
      */
     public Date toMarketClose(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 15); // Set hour to 15
        calendar.set(Calendar.MINUTE, 35); // Set minutes to 35
        calendar.set(Calendar.SECOND, 0); // Set seconds to 0
        calendar.set(Calendar.MILLISECOND, 0); // Set milliseconds to 0

        return calendar.getTime();
    }

    /**
     * Returns the same calendar day at 09:15:00.000, matching marketOpenTime, as the left end of
     * the date axes.
     */
    public Date toMarketOpen(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 9); // Set hour to 9
        calendar.set(Calendar.MINUTE, 15); // Set minutes to 15
        calendar.set(Calendar.SECOND, 0); // Set seconds to 0
        calendar.set(Calendar.MILLISECOND, 0); // Set milliseconds to 0

        return calendar.getTime();
    }

    /**
     * Shows the login form in the shared child stage at a fixed size of 400 by 266, not maximized.
     * It uses the same show-or-close toggle and drag handling as openOptionCharts.
     */
    @FXML
    private void onLogin(ActionEvent event) {
        try {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/quarirex/LoginFXML.fxml"));
            Parent root1 = loader.load();

            if (childStage == null) {
                childStage = new Stage();
                childStage.initStyle(StageStyle.UNDECORATED);    
            }
            if (!childStage.isShowing() && !childStage.isFocused()) {
                childStage.show();
                childStage.requestFocus();
            } else {
                childStage.close();
            }
            childStage.setMaximized(false);

            childStage.setScene(new Scene(root1, 400, 266));
            root1.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent me) {
                    if (me.getButton() != MouseButton.MIDDLE) {
                    dragStartX = me.getSceneX();
                    dragStartY = me.getSceneY();
                    root1.setCursor(Cursor.MOVE);
                }
            }
        });
            root1.setOnMouseReleased(me -> root1.setCursor(Cursor.DEFAULT));
            root1.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent me) {
                    if (me.getButton() != MouseButton.MIDDLE) {
                        childStage.setX(me.getScreenX() - dragStartX);
                        childStage.setY(me.getScreenY() - dragStartY);
                    }
                }
            });        

            childStage.show();
            // Centering runs after show() because the stage's width and height are known only once
            // it is displayed. On a 1920-wide screen, a 400-wide stage gets x = 760.
            childStage.setX((AppState.screenBounds.getWidth() - childStage.getWidth()) / 2);
            childStage.setY((AppState.screenBounds.getHeight() - childStage.getHeight()) / 2);

        } catch (IOException ex) {
            Logger.getLogger(OptionChartController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

  
    /**
     * Reads the stored credentials and checks them through LoginService.login. The result is
     * stored in loggedIn and returned; any exception is logged and returns false, leaving loggedIn
     * as it was.
     */
    public static boolean authenticate() {

        try (Connection con = DerbyConnector.getConnection()) {
            Statement st = con.createStatement();
            String sqlQuery = "SELECT USER_NAME,PASSWORD FROM TB_LOGIN";
            ResultSet rs = st.executeQuery(sqlQuery);
            // If TB_LOGIN has several rows, the last one read wins; an empty table leaves the
            // previous static values, null at first start.
            while (rs.next()) {
                loginUser = rs.getString("USER_NAME");
                loginPassword = rs.getString("PASSWORD");
            }
            boolean login = LoginService.login(loginUser, loginPassword);
            loggedIn = login;
            AppLogger.logger.info("Login Credentials:: " + loginUser + " LoginSuccess :: " + loggedIn);
            con.close();
            return login;

        } catch (Exception e) {
            Logger.getLogger(OptionChartController.class.getName()).log(Level.SEVERE, null, e);
        }
        return false;
    }

    @FXML
    private void onMInimize(MouseEvent event) {
        Stage stage = (Stage) fxMinimize.getScene().getWindow();
        stage.setIconified(true);

    }

    /**
     * System.exit ends the JVM at once, including the daemon timer and any worker threads.
     */
    @FXML
    private void onExit(MouseEvent event) {
        System.exit(0);
    }

    /**
     * Writes one audit row to the connection from MySqlConnector: the stored user name, the value
     * from LoginService.getMacAddress in the ip column, and the same timestamp for createdAt and
     * updatedAt. Both connections are closed by the try-with-resources block.
     */
    public static void logLoginAudit() {
       
        try (Connection con1 = MySqlConnector.getConnection(); Connection con = DerbyConnector.getConnection()) {
            Statement st = con.createStatement();
            String sqlStr = "select user_name,password from tb_login";

            ResultSet rs = st.executeQuery(sqlStr);
            String username = null;
            LoginService.macAddress = LoginService.getMacAddress();
            Date dt = new Date();
            String pattern1 = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format1 = new SimpleDateFormat(pattern1);

            // As in authenticate, the last TB_LOGIN row wins.
            while (rs.next()) {
                username = rs.getString("user_name");
            }
            sqlStr = "insert into login_audits(username,ip,createdAt,updatedAt) values(?,?,?,?)";

            PreparedStatement st1 = con1.prepareStatement(sqlStr);
            // String.valueOf on a null String stores the text "null", so an empty TB_LOGIN still
            // produces an audit row.
            st1.setString(1, String.valueOf(username));
            st1.setString(2, String.valueOf(LoginService.macAddress));
            st1.setString(3, format1.format(dt));
            st1.setString(4, format1.format(dt));
            st1.executeUpdate();
            AppLogger.logger.info("login_audits::" + username + " ");
            con.close();
            con1.close();

        } catch (Exception e) {
            Logger.getLogger(OptionChartController.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Runs the audit 5 ms after scheduling and then every 3600000 ms (hourly) on the same timer
     * thread as the chart refresh.
     */
    public void scheduleLoginAudit() {
        int loginAuditPeriod = 3600000;
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                logLoginAudit();
            }
        };
        if (loginAuditPeriod > 0) {
            timer.schedule(refreshTask, 5, loginAuditPeriod);
        }
    }



}
