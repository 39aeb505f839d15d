/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served): only the members the app
 * calls. It really downloads: an HTTP GET on a background thread, written to dirPath/fileName, with
 * progress, completion and error callbacks on the main thread.
 */
package com.downloader;

public class Error {
    private boolean isServerError;
    private boolean isConnectionError;
    private String serverErrorMessage;
    private int responseCode;
    private Throwable connectionException;

    public boolean isServerError() { return isServerError; }
    public void setServerError(boolean serverError) { isServerError = serverError; }
    public boolean isConnectionError() { return isConnectionError; }
    public void setConnectionError(boolean connectionError) { isConnectionError = connectionError; }
    public String getServerErrorMessage() { return serverErrorMessage; }
    public void setServerErrorMessage(String message) { serverErrorMessage = message; }
    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public Throwable getConnectionException() { return connectionException; }
    public void setConnectionException(Throwable e) { connectionException = e; }

    @Override
    public String toString() {
        return "Error{server=" + isServerError + ", connection=" + isConnectionError + ", code=" + responseCode
                + ", message=" + serverErrorMessage + ", exception=" + connectionException + "}";
    }
}
