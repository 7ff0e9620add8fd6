/*
 * Drives the main window loaded from FXMLQuariRex.fxml and the child windows it opens. Each test
 * calls open, which reseeds the market rows, stores a TB_LOGIN row, clears the static loginUser
 * and loads the window, answering any start-up dialog. If no dialog appeared, it waits for the
 * first drawing. Widgets are looked up by fx:id in the loader's namespace and read or changed only
 * inside onFx, so every touch happens on the FX thread. close shuts all windows except the message
 * dialog after each test. Every expected chart value follows from TestSupport.marketRows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TestSupport.*;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main window (FXMLQuariRex.fxml with OptionChartController) and the windows it opens, on rows of its own. */
class MainWindowTest {

    /**
     * A loader that has already loaded cannot load a second window, so a test that opens the
     * window twice replaces it.
     */
    FXMLLoader loader = new FXMLLoader();
    OptionChartController controller;

    @BeforeAll
    static void setUp() throws Exception {
        init();
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
    }

    String open(String user, String password) throws Exception {
        marketRows();
        signIn(user, password);
        // loginUser is static, so it is cleared to keep a user from an earlier test from carrying
        // over.
        OptionChartController.loginUser = null;
        String message = showMainWindow(loader);
        controller = loader.getController();
        // settle is skipped when start-up answered a dialog, as after a refused sign-in.
        if (message == null) {
            settle(controller);
        }
        return message;
    }

    @SuppressWarnings("unchecked")
    <T> T node(String id) {
        return (T) loader.getNamespace().get(id);
    }

    void type(String id, String text) throws Exception {
        onFx(() -> { this.<TextField>node(id).setText(text); return null; });
    }

    /**
     * Maps each point's time, formatted HH:mm in the default zone that init sets to Kolkata, to
     * its value truncated to int. The TreeMap keeps the entries in time order.
     */
    static Map<String, Integer> points(XYChart.Series<Date, Number> series) throws Exception {
        return onFx(() -> {
            Map<String, Integer> points = new TreeMap<>();
            for (XYChart.Data<Date, Number> data : series.getData()) {
                points.put(new SimpleDateFormat("HH:mm").format(data.getXValue()), data.getYValue().intValue());
            }
            return points;
        });
    }

    /**
     * Fires Submit through answerDialog, so the message dialog it opens is dismissed and its text
     * is returned.
     */
    String submit() throws Exception {
        return answerDialog(() -> { this.<Button>node("fxSubmit").fire(); return null; });
    }

    void fire(String id) throws Exception {
        onFx(() -> { this.<Button>node(id).fire(); return null; });
    }

    @Test
    void startUpSignsInFillsTheBoxesPurgesOlderRowsAndDrawsBothCharts() throws Exception {
        assertNull(open("trader", "trader123"));
        assertTrue(OptionChartController.loggedIn);
        assertEquals("NIFTY", this.<ComboBox<String>>node("fxSymbol").getValue());
        // The expiry box offers labels rather than dates; they map to the three active expiries
        // marketRows stores.
        assertEquals(List.of("Current", "Next", "Month End"), this.<ComboBox<String>>node("fxExpiry").getItems());
        assertEquals(List.of("Change OI", "Total OI"), this.<ComboBox<String>>node("fxOIType").getItems());
        // marketRows leaves a copy of every live row dated yesterday; start-up must have deleted
        // all of them.
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM TB_OPTIONSOILIVE WHERE TRADE_DATE < '" + TODAY + " 00:00:00'"));
        // The calls series sums CALL_CHG_OI over both NIFTY strikes: 1000i plus 1000i+10 gives
        // 2000i+10, so 10, 2010, 4010 and 6010. The puts series works the same way with 2000i+10j,
        // giving 4000i+10.
        assertEquals(Map.of("09:15", 10, "09:30", 2010, "09:45", 4010, "10:00", 6010), points(controller.callsSeries));
        assertEquals(Map.of("09:15", 10, "09:30", 4010, "09:45", 8010, "10:00", 12010), points(controller.putsSeries));
        assertEquals(Map.of("09:15", 26050, "09:30", 26060, "09:45", 26070, "10:00", 26080), points(controller.priceSeries));
    }

