/*
 * Shared setup and helpers. init runs once per JVM: it sets Kolkata as the default time zone,
 * creates a fresh Derby database in a temporary home from OptionRT.sql, launches the local
 * option-chain server on a free port with its URL in a system property, and starts the JavaFX
 * toolkit. sql and rows work on that database through DerbyConnector, and marketRows and signIn
 * seed it. onFx, answerDialog, awaitDialog and showMainWindow queue work on the FX thread while
 * the test thread waits, answering AppState.dialog with Enter.
 */
package unnamed;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.derby.tools.ij;

import quarirex.QuariRex;

/** Shared by the tests: a Derby database of their own, the option-chain stand-in, the JavaFX toolkit. */
final class TestSupport {

    /**
     * home doubles as init's done flag. quotes is the CSV the option-chain server is started with.
     */
    static Path home;
    static Path quotes;
    /**
     * Fixed at class load in the Kolkata zone, so every fixture uses the same day regardless of
     * the host's zone.
     */
    static final String TODAY = LocalDate.now(QuariRex.kolkataTimeZone.toZoneId()).toString();

    /**
     * synchronized together with the home check makes every call after the first return at once,
     * whichever test class runs first.
     */
    static synchronized void init() throws Exception {
        if (home != null) {
            return;
        }
        // Timestamps without a zone, such as the HH:mm chart labels, are then read and written in
        // Kolkata time.
        TimeZone.setDefault(QuariRex.kolkataTimeZone);
        home = Files.createTempDirectory("quarirex");
        // Derby reads derby.system.home when it boots, so this must precede the first connection
        // for db/OptionRT to be created under the temporary directory.
        System.setProperty("derby.system.home", home.toString());
        // create=true makes the empty database, and the schema script then builds its tables; the
        // script's output is discarded.
        try (Connection con = DriverManager.getConnection("jdbc:derby:db/OptionRT;create=true", "engineuser", "engineuser")) {
            ij.runScript(con, Files.newInputStream(Path.of("src/main/resources/db/OptionRT.sql")), "UTF-8",
                    OutputStream.nullOutputStream(), "UTF-8");
        }
        quotes = home.resolve("quotes.csv");
        writeQuotes();
        int port;
        // Binding port 0 lets the OS pick a free port, which is released again for the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process stub = new ProcessBuilder("python3", "stubs/optionchain/optionchain_stub.py", "--port", String.valueOf(port),
                "--quotes", quotes.toString()).inheritIO().start();
        // The server process is destroyed when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // Polls up to 100 times, 100 ms apart (about ten seconds), until the server accepts a
        // connection; after that the loop simply ends.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        System.setProperty("quarirex.optionChainUrl", "http://127.0.0.1:" + port);
        // Platform.startup may be called only once per JVM, which the home check ensures.
        Platform.startup(() -> { });
        // Keeps the toolkit alive when closeWindows shuts every stage between tests.
        Platform.setImplicitExit(false);
    }

    /**
     * The header is always written first, so calling with no lines leaves a file with the header
     * only.
     */
    static void writeQuotes(String... lines) throws Exception {
        List<String> all = new ArrayList<>(List.of("symbol,expiry,strike,underlying,call_oi,call_chg_oi,call_volume,call_iv,call_ltp,"
                + "call_net_chg,put_net_chg,put_ltp,put_iv,put_volume,put_chg_oi,put_oi"));
        all.addAll(List.of(lines));
        Files.write(quotes, all);
    }

    /**
     * Runs the statements in order on one statement object; the first failure stops the rest.
     */
    static void sql(String... statements) throws Exception {
        try (Connection con = DerbyConnector.getConnection(); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    /**
     * Binds each parameter as a string by position and renders each row as its columns joined by
     * "|". getString prints SQL NULL as "null" and timestamps with a trailing ".0".
     */
    static List<String> rows(String query, String... parameters) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection con = DerbyConnector.getConnection(); PreparedStatement st = con.prepareStatement(query)) {
            for (int i = 0; i < parameters.length; i++) {
                st.setString(i + 1, parameters[i]);
            }
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Date relative to TODAY, negative for past days.
     */
    static String day(int offset) {
        return LocalDate.parse(TODAY).plusDays(offset).toString();
    }

    /** Active expiries today+1, today+8 and today+15 (Current, Next, Month End), and a fresh set of rows. */
    static void marketRows() throws Exception {
        sql("DELETE FROM TB_OPTIONSOILIVE", "DELETE FROM TB_OPTIONSOILIVE_HIST", "DELETE FROM TB_EXPIRY_DATES",
            "INSERT INTO TB_EXPIRY_DATES VALUES ('" + day(1) + "', 'Y'), ('" + day(8) + "', 'Y'), ('" + day(15) + "', 'Y')");
        // Row i is a time and row j is a strike. CALL_OI is 10000+1000i+100j and CALL_CHG_OI is
        // 1000i+10j; PUT_OI is 20000+2000i+100j and PUT_CHG_OI is 2000i+10j. For example, i=3, j=1
        // gives 13100, 3010, 26100 and 6010.
        String[] times = {"09:15:00", "09:30:00", "09:45:00", "10:00:00"};
        List<String> inserts = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            for (int j = 0; j < 2; j++) {
                String values = (10000 + 1000 * i + 100 * j) + ", " + (1000 * i + 10 * j) + ", 500, 12.5, 1.5, 100, "
                        + (20000 + 2000 * i + 100 * j) + ", " + (2000 * i + 10 * j) + ", 13.5, 600, 90, -1, ";
                String nifty = "'" + TODAY + " " + times[i] + "', 'NIFTY', " + (26050 + 10 * i) + ", " + (26000 + 100 * j) + ", "
                        + values + "'" + day(1) + "'";
                // NIFTY rows go to both the live and the history table; BANKNIFTY rows go only to
                // the live table, with the day-8 expiry.
                inserts.add("INSERT INTO TB_OPTIONSOILIVE VALUES (" + nifty + ")");
                inserts.add("INSERT INTO TB_OPTIONSOILIVE_HIST VALUES (" + nifty + ")");
                inserts.add("INSERT INTO TB_OPTIONSOILIVE VALUES ('" + TODAY + " " + times[i] + "', 'BANKNIFTY', " + (59050 + 10 * i) + ", "
                        + (59000 + 100 * j) + ", " + values + "'" + day(8) + "')");
            }
        }
        // Must run after every insert above: it copies each live row, dated one day earlier, into
        // the live table only.
        inserts.add("INSERT INTO TB_OPTIONSOILIVE SELECT {fn TIMESTAMPADD(SQL_TSI_DAY, -1, TRADE_DATE)}, SYMBOL, CURRENT_PRICE, STRIKE_PRICE,"
                + " CALL_OI, CALL_CHG_OI, CALL_VOLUME, CALL_IV, CALL_CHG_LTP, CALL_LTP, PUT_OI, PUT_CHG_OI, PUT_IV, PUT_VOLUME, PUT_LTP,"
                + " PUT_CHG_LTP, EXPIRY_DATE FROM TB_OPTIONSOILIVE");
        sql(inserts.toArray(new String[0]));
    }

    /**
     * Replaces the stored login; a null user leaves TB_LOGIN empty.
     */
    static void signIn(String user, String password) throws Exception {
        sql("DELETE FROM TB_LOGIN");
        if (user != null) {
            sql("INSERT INTO TB_LOGIN VALUES ('" + user + "', '" + password + "')");
        }
    }

    /**
     * Runs the action on the FX thread and waits up to 30 s, rethrowing its exception wrapped in
     * ExecutionException. Called from the FX thread itself, it would block until the timeout.
     */
    static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /** Starts the action on the FX thread and, when it opens the message dialog, answers it with Enter and returns its message. */
    static String answerDialog(Callable<?> action) throws Exception {
        FutureTask<?> task = new FutureTask<>(action);
        Platform.runLater(task);
        // The action may not finish until its dialog is closed, so the dialog is answered before
        // waiting on the task.
        String message = awaitDialog();
        task.get(30, TimeUnit.SECONDS);
        return message;
    }

    static String awaitDialog() throws Exception {
        // Polls for a showing dialog up to 200 times, 50 ms apart (about ten seconds).
        for (int i = 0; i < 200 && !onFx(() -> AppState.dialog != null && AppState.dialog.isShowing()); i++) {
            Thread.sleep(50);
        }
        return onFx(() -> {
            // null means no dialog appeared within the wait.
            if (!AppState.dialog.isShowing()) {
                return null;
            }
            // Line breaks are removed so multi-line messages compare as one string.
            String message = AppState.dialog.messageLabel.getText().replace("\n", "");
            // The Enter key press is fired at the dialog's scene as its answer.
            Event.fireEvent(AppState.dialog.getScene(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return message;
        });
    }

    /** Loads the main window as QuariRex.start does; a dialog it opens on the way is answered and its message returned. */
    static String showMainWindow(FXMLLoader loader) throws Exception {
        loader.setLocation(QuariRex.class.getResource("FXMLQuariRex.fxml"));
        FutureTask<Object> task = new FutureTask<>(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(loader.load()));
            stage.show();
            return null;
        });
        Platform.runLater(task);
        String message = null;
        // Loading runs on the FX thread and may not finish until a dialog it opens is closed, so
        // the dialogs are answered from here meanwhile. When several appear, only the last message
        // is kept.
        while (!task.isDone()) {
            if (onFx(() -> AppState.dialog != null && AppState.dialog.isShowing())) {
                message = awaitDialog();
            }
            Thread.sleep(50);
        }
        // Rethrows any failure of the load itself.
        task.get();
        return message;
    }

    /** A mouse click on the node, on the FX thread; give it to answerDialog when the click opens the message dialog. */
    static Object clickOn(Node node) {
        // Only a MOUSE_CLICKED event is sent, with the primary button, a click count of one and
        // still-since-press set; no press or release events precede it.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
        return null;
    }

    /**
     * Not for clicks that open the dialog: the dialog would stay unanswered and the FX task would
     * not finish within onFx's wait.
     */
    static void click(Node node) throws Exception {
        onFx(() -> clickOn(node));
    }

    /** Waits for the background start-up of the main window (cloud check, purge, first drawing). */
    static void settle(OptionChartController controller) throws Exception {
        // Waits up to ten seconds for the first calls data, then a further second for the rest of
        // start-up. The final empty task returns only after updates queued before it have run.
        for (int i = 0; i < 100 && onFx(() -> controller.callsSeries.getData().isEmpty()); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        onFx(() -> null);
    }

    static void closeWindows() throws Exception {
        onFx(() -> {
            // The list is copied because closing a stage changes Window.getWindows. The shared
            // AppState.dialog is left open, and every other window is treated as a Stage.
            for (javafx.stage.Window window : new ArrayList<>(javafx.stage.Window.getWindows())) {
                if (window != AppState.dialog) {
                    ((Stage) window).close();
                }
            }
            return null;
        });
    }
}
