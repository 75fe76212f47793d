/*
 * Unchecked exception carrying a numeric error code and a message. The message is also passed to
 * the superclass, so getMessage returns the same text.
 */
package com.miralio.project.girlchat.errorhandle;

public class ServerException extends RuntimeException {
    public int errorCode;
    public String errorMessage;

    public ServerException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
