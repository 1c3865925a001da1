/*
 * Looks up the enabled mock bank response that the current user configured for a business type,
 * and returns the stored response string, or null when there is none. For note-detail queries it
 * serves one row of the entry list per page instead. It also rewrites that row's nested data so
 * that only the final row signals the last page.
 */
package kd.tmc.fbp.service.ebservice.service.mock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 银企联Mock类
 */
public class BankMockService {


    /**
     * 获取mock数据
     * 1. 分页查询该逻辑仅在'查询电票详情'生效
     * @param type 业务类型
     * @param page 页码
     * @return mock返回串，无配置时为null
     */
    public static String getBankMockData(String type, int page) {
        QFilter nameQFilter = new QFilter("type", "=", type)
                .and("enable", "=", true)
                .and("creator", "=", RequestContext.get().getCurrUserId());
        //按类型、启用状态和当前用户加载mock配置
        DynamicObject mockData = TmcDataServiceHelper.loadSingle("cdm_bank_mock",
                "id,response_tag, entryentity, page_response_tag", new QFilter[]{nameQFilter});
        if (mockData != null) {
            if ("queryNoteDetail".equals(type)) {
                DynamicObjectCollection entryList = mockData.getDynamicObjectCollection("entryentity");
                int entrySize = entryList.size();
                // With no paging rows, the plain response_tag is returned just as for other types.
                if (entrySize == 0) {
                    return mockData.getString("response_tag");
                }
                // Pages are 1-based and clamped into the row range. With 3 rows, page 5 gives
                // index 2, while page 0 or -1 gives index 0. Out-of-range pages therefore repeat
                // the last or first row.
                int realIndex = Math.max(Math.min(entrySize - 1, page - 1), 0);
                String respStr = entryList.get(realIndex).getString("page_response_tag");
                //修改pageResp中返回
                JSONObject respObj = JSON.parseObject(respStr);
                String dataStr = respObj.getString("data");
                JSONObject body = JSON.parseObject(dataStr);
                // With 3 rows, page 3 gets keepFlag "1" and pages 1 and 2 get "0".
                boolean lastPage = (realIndex == entrySize - 1);
                body.getJSONObject("body").put("keepFlag", lastPage ? "1" : "0");
                respObj.put("data", JSON.toJSONString(body));
                return JSON.toJSONString(respObj);
            }
            return mockData.getString("response_tag");
        }
        return null;
    }

}
