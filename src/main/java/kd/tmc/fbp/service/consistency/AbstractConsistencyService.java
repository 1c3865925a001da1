/*
 * Base of the services that run a consistency scene. MsProcessUtils creates the subclass named by
 * the scene and calls doExecute with the request parameters; lastReturn is the outcome of an
 * earlier step (null for a first run) and response carries the outcome back.
 */
package kd.tmc.fbp.service.consistency;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;

public abstract class AbstractConsistencyService {

    public abstract void doExecute(CommonParam commonParam, Object lastReturn, CommonDtxResponse response);
}
