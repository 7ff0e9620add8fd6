/*
 * Seeds TB_EXPIRY_DATES with eleven weekly dates starting one week before today, with only the
 * past one active. It then builds the controller on the FX thread. It checks that today's and next
 * week's expiries, plus the last listed one in today's month, come back from loadExpiryDates in
 * date order and are the only active rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.TestSupport.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** OptionChartController.loadExpiryDates / updateExpiryDates on weekly expiries around today. */
class ExpiryUpkeepTest {

    @Test
    void aPassedExpiryReactivatesTheNextTwoAndTheMonthsLast() throws Exception {
        init();
        LocalDate today = LocalDate.parse(TODAY);
        List<String> inserts = new ArrayList<>(List.of("DELETE FROM TB_EXPIRY_DATES"));
        LocalDate monthEnd = today;
        // Week -1 is stored active ('Y') and weeks 0 to 9 inactive. monthEnd ends as the latest of
        // weeks 0 to 9 that is still in today's month. For example, if today is the 20th of a
        // 30-day month, weeks 0 and 1 (the 20th and 27th) qualify, so monthEnd is the 27th.
        for (int week = -1; week < 10; week++) {
            LocalDate expiry = today.plusWeeks(week);
            inserts.add("INSERT INTO TB_EXPIRY_DATES VALUES ('" + expiry + "', '" + (week < 0 ? "Y" : "N") + "')");
            if (week >= 0 && expiry.getMonth() == today.getMonth()) {
                monthEnd = expiry;
            }
        }
        // The TreeSet drops duplicates when monthEnd is today or day(7), and ISO date strings sort
        // chronologically, matching ORDER BY EXP_DATE.
        TreeSet<String> upcoming = new TreeSet<>(List.of(TODAY, day(7), monthEnd.toString()));
        sql(inserts.toArray(new String[0]));

        OptionChartController controller = onFx(OptionChartController::new);
        assertEquals(new ArrayList<>(upcoming), controller.loadExpiryDates());
        assertEquals(new ArrayList<>(upcoming), rows("SELECT EXP_DATE FROM TB_EXPIRY_DATES WHERE IS_ACTIVE = 'Y' ORDER BY EXP_DATE"));
    }
}
