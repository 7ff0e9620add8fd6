package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TestSupport.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** QueryBuilder: the SQL of a named query for Derby, MySql or Oracle. */
class QueryBuilderTest {

    @Test
    void buildsTheNamedQueryForEachDatabase() throws Exception {
        init();
        marketRows();
        Map<String, String> params = Map.of("symbol", "NIFTY", "EXPIRY_DATE", day(1), "tableName", "TB_OPTIONSOILIVE",
                "valueDate", TODAY + " 09:30:00", "valueDate1", TODAY + " 09:45:59", "Call_OI", "SUM(CALL_OI)", "Put_OI", "SUM(PUT_OI)");
        String derby = QueryBuilder.buildQueryForDatabase("Derby", "PCGraphDate", params);
        assertEquals(List.of(TODAY + " 09:30:00.0|26060.0|" + day(1) + "|22100|44100", TODAY + " 09:45:00.0|26070.0|" + day(1) + "|24100|48100"),
                rows(derby));
        assertEquals(derby, QueryBuilder.buildQueryForDatabase("MySql", "PCGraphDate", params));
        String oracle = QueryBuilder.buildQueryForDatabase("Oracle", "PCGraphDate", params);
        assertTrue(oracle.contains("TRADE_DATE BETWEEN to_date('" + TODAY + " 09:30:00','YYYY-MM-DD HH24:MI:SS')"), oracle);
        assertTrue(oracle.contains("expiry_date=to_date('" + day(1) + "','YYYY-MM-DD')"), oracle);
        assertNull(QueryBuilder.buildQueryForDatabase("Derby", "noSuchQuery", params));
    }
}
