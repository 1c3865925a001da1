/* Stand-in for the hosting platform's distributed transactions: the parameters of a service run. */
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
