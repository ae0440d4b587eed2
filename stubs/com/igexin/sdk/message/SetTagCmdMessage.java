package com.igexin.sdk.message;

/** Stand-in for the GeTui push SDK: the result of a set tag command (action 10009). */
public class SetTagCmdMessage extends SnCodeCmdMessage {
    public SetTagCmdMessage(String sn, String code) {
        super(10009, sn, code);
    }
}
