/*
 * Resolves a mock response for a request from its header business type. It passes along a page
 * number that only draft-bill query requests supply, so that paged mock data can be served.
 */
package kd.tmc.fbp.service.ebservice.service.mock;

import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.biz.draftbill.query.DraftBillQueryRequest;
import kd.tmc.fbp.webapi.ebentity.biz.draftbill.query.DraftBillQueryRequestBody;

public class MockDraft {
    /**
     * 根据请求类型获取Mock数据
     * @param request 银企联请求
     * @return mock返回串，无业务类型时为null
     */
    public String request(EBRequest request) {
        String bizType = request.getHeader().getBizType();
        // A null or empty business type returns null, which the request handler turns into a
        // RESPONSE_ISNULL error.
        if ((bizType != null) && !"".equals(bizType)) {
            //处理分页查询逻辑，需要针对每页数据，返回不同的列表，最后一页keepFlag为1
            int page = fetchPageInfo(request);
            return BankMockService.getBankMockData(bizType, page);
        }
        return null;
    }

    private int fetchPageInfo(EBRequest request) {

        if (request instanceof DraftBillQueryRequest) {
            DraftBillQueryRequest queryRequest = (DraftBillQueryRequest) request;
            DraftBillQueryRequestBody requestBody = queryRequest.getBody();
            String pageNum = requestBody.getPageNum();
            try {
                // A non-numeric or null page number yields -1, as does any other request type.
                // getBankMockData clamps -1 to the first row.
                return Integer.parseInt(pageNum);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

}
