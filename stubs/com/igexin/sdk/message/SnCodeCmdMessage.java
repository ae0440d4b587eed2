package com.igexin.sdk.message;

/** Stand-in for the GeTui push SDK: a command result with the request's serial number and a result code. */
public abstract class SnCodeCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    protected SnCodeCmdMessage(int action, String sn, String code) {
        super(action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
