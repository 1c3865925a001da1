/* Stand-in for the hosting platform: named option values passed to an operation. */
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** Null when absent. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    /** A copy of all values (read by the operation stand-in's log). */
    public Map<String, String> getVariables() {
        return new LinkedHashMap<>(variables);
    }
}
