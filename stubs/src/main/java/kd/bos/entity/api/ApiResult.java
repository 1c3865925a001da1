/* Stand-in for the hosting platform: the result of an API call, a fastjson bean. */
package kd.bos.entity.api;

public class ApiResult {

    private String message;
    private Object data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
