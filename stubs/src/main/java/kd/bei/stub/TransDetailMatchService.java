/* Stand-in for the BEI app's TransDetailMatchService: cancelMatch only records the transaction detail
 * ids it was asked to release. The host registers an instance with DispatchServiceHelper under app
 * "bei", service "TransDetailMatchService", and reads the recorded ids back. */
package kd.bei.stub;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public class TransDetailMatchService {

    private final List<Object> releasedDetailIds = new ArrayList<>();

    public void cancelMatch(RecPayConsistencyCtx context) {
        releasedDetailIds.addAll(context.getTransDetailIds());
    }

    public List<Object> getReleasedDetailIds() {
        return releasedDetailIds;
    }
}
