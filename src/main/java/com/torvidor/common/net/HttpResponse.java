package com.torvidor.common.net;

/**
 * The outcome of one request: the HTTP status, the body in the slot its status picks, or the
 * exception that stopped it.
 */
public class HttpResponse {

    private int status;
    private String successBody;
    private String failureBody;
    private Exception exception;

    /**
     * True for a 2xx status.
     */
    public boolean isSuccess() {
        return status >= 200 && status <= 299;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSuccessBody() {
        return successBody;
    }

    public void setSuccessBody(String successBody) {
        this.successBody = successBody;
    }

    public String getFailureBody() {
        return failureBody;
    }

    public void setFailureBody(String failureBody) {
        this.failureBody = failureBody;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
