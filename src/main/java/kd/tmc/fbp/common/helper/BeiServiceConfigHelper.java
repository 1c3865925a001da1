/*
 * Reads the bank-enterprise service configuration in use: the "bei_serviceconfig" record enabled
 * by isenable2, as the request handlers select it.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BeiServiceConfigHelper {

    /** The enabled configuration, with its "timeout" in minutes, or null when none is enabled. */
    public static DynamicObject getServiceConfig() {
        QFilter filter = new QFilter("isenable2", "=", Boolean.TRUE);
        return TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig", "id, timeout", new QFilter[]{filter});
    }
}
