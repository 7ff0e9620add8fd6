/*
 * Draws three JavaFX bar charts of per-strike put and call values for one option symbol and
 * expiry, read through DerbyConnector: the change columns at the latest snapshot, the absolute
 * columns at that snapshot, and how values moved over a chosen 10, 15, 30 or 60 minute interval.
 * readInputs first gathers strikes, symbol and dates from the controls. It then picks the live or
 * history table, resolves the snapshot time into lastTradeDate and derives the strike window.
 * refreshCharts calls it and then runs the plot methods, which query that snapshot and refill the
 * charts. State is shared through fields, many of them static, so every plot depends on readInputs
 * having run just before. A daemon timer, the symbol list, toggles and date pickers trigger
 * reloads, and scroll and double-click handlers zoom and reset the charts.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;

/**
 * initialize stores the newest controller in the static instance field and cancels the timer of
 * the one before it. Strike windows, dates and symbol are static, so they carry over between
 * instances and refreshes.
 */
public class OptionChartsController implements Initializable {

    /**
     * Filled with NIFTY and BANKNIFTY by loadDefaults. A change of selection clears the strike
     * fields and reloads all charts.
     */
    @FXML
    private ListView<String> SymbolListView;
    @FXML
    private AnchorPane Chanrtpanel1;
    @FXML
    private AnchorPane ChartPanel2;
    private LineChart<Float, Float> floatLineChart;
    private LineChart<String, Float> stringLineChart;
    /**
     * Filled by plotOi with strike strings as categories and absolute put and call values as bar
     * heights. OIScrolled and OIMousePressed zoom it and reset it.
     */
    @FXML
    private BarChart<String, Integer> OI;
    /**
     * Holds the interval change bars drawn by plotIntraOiChange. OIChangeScrolled1 and
     * OIChangeMousePressed1 zoom it and reset it.
     */
    @FXML
    private BarChart<Integer, Integer> OIChange1;
    /**
     * Holds the change bars drawn by plotOiChange at the latest snapshot.
     */
    @FXML
    private BarChart<String, Integer> OIChange;
    /**
     * plotOiChange sets this axis's bounds to the strike window of NIFTY or BANKNIFTY.
     */
    @FXML
    private NumberAxis OIXaxis;
    @FXML
    private CategoryAxis OIYaxis;
    /**
     * The four toggles choose the interval for plotIntraOiChange: 30, 15, 60 and 10 minutes in
     * that order. loadDefaults puts them in one group and selects the first.
     */
    @FXML
    private ToggleButton fxtoggle1;
    @FXML
    private ToggleButton fxtoggle2;
    @FXML
    private ToggleButton fxtoggle3;
    @FXML
    private ToggleButton fxtoggle4;
    /**
     * Holds the snapshot totals from loadTotalChanges. fxIncCallsChg and fxIncPutsChg get the
     * interval sums from plotIntraOiChange.
     */
    @FXML
    private TextField fxTotalCallChg;
    @FXML
    private TextField fxTotalPutsChg;
    @FXML
    private TextField fxIncCallsChg;
    @FXML
    private TextField fxIncPutsChg;
    private DatePicker datePicker;
    @FXML
    private Label fxlblOIChgIntra;
    /**
     * readInputs reads both pickers back as ISO yyyy-MM-dd strings into expiryDate and startDate.
     * A change in either picker reloads the charts.
     */
    @FXML
    public DatePicker fxExpiry;
    @FXML
    private DatePicker fxStartDate;
    /**
     * Kept between calls, so if no toggle is selected plotIntraOiChange reuses the last interval.
     */
    Integer intervalMinutes = 30;
    /**
     * Strike window per symbol, set by computeStrikeRange from the day's price range. Every chart
     * drops strikes outside it. chartMinStrike and chartMaxStrike copy the BANKNIFTY pair and are
     * read only for that symbol in plotIntraOiChange.
     */
    static Integer niftyMinStrike = null;
    static Integer niftyMaxStrike = null;
    static Integer bankNiftyMinStrike = null;
    static Integer bankNiftyMaxStrike = null;
    static Integer chartMaxStrike = null;
    static Integer chartMinStrike = null;
    NumberFormatter numberFormatter = new NumberFormatter();
    int starter;
    /**
     * Timestamp string of the snapshot to show, set by resolveLatestDate. Plots are skipped while
     * it is null. computeStrikeRange and fetchSymbols take its date part up to the first space.
     */
    String lastTradeDate = null;
    static String expiryDate = null;
    static String startDate = null;
    /**
     * The leading spaces let these be appended to a yyyy-MM-dd date to form the bounds of that
     * day's trading window.
     */
    static final String marketOpenTime = " 09:30:00";
    static final String marketCloseTime = " 15:30:59";
    static String symbol = "NIFTY";
    static String startStrikeText = null;
    static String endStrikeText = null;
    /**
     * Optional strike filter taken from the text fields, where 0 on both means no filter.
     * loadTotalChanges may replace both with the lowest and highest strike it reads.
     */
    Double startStrike = 0.00;
    Double endStrike = 0.00;
    /**
     * loadDefaults sets this to 1 so the first resolveLatestDate may fall back to the expiry's
     * latest snapshot. It is cleared once that fallback runs.
     */
    int useLatestDateFlag = 0;
    /**
     * Shown in lower case as the prompt text of both date pickers.
     */
    String datePattern = "dd-MMM-yyyy";
    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(datePattern);
    /**
     * Starts as the live table. readInputs switches to the history table when the start date lies
     * a day or more before the latest trade date.
     */
    String tableName = "TB_OPTIONSOILIVE";
    private static OptionChartsController instance;
    @FXML
    private AnchorPane root;
    @FXML
    private HBox header1;
    @FXML
    private ImageView fxLabel;
    @FXML
    private Region fxRegion;
    @FXML
    private HBox fxhbox;
    @FXML
    private ImageView fxMaximize;
    @FXML
    private ImageView close;
    @FXML
    private SplitPane fxSpane1;
    @FXML
    private AnchorPane fxAnchor1;
    @FXML
    private VBox fxBox1;
    @FXML
    private SplitPane fxSplitPane;
    @FXML
    private AnchorPane fxAPane;
    @FXML
    private AnchorPane fxSPane;
    @FXML
    private AnchorPane fxAPane1;
    @FXML
    private AnchorPane fxApane2;
    @FXML
    private TextField fxStartStrikePrice;
    @FXML
    private TextField fxEndStrikePrice;

