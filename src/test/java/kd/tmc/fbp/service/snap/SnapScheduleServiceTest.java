package kd.tmc.fbp.service.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.common.snap.ITmcDataSnapExecute;

import org.junit.Before;
import org.junit.Test;

public class SnapScheduleServiceTest {

    /**
     * Static because the service gets the plugin only as a class name, so the test holds no
     * instance to inspect; setUp clears it.
     */
    public static final List<Object> CALLS = new ArrayList<>();

    public static class Plugin implements ITmcDataSnapExecute, IDataSnapExecute {
        @Override
        public void execute(String formid, String schemeid, QFilter[] filters, String batchno) {
            // Records the four arguments plus the two thread-cache values seen during the call, in
            // the order the first test's expected list checks them.
            CALLS.addAll(Arrays.asList(formid, schemeid, filters, batchno, ThreadCache.get("isSnapExcute"), ThreadCache.get("bathno")));
            // The first test expects the service to copy this text into the log's desc ("done
            // rpt_a").
            ThreadCache.put("tdalogdesc", "done " + formid);
        }

        @Override
        public DataSet data(Map<String, Object> params, QFilter[] filters, Object[] args) {
            // Two rows, so one data-service run is expected to save two snapshots.
            return new ListDataSet(new String[] {"acct", "amt"}, Arrays.asList(new Object[] {"a1", 5}, new Object[] {"a2", 7}));
        }
    }

    private final SnapScheduleService service = new SnapScheduleService();
    private QFilter[] orgFilter;

    @Before
    public void setUp() {
        StubStore.reset();
        CALLS.clear();
        RequestContext.set(new RequestContext());
        DynamicObject org = new DynamicObject("bos_org");
        org.set("id", 100L);
        // The filter value is an org record with id 100; the tests expect that id as orgid on logs
        // and as org on snapshots.
        orgFilter = new QFilter[] {new QFilter("org", "=", org)};
    }

    /**
     * Uses the same class name for the query plugin and the run plugin; a null form leaves no
     * reportform reference at all.
     */
    private DynamicObject setting(long id, String plugin, String form) {
        DynamicObject set = new DynamicObject("fcs_snapschedule");
        set.set("id", id);
        set.set("queryplugin", plugin);
        set.set("plugin", plugin);
        set.set("queryitem", "scheme" + id);
        if (form != null) {
            DynamicObject reportForm = new DynamicObject("bos_formmeta");
            reportForm.set("number", form);
            set.set("reportform", reportForm);
        }
        return set;
    }

    @Test
    public void scheduleRunsPluginsAndLogsEachSetting() {
        String plugin = Plugin.class.getName();
        // Setting 2 names a class that does not exist and setting 3 has no report form; only
        // setting 1 reaches CALLS, yet all three get a log.
        service.schedule(Arrays.asList(setting(1L, plugin, "rpt_a"), setting(2L, "no.such.Plugin", "rpt_b"),
            setting(3L, plugin, null)), orgFilter, "B1");
        // The form comes from the reportform number and the scheme from queryitem. The same filter
        // array is passed on. The thread cache holds the string "true" under isSnapExcute and the
        // batch under bathno.
        assertEquals(Arrays.asList("rpt_a", "scheme1", orgFilter, "B1", "true", "B1"), CALLS);
        List<DynamicObject> logs = StubStore.all("fbp_tdalog");
        assertEquals(3, logs.size());
        assertEquals("done rpt_a", logs.get(0).getString("desc"));
        assertEquals(100L, logs.get(0).getLong("orgid"));
        assertEquals(1L, logs.get(0).getLong("scheduleid"));
        assertNull(logs.get(0).get("exception"));
        // A failed class load is logged as exception text rather than thrown, and no desc is
        // written for it.
        assertTrue(logs.get(1).getString("exception").contains("ClassNotFoundException"));
        assertNull(logs.get(1).get("desc"));
        // Setting 3 is logged with no exception, though its plugin added nothing to CALLS.
        assertEquals(3L, logs.get(2).getLong("scheduleid"));
        assertNull(logs.get(2).get("exception"));
    }

    @Test
    public void dataServiceSavesRowsWithOrgAndBatchOrLogsMissingOrg() {
        List<DynamicObject> sets = Arrays.asList(setting(7L, Plugin.class.getName(), null));
        service.scheduleDataService(sets, orgFilter, "B2");
        List<DynamicObject> snaps = StubStore.all("fbp_dataservicesnap");
        assertEquals(2, snaps.size());
        for (DynamicObject snap : snaps) {
            assertEquals(100L, snap.getLong("org"));
            assertEquals("B2", snap.getString("batchno"));
            assertEquals(7L, snap.getLong("schedule"));
        }
        // Each row is stored as text in data, and the second snapshot holds the second row, a2.
        assertTrue(snaps.get(1).getString("data").contains("a2"));
        // An orgview filter replaces the org filter. The expected outcome is a logged
        // NoSuchElementException carrying orgviewid 5, with no new snapshots.
        service.scheduleDataService(sets, new QFilter[] {new QFilter("orgview", "=", 5L)}, "B3");
        List<DynamicObject> logs = StubStore.all("fbp_tdalog");
        // The first log comes from the B2 run, which succeeded.
        assertNull(logs.get(0).get("exception"));
        assertTrue(logs.get(1).getString("exception").contains("NoSuchElementException"));
        assertEquals(5L, logs.get(1).getLong("orgviewid"));
        // Still two, so the failed B3 run saved nothing.
        assertEquals(2, StubStore.all("fbp_dataservicesnap").size());
    }
}
