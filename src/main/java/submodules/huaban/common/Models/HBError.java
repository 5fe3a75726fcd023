package submodules.huaban.common.Models;

/**
 * Error body of the API; a response counts as an error when any of these is set.
 */
public class HBError {
    private int err;
    private String error;
    private String errorDescription;
    private String msg;

    public int getErr() {
        return err;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getMsg() {
        return msg;
    }
}