    /**
     * Returns the controller set by the most recent initialize, or null before any has run.
     */
    public static synchronized OptionChartsController getInstance() {
        return OptionChartsController.instance;
    }

    public void setStarter(int starter) {
        this.starter = starter;
    }

    /**
     * Each call loads OptionCharts2FXML.fxml afresh into a new 800 by 600 window, so repeated
     * clicks open several windows.
     */
    public void openOiStage(MouseEvent event) throws IOException {
        Parent root1 = FXMLLoader.load(getClass().getResource("OptionCharts2FXML.fxml"));
        Stage OIstage = new Stage();
        OIstage.setScene(new Scene(root1, 800, 600));
        OIstage.setTitle("PutCall Ratios");
        OIstage.show();
    }

    /**
     * A click that also changes the selection fires the selection listener from initialize as
     * well, so the charts can reload twice.
     */
    @FXML
    public void ListMouseClicked(MouseEvent event) {
        resetAndRefresh();
    }

    /**
     * Each scroll step multiplies or divides a chart's scale by this factor. Three steps up take
     * the scale from 1.0 to about 1.331.
     */
    final double zoomInFactor = 1.1;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        // Stops the timer of an earlier controller so it posts no more refreshes before this one
        // replaces it as the instance.
        if (instance != null) {
            instance.refreshTimer.cancel();
        }
        instance = this;
        // Order matters here. loadDefaults fills the controls and static fields that refreshCharts
        // reads, and the timer starts only after the first load.
        applyLayoutSizes();
        loadDefaults();
        refreshCharts();
        scheduleRefresh();
        // Registered after loadDefaults has filled the list, so that fill does not reach this
        // listener. Later selection changes clear the strike fields and reload.
        SymbolListView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            resetAndRefresh();
        });
        // Turning animation off makes each refresh replace the bars at once instead of animating
        // from the old data.
        OI.setAnimated(false);
        OIChange1.setAnimated(false);
        OIChange.setAnimated(false);
    }

    /**
     * Sizes the header, panes and list as fractions of AppState.screenBounds, using a compact set
     * when OptionChartController.screenWidth is below 1440. On a 1366 by 768 screen the header
     * becomes 0.95 × 1366 ≈ 1298 wide and 0.03 × 768 ≈ 23 tall. The list becomes 0.4 × 768 ≈ 307
     * tall. The wide branch sizes fxAnchor1, fxSPane and fxAPane1 instead of fxAPane and leaves
     * the header height to the layout.
     */
    void applyLayoutSizes() {
        if (OptionChartController.screenWidth < 1440) {
            header1.setMinWidth(AppState.screenBounds.getWidth() * 0.95);
            header1.setMaxWidth(AppState.screenBounds.getWidth() * 0.95);
            header1.setMaxHeight(AppState.screenBounds.getHeight() * 0.03);
            header1.setMinHeight(AppState.screenBounds.getHeight() * 0.03);
            fxLabel.setFitHeight(AppState.screenBounds.getWidth() * 0.08);
            fxRegion.setMinWidth(AppState.screenBounds.getWidth() * 0.78);
            fxRegion.setMaxWidth(AppState.screenBounds.getWidth() * 0.78);
            fxhbox.setMinWidth(AppState.screenBounds.getWidth() * 0.09);
            fxhbox.setMaxWidth(AppState.screenBounds.getWidth() * 0.09);
            fxSpane1.setMaxHeight(AppState.screenBounds.getHeight() * 0.90);
            fxSpane1.setMinHeight(AppState.screenBounds.getHeight() * 0.90);
            fxSpane1.setMinWidth(AppState.screenBounds.getWidth() * 0.96);
            fxSpane1.setMaxWidth(AppState.screenBounds.getWidth() * 0.96);
            root.setMaxHeight(AppState.screenBounds.getHeight() * 0.95);
            root.setMinHeight(AppState.screenBounds.getHeight() * 0.95);
            fxBox1.setMaxHeight(AppState.screenBounds.getHeight() * 0.25);
            fxBox1.setMinHeight(AppState.screenBounds.getHeight() * 0.25);
            fxSplitPane.setMaxHeight(AppState.screenBounds.getHeight() * 0.44);
            fxSplitPane.setMinHeight(AppState.screenBounds.getHeight() * 0.44);
            fxAPane.setMaxHeight(AppState.screenBounds.getHeight() * 0.42);
            fxAPane.setMinHeight(AppState.screenBounds.getHeight() * 0.42);
            SymbolListView.setMaxHeight(AppState.screenBounds.getHeight() * 0.4);
            SymbolListView.setMinHeight(AppState.screenBounds.getHeight() * 0.4);
        } else {
            header1.setMinWidth(AppState.screenBounds.getWidth() * 1.0);
            header1.setMaxWidth(AppState.screenBounds.getWidth() * 1.0);
            fxLabel.setFitHeight(AppState.screenBounds.getWidth() * 0.08);
            fxRegion.setMinWidth(AppState.screenBounds.getWidth() * 0.78);
            fxRegion.setMaxWidth(AppState.screenBounds.getWidth() * 0.78);
            fxhbox.setMinWidth(AppState.screenBounds.getWidth() * 0.11);
            fxhbox.setMaxWidth(AppState.screenBounds.getWidth() * 0.11);
            fxSpane1.setMaxHeight(AppState.screenBounds.getHeight() * 0.90);
            fxSpane1.setMinHeight(AppState.screenBounds.getHeight() * 0.90);
            fxAnchor1.setMaxHeight(AppState.screenBounds.getHeight() * 0.85);
            fxAnchor1.setMinHeight(AppState.screenBounds.getHeight() * 0.85);
            fxAnchor1.setMinWidth(AppState.screenBounds.getWidth() * 0.065);
            fxAnchor1.setMaxWidth(AppState.screenBounds.getWidth() * 0.065);
            fxSPane.setMaxHeight(AppState.screenBounds.getHeight() * 0.88);
            fxSPane.setMinHeight(AppState.screenBounds.getHeight() * 0.88);
            fxSPane.setMinWidth(AppState.screenBounds.getWidth() * 0.90);
            fxSPane.setMaxWidth(AppState.screenBounds.getWidth() * 0.90);
            fxAPane1.setMaxHeight(AppState.screenBounds.getHeight() * 0.75);
            fxAPane1.setMinHeight(AppState.screenBounds.getHeight() * 0.75);
            fxSplitPane.setMaxHeight(AppState.screenBounds.getHeight() * 0.70);
            fxSplitPane.setMinHeight(AppState.screenBounds.getHeight() * 0.70);
            SymbolListView.setMaxHeight(AppState.screenBounds.getHeight() * 0.7);
            SymbolListView.setMinHeight(AppState.screenBounds.getHeight() * 0.7);
            fxBox1.setMaxHeight(AppState.screenBounds.getHeight() * 0.15);
            fxBox1.setMinHeight(AppState.screenBounds.getHeight() * 0.15);
        }
    }

    /**
     * Public and static. After the timer task has refreshed once this stays 1 and later ticks do
     * nothing, since nothing in this class sets it back to 0.
     */
    public static int refreshedOnce = 0;
    static int refreshInProgress = 0;
    private TimerTask refreshTask;
    /**
     * A daemon timer does not keep the JVM alive. onClose and the next controller's initialize
     * cancel it.
     */
    private Timer refreshTimer = new Timer(true);

    /**
     * The first tick comes after 10 seconds and later ticks every 10 seconds. Ticks run on the
     * timer thread, so the work goes through Platform.runLater to touch controls on the JavaFX
     * thread. A refresh happens only while MarketHours.isMarketOpen() holds and refreshedOnce is
     * still 0.
     */
    private void scheduleRefresh() {
        int refreshPeriod = 10000;
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                refreshInProgress = 0;
                Platform.runLater(() -> {
                    if (MarketHours.isMarketOpen() && refreshInProgress == 0 && refreshedOnce == 0) {
                        refreshCharts();
                        refreshedOnce = 1;
                        refreshInProgress = 0;
                    }
                });
            }
        };
        // Timer.schedule throws on a period of zero or less, and this guard keeps that from
        // happening.
        if (refreshPeriod > 0) {
            refreshTimer.schedule(refreshTask, 10 * 1000, refreshPeriod);
        }
    }

    /**
     * Copies expiry, start date and symbol from OptionChartController and shows the dates in the
     * pickers. It also groups the toggles and fills the symbol list. Dates arrive as yyyy-MM-dd
     * strings and pass through Date and Instant to become a LocalDate in the system zone.
     */
    void loadDefaults() {
        expiryDate = OptionChartController.expiryDate;
        startDate = OptionChartController.toDateString;
        symbol = OptionChartController.symbol;
        // Lets the first resolveLatestDate fall back to the latest snapshot for the expiry when
        // the start day has none.
        useLatestDateFlag = 1;

        fxExpiry.setPromptText(datePattern.toLowerCase());
        fxStartDate.setPromptText(datePattern.toLowerCase());

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = null;
        try {
            parsedDate = sdfDate.parse(expiryDate);
        } catch (ParseException ex) {
            Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
        }
        Instant instant = parsedDate.toInstant();
        ZoneId defaultZoneId = ZoneId.systemDefault();
        LocalDate localDate = instant.atZone(defaultZoneId).toLocalDate();
        fxExpiry.setValue(localDate);
        // Runs while fxStartDate is still empty, so readInputs keeps the startDate copied from
        // OptionChartController above.
        readInputs();
        try {
            parsedDate = sdfDate.parse(startDate);
        } catch (ParseException ex) {
            Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
        }
        instant = parsedDate.toInstant();
        defaultZoneId = ZoneId.systemDefault();
        localDate = instant.atZone(defaultZoneId).toLocalDate();
        fxStartDate.setValue(localDate);
        // A single group makes the four interval toggles exclusive. The first one, 30 minutes,
        // starts selected.
        ToggleGroup group = new ToggleGroup();
        fxtoggle1.setToggleGroup(group);
        fxtoggle2.setToggleGroup(group);
        fxtoggle3.setToggleGroup(group);
        fxtoggle4.setToggleGroup(group);
        fxtoggle1.setSelected(true);
        // The list starts with no selection, so readInputs keeps the symbol from
        // OptionChartController until the user picks one.
        ObservableList<String> names = FXCollections.observableArrayList();
        names.add("NIFTY");
        names.add("BANKNIFTY");
        SymbolListView.setItems(names);

    }

    /**
     * Reads the strike filter, symbol and dates into fields, then chooses the table, resolves
     * lastTradeDate and computes the strike window in that order. Each step uses fields set by the
     * one before it, and every plot relies on this having just run.
     */
    public void readInputs() {
        try {
            startStrikeText = fxStartStrikePrice.getText();
            endStrikeText = fxEndStrikePrice.getText();
            // Both strikes must be filled and match the pattern, otherwise the filter is off with
            // both at 0. The pattern needs at least two digits, so 22000 and 22000.5 pass but 5
            // and .5 do not.
            if (!StringUtils.isBlank(startStrikeText) && !StringUtils.isBlank(endStrikeText)) {
                String regex = "[0-9]+\\.?[0-9]+";
                if (startStrikeText.matches(regex) && endStrikeText.matches(regex)) {
                    startStrike = Double.parseDouble(startStrikeText);
                    endStrike = Double.parseDouble(endStrikeText);
                    // Equal or reversed bounds, such as 22500 to 22000, show a dialog, clear both
                    // fields and turn the filter off.
                    if (!(startStrike < endStrike)) {
                        AppState.getDialog().showConfirm("High should be greater than low", OptionChartController.symbol);
                        startStrike = 0.00;
                        endStrike = 0.00;
                        fxStartStrikePrice.clear();
                        fxEndStrikePrice.clear();
                    }
                } else {
                    startStrike = 0.00;
                    endStrike = 0.00;
                }
            } else {
                startStrike = 0.00;
                endStrike = 0.00;
            }
        } catch (Exception e) {
        }
        // With nothing selected, the symbol from the previous call or from loadDefaults stays.
        if (SymbolListView.getSelectionModel().getSelectedItem() != null) {
            symbol = SymbolListView.getSelectionModel().getSelectedItem();
        }

        if (fxStartDate.getValue() != null) {
            startDate = (fxStartDate.getValue()).format(DateTimeFormatter.ISO_DATE);
        }

        if (fxExpiry.getValue() != null) {
            expiryDate = (fxExpiry.getValue()).format(DateTimeFormatter.ISO_DATE);
        }

        // Dates older than the latest trade date are read from the history table
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        // histDate is the latest trade date, or the day before the start date when none is known.
        // DAYS.between counts whole 24-hour periods from the start date to histDate. A start date
        // one day or more before the latest trade date gives 1 or more and picks the history
        // table. The same day gives 0, and the day-before fallback gives -1; both pick the live
        // table.
        try {
            Date valDate = sdf1.parse(startDate);
            Date histDate = null;
            if (OptionChartController.latestTradeDate != null) {
                histDate = sdf1.parse(OptionChartController.latestTradeDate);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(valDate);
                cal.add(Calendar.DATE, -1);
                histDate = cal.getTime();
            }
            Calendar valCal = Calendar.getInstance();
            Calendar calNow = Calendar.getInstance();
            valCal.setTime(valDate);
            calNow.setTime(histDate);
            long daysBetween = ChronoUnit.DAYS.between(valCal.toInstant(), calNow.toInstant());
            if (daysBetween >= 1) {
                tableName = "TB_OPTIONSOILIVE_HIST";
            } else {
                tableName = "TB_OPTIONSOILIVE";
            }
        } catch (Exception ex) {
            Logger.getLogger(OptionChartController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Needs the tableName, startDate, expiryDate and symbol set above. computeStrikeRange in
        // turn needs the lastTradeDate found here.
        resolveLatestDate();

        computeStrikeRange();
    }

    /**
     * Takes the highest and lowest CURRENT_PRICE for the symbol and expiry within the trading
     * window of lastTradeDate's day. It rounds both down to hundreds and widens them by 500 for
     * NIFTY or 1000 for BANKNIFTY. Prices from 22,105 to 22,487 give 22,100 and 22,400, and so a
     * NIFTY window of 21,600 to 22,900. Other symbols leave the windows unchanged, and on an error
     * the old windows stay.
     */
    public void computeStrikeRange() {
        Statement st;

        try (Connection con = DerbyConnector.getConnection()) {
            st = con.createStatement();
            {
                // Keeps the date part of the timestamp by cutting it at the first space.
                String currDt = lastTradeDate.substring(0, lastTradeDate.indexOf(" "));

                String sqlString = "select max(CURRENT_PRICE) AS mxcp, min(CURRENT_PRICE) AS mncp from " + tableName + " where SYMBOL ='" + symbol + "' and expiry_date='" + expiryDate + "' and TRADE_DATE BETWEEN '" + currDt + marketOpenTime + "' AND '" + currDt + marketCloseTime + "'";
                ResultSet rs = st.executeQuery(sqlString);
                Integer minprice = null, maxprice = null;

                // MAX and MIN over no rows still return one row holding NULL, which getInt reads
                // as 0. So with no prices that day the NIFTY window becomes -500 to 500.
                while (rs.next()) {
                    // Round the day's price range down to whole hundreds
                    maxprice = rs.getInt("mxcp") / 100 * 100;
                    minprice = rs.getInt("mncp") / 100 * 100;
                }
                if (symbol.equalsIgnoreCase("NIFTY")) {
                    niftyMinStrike = minprice - 500;
                    niftyMaxStrike = maxprice + 500;
                } else if (symbol.equalsIgnoreCase("BANKNIFTY")) {
                    bankNiftyMinStrike = minprice - 1000;
                    bankNiftyMaxStrike = maxprice + 1000;
                    // Only the BANKNIFTY branch copies its bounds into chartMinStrike and
                    // chartMaxStrike, which plotIntraOiChange reads for that symbol.
                    chartMinStrike = bankNiftyMinStrike;
                    chartMaxStrike = bankNiftyMaxStrike;
                }
                con.close();
            }
        } catch (Exception e) {
            Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Returns the distinct symbols, sorted, that have rows in the current table for the expiry
     * within lastTradeDate's trading day.
     */
    private ObservableList fetchSymbols(Connection con, int sqlind) throws SQLException {
        ObservableList<String> names = FXCollections.observableArrayList();
        Statement st = con.createStatement();
        String sqlstring = null;
        String currDt = lastTradeDate.substring(0, lastTradeDate.indexOf(" "));
        sqlstring = "select distinct(symbol) from " + tableName + " where TRADE_DATE BETWEEN '" + currDt + marketOpenTime + "' AND '" + currDt + marketCloseTime + "' AND EXPIRY_DATE='" + expiryDate + "' order by symbol";
        ResultSet rs = st.executeQuery(sqlstring);
        while (rs.next()) {
            names.add(rs.getString("symbol"));

        }
        return names;
    }

    /**
     * Sets lastTradeDate in up to three steps. First it takes the latest snapshot within
     * startDate's trading window. On the first load only, it then tries the latest snapshot for
     * the expiry at any time. Last it uses startDate plus marketCloseTime. Each result holds a
     * space between date and time, which the later cuts at the first space rely on.
     */
    private void resolveLatestDate() {
        Statement st;
        try (Connection con1 = DerbyConnector.getConnection()) {
            st = con1.createStatement();
            String sqlstring = " SELECT MAX(TRADE_DATE) AS maxDt FROM " + tableName
                    + "  WHERE TRADE_DATE BETWEEN '" + startDate + marketOpenTime + "' AND '" + startDate + marketCloseTime + "' AND EXPIRY_DATE='" + expiryDate + "' AND SYMBOL='" + symbol + "'";
            ResultSet rs1 = st.executeQuery(sqlstring);
            // An aggregate returns one row even over no matches, so a successful query always
            // replaces lastTradeDate, possibly with null.
            while (rs1.next()) {
                lastTradeDate = rs1.getString("maxDt");
            }
            // On first load fall back to the latest trade date of the expiry
            if (useLatestDateFlag == 1 && (lastTradeDate == null || lastTradeDate.isEmpty())) {
                sqlstring = " SELECT MAX(TRADE_DATE) AS maxDt FROM " + tableName + "  WHERE EXPIRY_DATE='" + expiryDate + "' AND SYMBOL='" + symbol + "'";
                // Cleared before the query runs, so this fallback is tried at most once even when
                // it finds nothing.
                useLatestDateFlag = 0;
                rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {
                    lastTradeDate = rs1.getString("maxDt");
                }
            } 
            // After a successful run lastTradeDate is never null or empty, so the plot methods go
            // ahead.
            if (lastTradeDate == null || lastTradeDate.isEmpty()) {
                 lastTradeDate = startDate + marketCloseTime;
            }
            con1.close();
        } catch (SQLException ex) {
            Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Replaces the list's items with the result of fetchSymbols over a fresh connection. On a
     * database error the old items stay and the error is logged.
     */
    private void populateSymbolList(ListView listView, int sqlind) {
        {
            try (Connection con = DerbyConnector.getConnection()) {
                listView.setItems(fetchSymbols(con, sqlind));
                con.close();
            } catch (SQLException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Re-reads all inputs, then redraws the three charts only if OptionChartController.loggedIn is
     * set; otherwise the charts keep their data. plotIntraOiChange runs loadTotalChanges, which
     * may change startStrike and endStrike. plotOi comes after it and does not read those fields.
     */
    private void refreshCharts() {
        readInputs();
        if (OptionChartController.loggedIn) {
            OIChange.getData().clear();
            plotOiChange(OIChange, symbol);
            OIChange1.getData().clear();
            plotIntraOiChange(OIChange1, symbol);
            OI.getData().clear();
            plotOi(OI, symbol);
        }
    }

    /**
     * Clearing the strike fields first makes readInputs turn the strike filter off before
     * everything reloads.
     */
    private void resetAndRefresh() {
        fxStartStrikePrice.clear();
        fxEndStrikePrice.clear();
        refreshCharts();

    }

    /**
     * Each plot replaces these with new series, so the fields hold the series last added to each
     * chart.
     */
    XYChart.Series callSeries = new XYChart.Series();
    XYChart.Series putSeries = new XYChart.Series();
    XYChart.Series barCallSeries = new XYChart.Series();
    XYChart.Series barPutSeries = new XYChart.Series();

    Property<ObservableList<XYChart.Data>> callDataProperty = new SimpleListProperty<>(FXCollections.<XYChart.Data>observableList(new ArrayList<XYChart.Data>()));
    Property<ObservableList<XYChart.Data>> putDataProperty = new SimpleListProperty<>(FXCollections.<XYChart.Data>observableList(new ArrayList<XYChart.Data>()));

    /**
     * Plots put_chg_oi and call_chg_oi per strike for the snapshot at lastTradeDate. Rows outside
     * the strike window are dropped for NIFTY and BANKNIFTY, while other symbols keep every row.
     * The chart gets a new put series named PE and a call series named CE, put first.
     */
    private void plotOiChange(BarChart barChart, String symbol) {
        Statement st;
        barChart.setTitle("Options OI Change of " + symbol);
        putSeries = new XYChart.Series();
        callSeries = new XYChart.Series();
        putSeries.setName("PE");
        callSeries.setName("CE");
        if (lastTradeDate != null) {
            // Symbols other than these two leave the axis bounds as they were.
            if (symbol.equals("BANKNIFTY")) {
                OIXaxis.setLowerBound(bankNiftyMinStrike);
                OIXaxis.setUpperBound(bankNiftyMaxStrike);
            } else if (symbol.equals("NIFTY")) {
                OIXaxis.setLowerBound(niftyMinStrike);
                OIXaxis.setUpperBound(niftyMaxStrike);
            }
            try (Connection con1 = DerbyConnector.getConnection()) {
                
                String stkprice = null;
                st = con1.createStatement();
                String sqlstring = "   select strike_price, put_chg_oi, call_chg_oi from " + tableName + " WHERE SYMBOL='" + symbol + "' AND  EXPIRY_DATE='" + expiryDate + "' AND TRADE_DATE IN ('" + lastTradeDate + "')";
                // With a strike filter the range is appended and no ORDER BY is added, so bar
                // order follows the database's row order. Without a filter the rows come sorted by
                // strike.
                if ((startStrike != 0) && (endStrike != 0)) {
                    sqlstring = sqlstring + "and STRIKE_PRICE between " + startStrike + " and " + endStrike;
                } else {
                    sqlstring = sqlstring + " order by STRIKE_PRICE";
                }
                ResultSet rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {

                    Integer strike_price = rs1.getInt("STRIKE_PRICE");
                    Integer put_oi_chg = rs1.getInt("put_chg_oi");
                    Integer call_oi_chg = rs1.getInt("call_chg_oi");
                    stkprice = String.valueOf(strike_price);
                    // Strikes become category strings, such as 22000 becoming "22000", so bars
                    // appear in the order rows arrive.
                    if (symbol.equals("NIFTY") && strike_price <= niftyMaxStrike && strike_price >= niftyMinStrike) {
                        putSeries.getData().add(new XYChart.Data(stkprice, put_oi_chg));
                        callSeries.getData().add(new XYChart.Data(stkprice, call_oi_chg));
                    } else if (symbol.equals("BANKNIFTY") && strike_price >= bankNiftyMinStrike && strike_price <= bankNiftyMaxStrike) {
                        putSeries.getData().add(new XYChart.Data(stkprice, put_oi_chg));
                        callSeries.getData().add(new XYChart.Data(stkprice, call_oi_chg));
                    } else if (!(symbol.equals("NIFTY")) && !(symbol.equals("BANKNIFTY"))) {
                        putSeries.getData().add(new XYChart.Data(stkprice, put_oi_chg));
                        callSeries.getData().add(new XYChart.Data(stkprice, call_oi_chg));
                    }
                }
                // Cleared here as well because toggleClicked calls this method without clearing
                // OIChange first.
                barChart.getData().clear();

                barChart.getData().add(putSeries);
                barChart.getData().add(callSeries);

                con1.close();
            } catch (SQLException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Works like plotOiChange but with the absolute put_oi and call_oi columns. Rows are always
     * sorted by strike, and the text-field strike filter never applies; only the symbol's strike
     * window does.
     */
    private void plotOi(BarChart barChart, String symbol) {

        Statement st;

        barChart.setTitle("Options OI of " + symbol);
        barPutSeries = new XYChart.Series();
        barCallSeries = new XYChart.Series();
        barPutSeries.setName("PE");
        barCallSeries.setName("CE");
        if (lastTradeDate != null) {
            try (Connection con1 = DerbyConnector.getConnection()) {
                st = con1.createStatement();
                String sqlstring = "select strike_price, put_oi, call_oi from " + tableName + " WHERE SYMBOL='" + symbol + "' AND  EXPIRY_DATE='" + expiryDate + "' AND TRADE_DATE IN ('" + lastTradeDate + "') order by STRIKE_PRICE";
                ResultSet rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {
                    Integer stkprice = rs1.getInt("strike_price");
                    int putoi = (rs1.getInt("put_oi"));
                    int calloi = (rs1.getInt("call_oi"));
                    String strike_price = String.valueOf(stkprice);

                    // The category string is parsed back to a number to compare it with the strike
                    // window.
                    if (symbol.equalsIgnoreCase("BANKNIFTY") && (Double.parseDouble(strike_price) >= bankNiftyMinStrike) && (Double.parseDouble(strike_price) <= bankNiftyMaxStrike)) {
                        barPutSeries.getData().add(new XYChart.Data(strike_price, putoi));
                        barCallSeries.getData().add(new XYChart.Data(strike_price, calloi));
                    } else if (symbol.equals("NIFTY") && (Double.parseDouble(strike_price) <= niftyMaxStrike) && (Double.parseDouble(strike_price) >= niftyMinStrike)) {
                        barPutSeries.getData().add(new XYChart.Data(strike_price, putoi));
                        barCallSeries.getData().add(new XYChart.Data(strike_price, calloi));
                    } else if (!(symbol.equals("NIFTY")) && !(symbol.equals("BANKNIFTY"))) {
                        barPutSeries.getData().add(new XYChart.Data(strike_price, putoi));
                        barCallSeries.getData().add(new XYChart.Data(strike_price, calloi));
                    }
                }
                barChart.getData().clear();

                barChart.getData().add(barPutSeries);
                barChart.getData().add(barCallSeries);
                con1.close();
            } catch (SQLException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    XYChart.Series lastPutSeries = new XYChart.Series();
    XYChart.Series lastCallSeries = new XYChart.Series();

    /**
     * Shows how put and call values per strike moved over the selected interval. It finds td, the
     * interval start, and endDt, the latest snapshot before currDay (the start date plus
     * marketCloseTime). It also finds startDt, the first snapshot at or after td. Each strike's
     * bar is its value at endDt minus its value at startDt, and the sums go to fxIncCallsChg and
     * fxIncPutsChg. Nothing is drawn unless both snapshots exist.
     */
    private void plotIntraOiChange(BarChart barChart, String symbol) {
        Statement st;
        barChart.setTitle("Options OI Last 30 min of '" + symbol + "' ");
        lastPutSeries = new XYChart.Series();
        lastCallSeries = new XYChart.Series();
        lastPutSeries.setName("PE");
        lastCallSeries.setName("CE");
        Integer incCalls = 0, incPuts = 0;
        if (lastTradeDate != null) {
            // The selected toggle sets the interval and chart title, and the label below follows
            // the interval.
            if (fxtoggle1.isSelected()) {
                intervalMinutes = 30;
                barChart.setTitle("Options OI Last 30 min");
            } else if (fxtoggle2.isSelected()) {
                intervalMinutes = 15;
                barChart.setTitle("Options OI Last 15 min");
            } else if (fxtoggle3.isSelected()) {
                intervalMinutes = 60;
                barChart.setTitle("Options OI Last One hour");
            } else if (fxtoggle4.isSelected()) {
                intervalMinutes = 10;
                barChart.setTitle("Options OI Last 10 min");
            }
            if (intervalMinutes == 30) {
                fxlblOIChgIntra.setText("OI Change(30 min)");
            } else if (intervalMinutes == 15) {
                fxlblOIChgIntra.setText("OI Change(15 min)");
            } else if (intervalMinutes == 60) {
                fxlblOIChgIntra.setText("OI Change(1 hr)");
            } else if (intervalMinutes == 10) {
                fxlblOIChgIntra.setText("OI Change(10 min)");
            }
            // Runs before the queries below. It may replace startStrike and endStrike with the
            // lowest and highest strike it reads, and the range filter and sums below then use
            // those values.
            loadTotalChanges(symbol);

            try (Connection con1 = DerbyConnector.getConnection()) {
                st = con1.createStatement();
                String td = null;
                String endDt = null, startDt = null;
                String today = OptionChartController.todayDateString + marketCloseTime;
                String currDay = startDate + marketCloseTime;
                String sqlstring;
                // Start of the interval: back from the latest trade time today, else from the selected day's close
                if (currDay.equals(today)) {
                    // For today, td is the latest TRADE_DATE in the whole table, across all
                    // symbols and expiries, minus the interval. For another day it is currDay
                    // minus the interval, so 15:30:59 minus 30 minutes gives 15:00:59 on that
                    // date.
                    sqlstring = "SELECT MAX({fn TIMESTAMPADD(SQL_TSI_MINUTE, - " + intervalMinutes + ", TRADE_DATE)}) AS TD FROM " + tableName + "";
                } else {
                    sqlstring = "SELECT MAX({fn TIMESTAMPADD(SQL_TSI_MINUTE, - " + intervalMinutes + ", CAST('" + currDay + "' AS TIMESTAMP))}) AS TD FROM " + tableName + "";

                }

                ResultSet rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {
                    td = rs1.getString("TD");
                }
                // Latest snapshot for this symbol and expiry before currDay's close time. It may
                // fall on an earlier day when the selected day has none.
                sqlstring = "SELECT MAX(TRADE_DATE) AS ENDDATE FROM " + tableName + " WHERE EXPIRY_DATE='" + expiryDate + "' AND SYMBOL='" + symbol + "' AND trade_date < '" + currDay + "'";
                rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {
                    endDt = rs1.getString("ENDDATE");
                }

                // First snapshot for this symbol and expiry at or after td. With 30 minutes and a
                // close of 15:30:59, that is the earliest one from 15:00:59 on.
                sqlstring = "select min(trade_date) AS STARTDATE from " + tableName + " where EXPIRY_DATE='" + expiryDate + "' AND symbol='" + symbol + "' AND  trade_date >= '" + td + "' ";
                rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {
                    startDt = rs1.getString("STARTDATE");
                }

                if (endDt != null && startDt != null) {
                    // The self-join pairs rows by strike: a holds values at endDt and b holds
                    // values at startDt. A strike with put_oi 1200 at endDt and 900 at startDt
                    // gets put_chg_oi 300. Strikes missing from either snapshot drop out.
                    sqlstring = "select a.strike_price as STRIKE_PRICE, (put_oi-putoi1) as put_chg_oi, (call_oi-calloi1) as call_chg_oi from \n"
                            + "( select trade_date, strike_price, put_oi , call_oi  from " + tableName + " \n"
                            + "         where symbol='" + symbol + "' AND EXPIRY_DATE='" + expiryDate + "' AND TRADE_DATE IN ('" + endDt + "')) a, \n"
                            + "(select trade_date, strike_price, put_oi as putoi1, call_oi as calloi1 from " + tableName + "  where EXPIRY_DATE='" + expiryDate + "' AND symbol='" + symbol + "' AND TRADE_DATE IN ('" + startDt + "')) b where a.strike_price=b.strike_price ";

                    // The range is added to both sides of the join only when the filter is set and
                    // ordered low to high.
                    if ((startStrike != 0) && (endStrike != 0) && (startStrike < endStrike)) {
                        String sqlstring1 = "and a.strike_price between " + startStrike + " and " + endStrike + " AND b.strike_price BETWEEN " + startStrike + " and " + endStrike;
                        sqlstring = sqlstring + sqlstring1;

                    }
                    rs1 = st.executeQuery(sqlstring);
                    while (rs1.next()) {
                        Integer strike_price = rs1.getInt("STRIKE_PRICE");
                        int put_oi_chg = (rs1.getInt("put_chg_oi"));
                        int call_oi_chg = (rs1.getInt("call_chg_oi"));
                        String stkprice = String.valueOf(strike_price);
                        // The totals count only strikes inside the filter when one is set, else
                        // every joined row. The bars below use the symbol's strike window instead,
                        // so the two can cover different strikes.
                        if ((startStrike != 0) && (endStrike != 0)) {
                            if ((strike_price >= startStrike) && (strike_price <= endStrike)) {
                                incCalls = incCalls + call_oi_chg;
                                incPuts = incPuts + put_oi_chg;
                            }
                        } else {
                            incCalls = incCalls + call_oi_chg;
                            incPuts = incPuts + put_oi_chg;
                        }
                        // For BANKNIFTY, chartMinStrike and chartMaxStrike hold the same values as
                        // the BANKNIFTY window from computeStrikeRange.
                        if (symbol.equals("BANKNIFTY") && (strike_price >= chartMinStrike) && (strike_price <= chartMaxStrike)) {
                            lastPutSeries.getData().add(new XYChart.Data(stkprice, put_oi_chg));
                            lastCallSeries.getData().add(new XYChart.Data(stkprice, call_oi_chg));
                        } else if ((symbol.equals("NIFTY")) && (strike_price <= niftyMaxStrike) && (strike_price >= niftyMinStrike)) {
                            lastPutSeries.getData().add(new XYChart.Data(stkprice, put_oi_chg));
                            lastCallSeries.getData().add(new XYChart.Data(stkprice, call_oi_chg));
                        } else if (!(symbol.equals("NIFTY")) && !(symbol.equals("BANKNIFTY"))) {
                            lastPutSeries.getData().add(new XYChart.Data(stkprice, put_oi_chg));
                            lastCallSeries.getData().add(new XYChart.Data(stkprice, call_oi_chg));
                        }
                    }
                    barChart.getData().clear();
                    barChart.getData().addAll(lastPutSeries);
                    barChart.getData().addAll(lastCallSeries);
                    // These are updated only when both snapshots exist, otherwise the old text
                    // stays.
                    fxIncCallsChg.setText(numberFormatter.formatWholeNumberText(Integer.toString(incCalls)));
                    fxIncPutsChg.setText(numberFormatter.formatWholeNumberText(Integer.toString(incPuts)));
                }

                con1.close();
            } catch (SQLException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Sums CALL_CHG_OI and PUT_CHG_OI at lastTradeDate for the symbol and expiry, within the
     * strike filter when both bounds are positive. It also reads the lowest and highest strike
     * found. Rows are grouped by TRADE_DATE and CURRENT_PRICE, so one row comes back per distinct
     * price at that time, and the loop keeps the last row's values. With no rows the fields and
     * strikes stay unchanged.
     */
    private void loadTotalChanges(String symbol) {
        Statement st;
        if (lastTradeDate != null) {
            try (Connection con1 = DerbyConnector.getConnection()) {
                String sqlstring = "";
                st = con1.createStatement();
                if (startStrike > 0 && endStrike > 0) {
                    sqlstring = "SELECT CURRENT_PRICE,  MIN(STRIKE_PRICE) AS minprice, MAX(STRIKE_PRICE) AS maxprice, SUM(CALL_CHG_OI) as totalcallchgOI, sum(put_chg_oi) as totalputchgOI FROM " + tableName + " \n"
                            + "where TRADE_DATE IN ( '" + lastTradeDate + "')\n"
                            + "AND EXPIRY_DATE='" + expiryDate + "' AND SYMBOL='" + symbol + "' AND STRIKE_PRICE BETWEEN " + startStrike + " AND " + endStrike + "  GROUP BY TRADE_DATE,CURRENT_PRICE\n";

                } else {
                    sqlstring = "SELECT CURRENT_PRICE,  MIN(STRIKE_PRICE) AS minprice, MAX(STRIKE_PRICE) AS maxprice,SUM(CALL_CHG_OI) as totalcallchgOI, sum(put_chg_oi) as totalputchgOI FROM " + tableName + " \n"
                            + "where TRADE_DATE IN ( '" + lastTradeDate + "')\n"
                            + "AND EXPIRY_DATE='" + expiryDate + "' AND SYMBOL='" + symbol + "' \n"
                            + "GROUP BY TRADE_DATE,CURRENT_PRICE\n";
                }
                ResultSet rs1 = st.executeQuery(sqlstring);
                while (rs1.next()) {
                    fxTotalCallChg.setText((numberFormatter.formatWholeNumberText(Integer.toString(rs1.getInt("totalcallchgOI")))));
                    fxTotalPutsChg.setText((numberFormatter.formatWholeNumberText(Integer.toString(rs1.getInt("totalputchgOI")))));
                    // Without a filter, the lowest and highest strikes at that time, say 20000 and
                    // 24000, become startStrike and endStrike. The interval query and sums in
                    // plotIntraOiChange then run with that range as a filter.
                    startStrike = rs1.getDouble("minprice");
                    endStrike = rs1.getDouble("maxprice");

                }
                con1.close();
            } catch (SQLException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(OptionChartsController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A double-click sets the scale back to 1.0, undoing any zoom from OIScrolled; single clicks
     * do nothing.
     */
    @FXML
    public void OIMousePressed(MouseEvent event){
        if (event.getClickCount()==2){
            OI.setScaleX(1.0);
            OI.setScaleY(1.0);
        }
        
    }
    /**
     * Scrolling up multiplies both scales by zoomInFactor and scrolling down divides by it, so one
     * step each way returns the same scale. Consuming the event stops it from going on to
     * enclosing nodes. A zero deltaY, as in a purely horizontal scroll, changes nothing.
     */
    @FXML    
    public void OIScrolled(ScrollEvent event) {
        event.consume();
        if (event.getDeltaY() == 0) {
            return;
        }        
        double scaleFactor = (event.getDeltaY() > 0) ? zoomInFactor : 1 / zoomInFactor;
        OI.setScaleX(OI.getScaleX() * scaleFactor);
        OI.setScaleY(OI.getScaleY() * scaleFactor);
    }    
        
    
    /**
     * A double-click resets the zoom that OIChangeScrolled applied to OIChange.
     */
    @FXML
    public void OIChangeMousePressed(MouseEvent event){
        if (event.getClickCount()==2){
            OIChange.setScaleX(1.0);
            OIChange.setScaleY(1.0);
        }
        
    }
    
    /**
     * Zooms OIChange1, the interval chart, in the same steps as OIScrolled; OIChangeMousePressed1
     * resets it.
     */
    @FXML
    private void OIChangeScrolled1(ScrollEvent event) {
        event.consume();
        if (event.getDeltaY() == 0) {
            return;
        }        
        double scaleFactor = (event.getDeltaY() > 0) ? zoomInFactor : 1 / zoomInFactor;
        OIChange1.setScaleX(OIChange1.getScaleX() * scaleFactor);
        OIChange1.setScaleY(OIChange1.getScaleY() * scaleFactor);
    }

    /**
     * A double-click sets OIChange1's scale back to 1.0.
     */
    @FXML
    private void OIChangeMousePressed1(MouseEvent event){
        if (event.getClickCount()==2){
            OIChange1.setScaleX(1.0);
            OIChange1.setScaleY(1.0);
        }
        
    }
    
    /**
     * Zooms OIChange in the same steps as OIScrolled.
     */
    @FXML
    public void OIChangeScrolled(ScrollEvent event) {
        event.consume();
        if (event.getDeltaY() == 0) {
            return;
        }        
        double scaleFactor = (event.getDeltaY() > 0) ? zoomInFactor : 1 / zoomInFactor;
        OIChange.setScaleX(OIChange.getScaleX() * scaleFactor);
        OIChange.setScaleY(OIChange.getScaleY() * scaleFactor);
    }

    /**
     * Pairs with zoomStringChart: a double-click sets stringLineChart's scale back to 1.0.
     */
    public void resetStringChartZoom(MouseEvent event) {
        if (event.getClickCount() == 2) {
            stringLineChart.setScaleX(1.0);
            stringLineChart.setScaleY(1.0);
        }
    }

    public void zoomStringChart(ScrollEvent event) {
        event.consume();
        if (event.getDeltaY() == 0) {
            return;
        }
        double scaleFactor = (event.getDeltaY() > 0) ? zoomInFactor : 1 / zoomInFactor;
        stringLineChart.setScaleX(stringLineChart.getScaleX() * scaleFactor);
        stringLineChart.setScaleY(stringLineChart.getScaleY() * scaleFactor);
    }

    /**
     * Same scroll zoom as OIScrolled, applied to floatLineChart; resetFloatChartZoom undoes it.
     */
    public void zoomFloatChart(ScrollEvent event) {
        event.consume();
        if (event.getDeltaY() == 0) {
            return;
        }
        double scaleFactor = (event.getDeltaY() > 0) ? zoomInFactor : 1 / zoomInFactor;
        floatLineChart.setScaleX(floatLineChart.getScaleX() * scaleFactor);
        floatLineChart.setScaleY(floatLineChart.getScaleY() * scaleFactor);
    }

    public void resetFloatChartZoom(MouseEvent event) {
        if (event.getClickCount() == 2) {
            floatLineChart.setScaleX(1.0);
            floatLineChart.setScaleY(1.0);
        }
    }

    /**
     * After an interval toggle this reloads only the two change charts, and the chart in OI keeps
     * its data. When nothing is selected the plotted symbol falls back to
     * OptionChartController.symbol, while readInputs keeps its own symbol field.
     */
    @FXML
    public void toggleClicked(MouseEvent event) {
        OIChange1.getData().clear();
        String symbol = SymbolListView.getSelectionModel().getSelectedItem();
        readInputs();
        if (symbol == null) {
            symbol = OptionChartController.symbol;
        }
        plotOiChange(OIChange, symbol);
        plotIntraOiChange(OIChange1, symbol);
    }
    
    /**
     * readInputs runs here and again inside refreshCharts, and both calls read the same control
     * values.
     */
    @FXML
    private void onExpiry(ActionEvent event) {
        readInputs();
        refreshCharts();
    }

    /**
     * A new start date can switch between the live and history tables through readInputs before
     * the charts reload.
     */
    @FXML
    private void onStartDate(ActionEvent event) {
        readInputs();
        refreshCharts();
    }
    
    /**
     * Minimizes the window that holds fxMaximize by setting it iconified.
     */
    @FXML
    private void onMax(MouseEvent event) {
        Stage stage = (Stage) fxMaximize.getScene().getWindow();
        stage.setIconified(true);

    }

    /**
     * The timer is cancelled first so no later tick posts a refresh for the closed window.
     */
    @FXML
    private void onClose(MouseEvent event) {
        Stage stage = (Stage) close.getScene().getWindow();
        refreshTimer.cancel();
        stage.close();
    }

}
