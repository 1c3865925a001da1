/*
 * Body of a paged draft-bill (note detail) query: the page asked for, as text.
 */
package kd.tmc.fbp.webapi.ebentity.biz.draftbill.query;

import kd.tmc.fbp.webapi.ebentity.EBBody;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DraftBillQueryRequestBody extends EBBody {

    private String pageNum;
}
