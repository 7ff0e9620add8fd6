/*
 * Checks the two paths that reach the cloud MariaDB/MySQL database through MySqlConnector: copying
 * today's cloud rows into the local Derby tables, and writing a login-audit row. setUp runs the
 * shared init and requires a successful login, which is what fills LoginService's database
 * settings (see LoginServiceTest). clear runs before and after each test. It resets the cloud
 * fixture and empties both local tables, so every test starts from the same three cloud rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TestSupport.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The cloud load and the login audit, on the MariaDB that the sign-in stand-in's settings name. */
class CloudDatabaseTest {

    /**
     * Column order shared by the cloud inserts and the local selects, so a copied row renders
     * identically on both sides; OptionChainTest reuses it for its stored-row check.
     */
    static final String COLUMNS = "TRADE_DATE, SYMBOL, CURRENT_PRICE, STRIKE_PRICE, CALL_OI, CALL_CHG_OI, CALL_VOLUME, CALL_IV,"
            + " CALL_CHG_LTP, CALL_LTP, PUT_OI, PUT_CHG_OI, PUT_IV, PUT_VOLUME, PUT_LTP, PUT_CHG_LTP, EXPIRY_DATE";

    @BeforeAll
    static void setUp() throws Exception {
        init();
        assertTrue(LoginService.login("trader", "trader123"));
    }

    /**
     * Runs one statement on a fresh cloud connection. For a query it keeps only the first two
     * columns of each row, joined by "|". For DELETE, INSERT or UPDATE, execute returns false and
     * the list stays empty.
     */
    static List<String> cloud(String statement) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection con = MySqlConnector.getConnection(); Statement st = con.createStatement()) {
            if (st.execute(statement)) {
                ResultSet rs = st.getResultSet();
                while (rs.next()) {
                    rows.add(rs.getString(1) + "|" + rs.getString(2));
                }
            }
        }
        return rows;
    }

    @BeforeEach
    @AfterEach
    void clear() throws Exception {
        // Only rows from yesterday onward are removed, which covers every row the fixture inserts.
        cloud("DELETE FROM tb_optionsoilive WHERE TRADE_DATE >= '" + day(-1) + "'");
        sql("DELETE FROM TB_OPTIONSOILIVE", "DELETE FROM TB_OPTIONSOILIVE_HIST");
        // Three NIFTY rows at strike 26000 expiring tomorrow: today at 10:00, today at 08:30 and
        // yesterday at 10:00.
        cloud("INSERT INTO tb_optionsoilive (" + COLUMNS + ") VALUES"
                + " ('" + TODAY + " 10:00:00', 'NIFTY', 26050.5, 26000, 1, 2, 3, 4.5, 5.5, 6.5, 7, 8, 9.5, 10, 11.5, 12.5, '" + day(1) + "'),"
                + " ('" + TODAY + " 08:30:00', 'NIFTY', 26040.5, 26000, 1, 2, 3, 4.5, 5.5, 6.5, 7, 8, 9.5, 10, 11.5, 12.5, '" + day(1) + "'),"
                + " ('" + day(-1) + " 10:00:00', 'NIFTY', 26030.5, 26000, 1, 2, 3, 4.5, 5.5, 6.5, 7, 8, 9.5, 10, 11.5, 12.5, '" + day(1) + "')");
    }

    @Test
    void todaysCloudRowsAreCopiedIntoBothLocalTablesOnlyWhenTheyHaveNone() throws Exception {
        MarketHours.loadCloudDataIfMissing();
        // Only today's 10:00 row is expected locally; the 08:30 row and yesterday's row are not
        // copied. Derby's getString adds ".0" to the timestamp and prints the integer columns
        // without decimals.
        List<String> copied = List.of(TODAY + " 10:00:00.0|NIFTY|26050.5|26000.0|1|2|3|4.5|5.5|6.5|7|8|9.5|10|11.5|12.5|" + day(1));
        assertEquals(copied, rows("SELECT " + COLUMNS + " FROM TB_OPTIONSOILIVE"));
        assertEquals(copied, rows("SELECT " + COLUMNS + " FROM TB_OPTIONSOILIVE_HIST"));

        // Moving the cloud row to 10:05 and loading again must leave the local rows as they were,
        // which shows the load is skipped once local rows exist.
        cloud("UPDATE tb_optionsoilive SET TRADE_DATE = '" + TODAY + " 10:05:00' WHERE TRADE_DATE = '" + TODAY + " 10:00:00'");
        MarketHours.loadCloudDataIfMissing();
        assertEquals(copied, rows("SELECT " + COLUMNS + " FROM TB_OPTIONSOILIVE"));
    }

    @Test
    void loginAuditAddsARowForTheStoredUser() throws Exception {
        // The nanoTime suffix gives a user name no earlier run has written, since clear never
        // deletes from login_audits.
        String user = "auditor" + System.nanoTime();
        signIn(user, "secret");
        OptionChartController.logLoginAudit();
        // The audit's ip column is expected to hold the value LoginService.getMacAddress returns.
        assertEquals(List.of(user + "|" + LoginService.getMacAddress()),
                cloud("SELECT username, ip FROM login_audits WHERE username = '" + user + "'"));
    }
}
