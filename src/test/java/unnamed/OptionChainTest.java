/*
 * Fills the quotes CSV that the local option-chain server reads and sets the file's modification
 * time. It checks that fetchAllOptionChains stores, in both the live and the history table, only
 * the strike of the active expiry that carries data, stamped from that time. It also checks that
 * loading the symbols leaves Derby's transaction count unchanged. The finally block resets the
 * file to its header so later tests see no quotes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.TestSupport.*;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The live option chain: fetched from the option-chain stand-in, parsed and stored. */
class OptionChainTest {

    @Test
    void fetchStoresEachStrikeOfThePageAtItsTime() throws Exception {
        init();
        sql("DELETE FROM TB_OPTIONSOILIVE", "DELETE FROM TB_OPTIONSOILIVE_HIST", "DELETE FROM TB_EXPIRY_DATES",
            "INSERT INTO TB_EXPIRY_DATES VALUES ('" + day(1) + "', 'Y'), ('" + day(8) + "', 'N')");
        try {
            // Three rows: a full one for the active expiry, an empty one for the same expiry at
            // strike 26100, and one for the inactive expiry on day 8. Only the first is expected
            // to be stored.
            writeQuotes("NIFTY," + day(1) + ",26000,26050.5,120000,1500,3000,12.5,80.25,-4.5,3.25,60.75,14.5,2500,-700,98000",
                        "NIFTY," + day(1) + ",26100,26050.5,,,,,,,,,,,,",
                        "NIFTY," + day(8) + ",26000,26050.5,1,1,1,1,1,1,1,1,1,1,1,1");
            // 05:41 UTC is 11:11 in Kolkata (UTC+5:30), the time the stored row carries.
            Files.setLastModifiedTime(quotes, FileTime.from(Instant.parse(TODAY + "T05:41:00Z")));
            // Comparing Derby's transaction table before and after loadSymbols shows that the call
            // leaves no transaction behind.
            int transactions = rows("SELECT * FROM SYSCS_DIAG.TRANSACTION_TABLE").size();
            OptionChartController.optionRecords = OptionDataQueries.loadSymbols();
            assertEquals(transactions, rows("SELECT * FROM SYSCS_DIAG.TRANSACTION_TABLE").size());
            MarketHours.fetchAllOptionChains();
            // The stored row shows the CSV-to-column mapping: call_net_chg -4.5 goes to
            // CALL_CHG_LTP, call_ltp 80.25 to CALL_LTP, put_oi 98000 to PUT_OI and put_chg_oi -700
            // to PUT_CHG_OI.
            List<String> stored = List.of(TODAY + " 11:11:00.0|NIFTY|26050.5|26000.0|120000|1500|3000|12.5|-4.5|80.25|98000|-700|14.5|2500|60.75|3.25|" + day(1));
            assertEquals(stored, rows("SELECT " + CloudDatabaseTest.COLUMNS + " FROM TB_OPTIONSOILIVE"));
            assertEquals(stored, rows("SELECT " + CloudDatabaseTest.COLUMNS + " FROM TB_OPTIONSOILIVE_HIST"));
        } finally {
            writeQuotes();
        }
    }
}
