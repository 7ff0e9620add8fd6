/*
 * Builds named queries with QueryBuilder.buildQueryForDatabase and runs the Derby text against the
 * test database, binding the values QueryBuilder.parameters holds after the build. It checks that
 * the MySql text equals Derby's, that the Oracle text wraps dates in to_date, and that an unknown
 * name gives null. It also checks that each query binds only its own values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TestSupport.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** QueryBuilder: the SQL of a named query for Derby, MySql or Oracle, with the values as its parameters. */
class QueryBuilderTest {

    /**
     * parameters is static and refilled by each build, so it is read right after the build whose
     * text it belongs to.
     */
    static List<String> run(String database, String query, Map<String, String> params) throws Exception {
        return rows(QueryBuilder.buildQueryForDatabase(database, query, params), QueryBuilder.parameters.toArray(new String[0]));
    }

    @Test
    void buildsTheNamedQueryForEachDatabase() throws Exception {
        init();
        marketRows();
        Map<String, String> params = Map.of("symbol", "NIFTY", "EXPIRY_DATE", day(1), "tableName", "TB_OPTIONSOILIVE",
                "valueDate", TODAY + " 09:30:00", "valueDate1", TODAY + " 09:45:59", "Call_OI", "SUM(CALL_OI)", "Put_OI", "SUM(PUT_OI)");
        String derby = QueryBuilder.buildQueryForDatabase("Derby", "PCGraphDate", params);
        // The NIFTY rows between 09:30 and 09:45:59 give two times. At 09:30, call OI is
        // 11000+11100=22100 and put OI is 22000+22100=44100.
        assertEquals(List.of(TODAY + " 09:30:00.0|26060.0|" + day(1) + "|22100|44100", TODAY + " 09:45:00.0|26070.0|" + day(1) + "|24100|48100"),
                run("Derby", "PCGraphDate", params));
        assertEquals(derby, QueryBuilder.buildQueryForDatabase("MySql", "PCGraphDate", params));
        String oracle = QueryBuilder.buildQueryForDatabase("Oracle", "PCGraphDate", params);
        assertTrue(oracle.contains("TRADE_DATE BETWEEN to_date(?,'YYYY-MM-DD HH24:MI:SS')"), oracle);
        // After the last (Oracle) build, the bound values are symbol, from time, to time and
        // expiry in placeholder order. The table name and the two SUM expressions are not among
        // them.
        assertEquals(List.of("NIFTY", TODAY + " 09:30:00", TODAY + " 09:45:59", day(1)), QueryBuilder.parameters);
        assertNull(QueryBuilder.buildQueryForDatabase("Derby", "noSuchQuery", params));
    }

    @Test
    void eachQueryTakesOnlyItsOwnValues() throws Exception {
        init();
        marketRows();
        Map<String, String> params = new HashMap<>(Map.of("symbol", "NIFTY", "EXPIRY_DATE", day(1), "tableName", "TB_OPTIONSOILIVE",
                "valueDate", TODAY + " 09:30:00", "valueDate1", TODAY + " 10:00:59", "Call_OI", "SUM(CALL_OI)", "Put_OI", "SUM(PUT_OI)"));
        params.putAll(Map.of("strikePriceFrom", "26000", "strikePriceTo", "26000", "strikePricePutFrom", "26100", "strikePricePutTo", "26100"));
        // Calls come from strike 26000 only (11000, 12000, 13000) and puts from strike 26100 only
        // (22100, 24100, 26100).
        assertEquals(List.of(TODAY + " 09:30:00.0|26060.0|11000|22100", TODAY + " 09:45:00.0|26070.0|12000|24100",
                TODAY + " 10:00:00.0|26080.0|13000|26100"), run("Derby", "strikePriceDate", params));
        // With valueDate set to today's date, totalOI gives the 10:00 sums: 13000+13100=26100
        // calls and 26000+26100=52100 puts.
        params.put("valueDate", TODAY);
        assertEquals(List.of("26100|52100"), run("Derby", "totalOI", params));

        // Without a symbol, or with a symbol containing a single quote, the query still runs and
        // its sums over no rows are null. This shows the quote reaches the query as a value rather
        // than breaking its text.
        params.remove("symbol");
        assertEquals(List.of("null|null"), run("Derby", "totalOI", params));
        params.put("symbol", "O'NEIL");
        assertEquals(List.of("null|null"), run("Derby", "totalOI", params));
    }
}