    @Test
    void submitDrawsTheChosenSymbolExpiryTimesStrikesAndOiType() throws Exception {
        open("trader", "trader123");
        onFx(() -> {
            this.<ComboBox<String>>node("fxSymbol").setValue("BANKNIFTY");
            this.<ComboBox<String>>node("fxExpiry").setValue("Next");
            this.<ComboBox<String>>node("fxOIType").setValue("Total OI");
            this.<ComboBox<String>>node("fxFromTime").setValue("9:30 AM");
            this.<ComboBox<String>>node("fxToTime").setValue("9:45 AM");
            this.<DatePicker>node("fxFromDate").setValue(LocalDate.parse(TODAY));
            this.<DatePicker>node("fxToDate").setValue(LocalDate.parse(TODAY));
            return null;
        });
        type("fxFromCE", "59000");
        type("fxToCE", "59000");
        type("fxFromPE", "59100");
        type("fxToPE", "59100");
        fire("fxSubmit");
        // Calls use CALL_OI at j=0: 10000+1000i gives 11000 and 12000. Puts use PUT_OI at j=1:
        // 20000+2000i+100 gives 22100 and 24100. Price is 59050+10i.
        assertEquals(Map.of("09:30", 11000, "09:45", 12000), points(controller.callsSeries));
        assertEquals(Map.of("09:30", 22100, "09:45", 24100), points(controller.putsSeries));
        assertEquals(Map.of("09:30", 59060, "09:45", 59070), points(controller.priceSeries));
    }

    @Test
    void submitRefusesStrikesAndDatesOutOfOrder() throws Exception {
        open("trader", "trader123");
        type("fxFromCE", "26100");
        type("fxToCE", "26000");
        assertEquals("From CE Should be Less than To CE", submit());
        // Each rule's fields are cleared before the next check, so only the next rule can trigger
        // its message.
        type("fxFromCE", "");
        type("fxToCE", "");
        type("fxFromPE", "26100");
        type("fxToPE", "26000");
        assertEquals("From PE Should be Less than To PE", submit());
        type("fxFromPE", "");
        type("fxToPE", "");
        onFx(() -> {
            this.<DatePicker>node("fxFromDate").setValue(LocalDate.parse(TODAY));
            this.<DatePicker>node("fxToDate").setValue(LocalDate.parse(day(-1)));
            return null;
        });
        assertEquals("From Date Should be before To Date", submit());
    }

    @Test
    void submitWithoutASignedInUserIsRefused() throws Exception {
        // With a wrong password, start-up reports the refusal, loggedIn stays false and Submit
        // repeats the same message.
        assertEquals("Invalid User/Password", open("trader", "wrong"));
        assertFalse(OptionChartController.loggedIn);
        assertEquals("Invalid User/Password", submit());
        close();
        // A fresh loader is required to open the window again.
        loader = new FXMLLoader();
        // With no TB_LOGIN row at all, start-up gives the same refusal, but Submit instead asks
        // for credentials.
        assertEquals("Invalid User/Password", open(null, null));
        assertEquals("Please provide Credentials", submit());
    }

