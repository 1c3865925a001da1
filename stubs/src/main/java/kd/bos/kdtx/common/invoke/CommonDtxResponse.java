/* Stand-in for the hosting platform's distributed transactions: the outcome of a service run. */
package kd.bos.kdtx.common.invoke;

public class CommonDtxResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
