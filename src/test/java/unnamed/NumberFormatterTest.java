package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** NumberFormatter.parseToTwoDecimals: a number rounded to two decimals, zero for text that holds none. */
class NumberFormatterTest {

    @Test
    void parsesToTwoDecimalsAndGivesZeroForNoNumber() {
        NumberFormatter formatter = new NumberFormatter();
        // The grouping comma is accepted, and the third decimal rounds up: 1,234.567 gives
        // 1234.57.
        assertEquals(1234.57, formatter.parseToTwoDecimals("1,234.567"));
        // null, empty, a lone sign and a lone point each give 0.0 instead of throwing.
        for (String text : new String[] {null, "", "-", "."}) {
            assertEquals(0.0, formatter.parseToTwoDecimals(text), String.valueOf(text));
        }
    }
}
