/*
 * Holds the outcome of one HTTP call, namely the body text, a flag and any caught exception, as
 * filled in by HttpClient.postForm.
 */
package app.cloud.net;

public class ApiResponse {

    /**
     * postForm sets this to true only in its exception handlers. It stays false after a completed
     * exchange, whatever the status code.
     */
    public boolean success;

    public String body;

    public Exception exception;

    public Exception getException() {
        return exception;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
