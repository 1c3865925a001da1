/* Stand-in for the hosting platform's distributed transactions: told the outcome once a service has run. */
package kd.bos.kdtx.sdk.api;

import java.io.Serializable;

public interface DTXCallback extends Serializable {

    void onFinished(boolean success, String message);
}
