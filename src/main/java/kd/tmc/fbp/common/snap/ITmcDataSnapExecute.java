/* Snapshot plugin of a report app: fetches the report form's data for a scheme and stores it under the batch number. */
package kd.tmc.fbp.common.snap;

import kd.bos.orm.query.QFilter;

public interface ITmcDataSnapExecute {
    void execute(String formid, String schemeid, QFilter[] filters, String batchno);
}
