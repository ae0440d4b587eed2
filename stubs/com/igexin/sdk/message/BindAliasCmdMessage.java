package com.igexin.sdk.message;

/** Stand-in for the GeTui push SDK: the result of a bind alias command (action 10010). */
public class BindAliasCmdMessage extends SnCodeCmdMessage {
    public BindAliasCmdMessage(String sn, String code) {
        super(10010, sn, code);
    }
}
