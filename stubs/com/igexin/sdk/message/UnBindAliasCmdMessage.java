package com.igexin.sdk.message;

/** Stand-in for the GeTui push SDK: the result of a unbind alias command (action 10011). */
public class UnBindAliasCmdMessage extends SnCodeCmdMessage {
    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011, sn, code);
    }
}
