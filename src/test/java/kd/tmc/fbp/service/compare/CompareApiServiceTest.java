/*
 * Exercises CompareApiService.compare, which loads source and target records by id, pairs them
 * within the same org value (read through the given field path) and returns one CompareResult per
 * pair whose fields differ and one per record left without a partner. Records are saved into
 * StubStore, so each test builds its own data after setUp empties the store. The expectations show
 * pairs with differences listed before partnerless records, numbers and references compared by
 * value rather than by identity, null id lists giving an empty list, and a failing comparison
 * surfacing as an exception instead of an empty result.
 */
package kd.tmc.fbp.service.compare;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.common.compare.result.CompareResult;

public class CompareApiServiceTest {

    @Before
    public void setUp() {
        // Emptying the store first keeps records and ids saved by an earlier test out of the
        // comparison.
        StubStore.reset();
        RequestContext.set(new RequestContext());
    }

    /**
     * Takes alternating field name and value arguments, so kv needs an even length; an odd length
     * fails at kv[i + 1]. The id is read after saving because the save assigns it.
     */
    private Object rec(String entity, Object... kv) {
        DynamicObject o = new DynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o}); // stamps its own createtime
        return o.get("id");
    }

    private static List<Object> ids(Object... ids) {
        return Arrays.asList(ids);
    }

    @Test
    public void reportsDifferingFieldsAndRecordsWithoutPartner() {
        Object s1 = rec("src", "org", 100L, "name", "a", "srconly", "x");
        Object s2 = rec("src", "org", 100L, "name", "b");
        Object s3 = rec("src", "org", 200L, "name", "c");
        Object t1 = rec("tar", "org", 100L, "name", "z");
        Object t2 = rec("tar", "org", 100L, "name", "b");

        // s2 and t2 agree on org 100 and name b, so they give no result; s1 is left to pair with
        // t1, and s3 has no target with org 200.
        List<CompareResult> results = CompareApiService.compare(ids(s1, s2, s3), ids(t1, t2), "src", "tar", "org");
        assertEquals(2, results.size());
        CompareResult diff = results.get(0);
        // Only name is listed for the s1/t1 pair, so srconly, which only the source carries, is
        // not counted as a difference.
        assertEquals(Arrays.asList(100L, s1, t1, Collections.singletonList("name")),
                Arrays.asList(diff.getOrg(), diff.getSrcId(), diff.getTarId(), diff.getDiffFields()));
        CompareResult alone = results.get(1);
        assertEquals(Arrays.asList(200L, s3, null), Arrays.asList(alone.getOrg(), alone.getSrcId(), alone.getTarId()));
    }

    @Test
    public void comparesReferencesNumbersAndEntriesByValue() {
        DynamicObject org = new DynamicObject("bos_org");
        org.set("id", 5L);
        DynamicObject sameOrg = new DynamicObject("bos_org");
        sameOrg.set("id", 5L);
        // The two org objects are distinct but share id 5, and 1.0 and 1.00 differ only in scale,
        // so src and tar are expected to compare equal.
        DynamicObject src = record("src", org, new BigDecimal("1.0"), 1);
        DynamicObject tar = record("tar", sameOrg, new BigDecimal("1.00"), 1);
        DynamicObject tar2 = record("tar", sameOrg, BigDecimal.ONE, 2);

        // The path org.id reads the id of the referenced org, so org 5 is the grouping value.
        assertTrue(CompareApiService.compare(ids(src.get("id")), ids(tar.get("id")), "src", "tar", "org.id").isEmpty());
        // Entry rows differ in count; a target whose source id is not stored has no partner.
        List<CompareResult> results = CompareApiService.compare(ids(src.get("id"), 404L),
                ids(tar2.get("id"), tar.get("id")), "src", "tar", "org.id");
        assertEquals(2, results.size());
        assertEquals(Collections.singletonList("entry"), results.get(0).getDiffFields());
        CompareResult alone = results.get(1);
        assertEquals(Arrays.asList(5L, null, tar.get("id")), Arrays.asList(alone.getOrg(), alone.getSrcId(), alone.getTarId()));
        // Null id lists are expected to give an empty result rather than an exception.
        assertTrue(CompareApiService.compare(null, null, "src", "tar", "org.id").isEmpty());
    }

    @Test
    public void aComparisonThatFailsIsNotReportedAsNoDifferences() {
        Object src = rec("src", "amount", 10);
        Object tar = rec("tar", "amount", 12);
        // A null org field path is expected to raise NullPointerException, so a comparison that
        // cannot run never looks like one that found nothing.
        assertThrows(NullPointerException.class, () -> CompareApiService.compare(ids(src), ids(tar), "src", "tar", null));
    }

    /**
     * Adds rows entry lines, each with qty 2, so two records can differ only in their entry count;
     * the saved object itself is returned so callers can read its id.
     */
    private DynamicObject record(String entity, DynamicObject org, BigDecimal amount, int rows) {
        DynamicObject o = new DynamicObject(entity);
        o.set("org", org);
        o.set("amount", amount);
        for (int i = 0; i < rows; i++) {
            o.getDynamicObjectCollection("entry").addNew().set("qty", 2);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }
}
