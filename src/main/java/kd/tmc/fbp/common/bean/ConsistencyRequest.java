/*
 * One run of a consistency scene: the business ids it concerns, whether it runs on another thread,
 * the callback told of its outcome and the parameters handed to the scene's service. The setters
 * return this so a request can be built in one chain.
 */
package kd.tmc.fbp.common.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kdtx.sdk.api.DTXCallback;
import kd.tmc.fbp.common.enums.ConsistencySceneEnum;
import lombok.Getter;

@Getter
public class ConsistencyRequest {

    private final ConsistencySceneEnum scene;

    private final List<Object> businessIds;

    private boolean async;

    private DTXCallback callback;

    private final Map<String, Object> params = new LinkedHashMap<>();

    private ConsistencyRequest(ConsistencySceneEnum scene, List<Object> businessIds) {
        this.scene = scene;
        this.businessIds = businessIds;
    }

    public static ConsistencyRequest newInstance(ConsistencySceneEnum scene, List<Object> businessIds) {
        return new ConsistencyRequest(scene, businessIds);
    }

    public ConsistencyRequest setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public ConsistencyRequest setCallback(DTXCallback callback) {
        this.callback = callback;
        return this;
    }

    public ConsistencyRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }
}