    @Test
    void oiChangeButtonsFillTheFieldsAndResetClearsTheFilters() throws Exception {
        open("trader", "trader123");
        // The fields hold, in order, call increment, put increment, call total and put total, each
        // with grouping and a leading space. With 15 minutes, the increment is the 10:00 sum minus
        // the 09:45 sum: 6010-4010=2000 for calls and 12010-8010=4000 for puts.
        click(node("fx15Min"));
        assertEquals("OI Chg(15 min)", this.<Label>node("fxlblOIChange").getText());
        assertEquals(List.of(" 2,000", " 4,000", " 6,010", " 12,010"), fields());
        // With 60 minutes, the increment is taken against 09:15: 6010-10=6000 and 12010-10=12000.
        click(node("fx60MIn"));
        assertEquals(List.of(" 6,000", " 12,000", " 6,010", " 12,010"), fields());
        type("fxFromCE", "26000");
        type("fxToCE", "26000");
        // After a Submit limited to call strike 26000, the fields are recomputed for those
        // filters. Reset then restores the unfiltered values and redraws the calls series.
        fire("fxSubmit");
        assertEquals(List.of(" 3,000", " 12,000", " 2,000", " 8,000"), fields());
        click(node("fxReset"));
        assertEquals("", this.<TextField>node("fxFromCE").getText());
        assertEquals(List.of(" 6,000", " 12,000", " 6,010", " 12,010"), fields());
        assertEquals(6010, points(controller.callsSeries).get("10:00"));
    }

    /**
     * Read in one FX task so the four texts come from the same moment.
     */
    List<String> fields() throws Exception {
        return onFx(() -> List.of(this.<TextField>node("fxIncCallsChg").getText(), this.<TextField>node("fxIncPutsChg").getText(),
                this.<TextField>node("fxTotalCallChg").getText(), this.<TextField>node("fxTotalPutsChg").getText()));
    }

    @Test
    void priceAlertIsSubmittedAndReportsTheReachedPrice() throws Exception {
        open("trader", "trader123");
        Button alert = node("fxPriceSubmit");
        // The first dialog must use the layout with a header on top and a button row below, unlike
        // the single-button layout checked after login.
        assertEquals("Please fill all the fields for the Alert", answerDialog(() -> clickOn(alert)));
        assertSame(AppState.dialog.headerRow, AppState.dialog.contentPane.getTop());
        assertSame(AppState.dialog.buttonRow, AppState.dialog.contentPane.getBottom());
        onFx(() -> { this.<ComboBox<String>>node("fxPrice1").setValue("Greater than"); return null; });
        // Choosing a condition without a price gives a different refusal than leaving everything
        // empty.
        assertEquals("Price is not given for the Alert", answerDialog(() -> clickOn(alert)));
        type("fxPriceText", "26000");
        assertEquals("Alert Submitted", answerDialog(() -> clickOn(alert)));
        // Every stored NIFTY price (26050 to 26080) is above 26000, so a second dialog follows the
        // submission.
        assertEquals("Reached the PriceLimit", awaitDialog());
    }

    @Test
    void loginWindowStoresTheUserAndSignsInOrRefuses() throws Exception {
        assertEquals("Invalid User/Password", open(null, null));
        fire("fxLogin");
        Parent login = controller.childStage.getScene().getRoot();
        onFx(() -> {
            ((TextField) login.lookup("#fxUserName")).setText("trader");
            ((TextField) login.lookup("#fxPassword")).setText("trader123");
            return null;
        });
        // The first click shows the typed password in the fxShow label and the second click hides
        // it again.
        click(login.lookup("#fxShowPwd"));
        assertEquals("trader123", onFx(() -> login.lookup("#fxShow").isVisible() ? ((Label) login.lookup("#fxShow")).getText() : null));
        click(login.lookup("#fxShowPwd"));
        assertFalse(login.lookup("#fxShow").isVisible());
        // A successful login closes the child window, sets loggedIn and stores the user in
        // TB_LOGIN.
        assertEquals("Login Successful", answerDialog(() -> { ((Button) login.lookup("#fxLogin")).fire(); return null; }));
        assertSame(AppState.dialog.singleButtonRow, AppState.dialog.contentPane.getBottom());
        assertTrue(OptionChartController.loggedIn);
        assertFalse(controller.childStage.isShowing());
        assertEquals(List.of("trader|trader123"), rows("SELECT USER_NAME, PASSWORD FROM TB_LOGIN"));

        fire("fxLogin");
        Parent again = controller.childStage.getScene().getRoot();
        onFx(() -> { ((TextField) again.lookup("#fxPassword")).setText("wrong"); return null; });
        // A failed later attempt leaves loggedIn true and the stored row unchanged.
        assertEquals("Invalid User/Password", answerDialog(() -> { ((Button) again.lookup("#fxLogin")).fire(); return null; }));
        assertTrue(OptionChartController.loggedIn);
        assertEquals(List.of("trader|trader123"), rows("SELECT USER_NAME, PASSWORD FROM TB_LOGIN"));
    }

