/*
 * Carries the ids, entity names, callback and flags of a receipt or payment deletion through the
 * consistency service. Most setters return this so calls can be chained, and the getters come from
 * Lombok. ConsistencyHelper stores it as a request parameter and RecPayBillDeleteService reads it
 * back, filling in the transaction handling and detail ids as it finds them.
 */
package kd.tmc.fbp.service.consistency.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.kdtx.sdk.api.DTXCallback;
import kd.tmc.fbp.common.util.EmptyUtil;
import lombok.Getter;

@Getter
public class RecPayConsistencyCtx implements Serializable {

    private List<Object> businessIds = new ArrayList<>();

    private List<Object> transDetailIds = new ArrayList<>();

    private List<Object> transHandleIds = new ArrayList<>();

    private String recPayName;

    private String transHandleName;

    private String bizEntityName;

    private DTXCallback callback;

    /**
     * Defaults to true, so requests run asynchronously unless setAsync(false) is called.
     */
    private Boolean async = true;

    private String businessType;

    public static RecPayConsistencyCtx newInstance() {
        return new RecPayConsistencyCtx();
    }

    public RecPayConsistencyCtx setBusinessIds(List<Object> businessIds) {
        this.businessIds = businessIds;
        return this;
    }

    public RecPayConsistencyCtx setTransDetailIds(List<Object> transDetailIds) {
        this.transDetailIds = transDetailIds;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained.
     */
    public void setTransHandleIds(List<Object> transHandleIds) {
        this.transHandleIds = transHandleIds;
    }

    public RecPayConsistencyCtx setRecPayName(String recPayName) {
        this.recPayName = recPayName;
        return this;
    }

    public RecPayConsistencyCtx setTransHandleName(String transHandleName) {
        this.transHandleName = transHandleName;
        return this;
    }

    /**
     * Picks the detail entity from the handling entity: exactly "ifm_transhandlebill" gives
     * "bei_intelpay", and any other value, including null, gives "bei_intelrec".
     */
    public String getTransDetailName() {
        return EmptyUtil.equals(transHandleName, "ifm_transhandlebill") ? "bei_intelpay" : "bei_intelrec";
    }

    /**
     * Only the recPayName "cas_paybill" yields "cancelpay". Every other bill name yields
     * "cancelrec", which RecPayBillDeleteService runs on bills that are already paid.
     */
    public String getCancelOperate() {
        return EmptyUtil.equals(recPayName, "cas_paybill") ? "cancelpay" : "cancelrec";
    }

    public RecPayConsistencyCtx setBizEntityName(String bizEntityName) {
        this.bizEntityName = bizEntityName;
        return this;
    }

    public RecPayConsistencyCtx setCallback(DTXCallback callback) {
        this.callback = callback;
        return this;
    }

    public void setAsync(Boolean async) {
        this.async = async;
    }

    public RecPayConsistencyCtx setBusinessType(String businessType) {
        this.businessType = businessType;
        return this;
    }
}
