/*
 * Draft-bill query request; its body is a DraftBillQueryRequestBody carrying the page number.
 */
package kd.tmc.fbp.webapi.ebentity.biz.draftbill.query;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

public class DraftBillQueryRequest extends EBRequest {

    @Override
    public DraftBillQueryRequestBody getBody() {
        return (DraftBillQueryRequestBody) super.getBody();
    }
}
