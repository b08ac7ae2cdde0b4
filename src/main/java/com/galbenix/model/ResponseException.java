/*
 * Checked exception carrying a status code and a status message, both empty by default, which
 * toString prints as code=..., message=....
 */
package com.galbenix.model;

public class ResponseException extends Exception
{
    private String smpkStatusCode = "";
    private String smpkStatusMessage = "";

    /**
     * Nothing is passed to the Exception constructor, so getMessage returns null, and the code and
     * message must be read through the getters.
     */
    public ResponseException(String code, String message)
    {
        this.smpkStatusCode = code;
        this.smpkStatusMessage = message;
    }

    public String getSmpkStatusCode() {
        return smpkStatusCode;
    }

    public String getSmpkStatusMessage() {
        return smpkStatusMessage;
    }

    @Override
    public String toString() {
        return "ResponseException: code=" + smpkStatusCode + ", message=" + smpkStatusMessage;
    }
}