    /**
     * Reads one series of the bar chart with the given id as strike label to value truncated to
     * int.
     */
    static Map<String, Integer> bars(Parent root, String chart, int series) throws Exception {
        return onFx(() -> {
            Map<String, Integer> bars = new TreeMap<>();
            for (Object data : ((BarChart<?, ?>) root.lookup("#" + chart)).getData().get(series).getData()) {
                bars.put((String) ((XYChart.Data<?, ?>) data).getXValue(), ((Number) ((XYChart.Data<?, ?>) data).getYValue()).intValue());
            }
            return bars;
        });
    }

    /**
     * Returns the texts of the given text fields in argument order.
     */
    static List<String> texts(Parent root, String... ids) throws Exception {
        return onFx(() -> {
            List<String> texts = new ArrayList<>();
            for (String id : ids) {
                texts.add(((TextField) root.lookup("#" + id)).getText());
            }
            return texts;
        });
    }

    @Test
    void optionChartsWindowDrawsTheStrikesAroundThePriceAndFollowsTheToggle() throws Exception {
        open("trader", "trader123");
        fire("fxDataSource");
        Parent charts = controller.childStage.getScene().getRoot();
        // Series 0 is put data and series 1 is call data at 10:00: PUT_OI 20000+6000+100j gives
        // 26000 and 26100, and CALL_OI gives 13000 and 13100. OIChange holds PUT_CHG_OI and
        // CALL_CHG_OI at 10:00.
        assertEquals(Map.of("26000", 26000, "26100", 26100), bars(charts, "OI", 0));
        assertEquals(Map.of("26000", 13000, "26100", 13100), bars(charts, "OI", 1));
        assertEquals(Map.of("26000", 6000, "26100", 6010), bars(charts, "OIChange", 0));
        assertEquals(Map.of("26000", 3000, "26100", 3010), bars(charts, "OIChange", 1));
        // By default, OIChange1 is the 10:00 change minus the 09:30 change: 6000-2000=4000 for
        // puts and 3000-1000=2000 for calls. The increment fields sum these over both strikes
        // (4000 and 8000).
        assertEquals(Map.of("26000", 4000, "26100", 4000), bars(charts, "OIChange1", 0));
        assertEquals(Map.of("26000", 2000, "26100", 2000), bars(charts, "OIChange1", 1));
        assertEquals(List.of("6,010", "12,010", "4,000", "8,000"),
                texts(charts, "fxTotalCallChg", "fxTotalPutsChg", "fxIncCallsChg", "fxIncPutsChg"));

        ToggleButton fifteen = (ToggleButton) charts.lookup("#fxtoggle2");
        // The toggle's action and a mouse click on it are delivered in one FX task.
        onFx(() -> { fifteen.fire(); return clickOn(fifteen); });
        // With the 15-minute toggle, the difference is taken against 09:45: 6000-4000=2000 and
        // 3000-2000=1000.
        assertEquals(Map.of("26000", 2000, "26100", 2000), bars(charts, "OIChange1", 0));
        assertEquals(Map.of("26000", 1000, "26100", 1000), bars(charts, "OIChange1", 1));
        assertEquals(List.of("2,000", "4,000"), texts(charts, "fxIncCallsChg", "fxIncPutsChg"));
    }
}
