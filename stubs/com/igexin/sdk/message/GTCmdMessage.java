package com.igexin.sdk.message;

/** Stand-in for the GeTui push SDK: the result of a command, told apart by its action code. */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
