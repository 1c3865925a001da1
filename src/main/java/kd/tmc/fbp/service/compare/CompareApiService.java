/*
 * Compares records of a source entity type against a target entity type by handing the id lists to
 * a new CompareApiImpl on each call, and logs the start and end of the run.
 */
package kd.tmc.fbp.service.compare;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.compare.api.CompareApi;
import kd.tmc.fbp.common.compare.api.impl.CompareApiImpl;
import kd.tmc.fbp.common.compare.result.CompareResult;

public class CompareApiService {
    private static final Log logger = LogFactory.getLog(CompareApiService.class);

    public static List<CompareResult> compare(List<Object> srcIdList, List<Object> tarIdList,
                                              String srcEntityType, String tarEntityType, String orgProp) {
        logger.info("CompareApiService start --- {} -> {}", srcEntityType, tarEntityType);
        CompareApi compareApi = new CompareApiImpl();
        // If the comparison throws, the error is logged and passed on to the caller.
        List<CompareResult> resultList;
        try {
            resultList = compareApi.compare(srcIdList, tarIdList, srcEntityType, tarEntityType, orgProp);
        } catch (Exception e) {
            logger.error("CompareApiService error ", e);
            throw e;
        }
        logger.info("CompareApiService end --- ");
        return resultList;
    }
}
