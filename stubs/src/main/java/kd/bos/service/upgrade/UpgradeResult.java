/* Stand-in for the hosting platform: the outcome of an upgrade hook; a success until told otherwise. */
package kd.bos.service.upgrade;

public class UpgradeResult {

    private boolean success = true;
    private String errorInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
