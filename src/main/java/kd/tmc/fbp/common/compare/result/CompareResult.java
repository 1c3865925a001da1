/*
 * One difference found by CompareApi: the org of the record (the orgProp value), the source and
 * target ids (null on the side without a record) and the names of the fields whose values differ
 * (empty when a record has no partner).
 */
package kd.tmc.fbp.common.compare.result;

import java.util.List;

import lombok.Getter;

@Getter
public class CompareResult {

    private final Object org;

    private final Object srcId;

    private final Object tarId;

    private final List<String> diffFields;

    public CompareResult(Object org, Object srcId, Object tarId, List<String> diffFields) {
        this.org = org;
        this.srcId = srcId;
        this.tarId = tarId;
        this.diffFields = diffFields;
    }
}
