/*
 * Compares records of a source entity with records of a target entity, paired by their position in
 * the two id lists, and returns one CompareResult per pair that differs or record without a partner.
 */
package kd.tmc.fbp.common.compare.api;

import java.util.List;

import kd.tmc.fbp.common.compare.result.CompareResult;

public interface CompareApi {

    List<CompareResult> compare(List<Object> srcIdList, List<Object> tarIdList,
                                String srcEntityType, String tarEntityType, String orgProp);
}
