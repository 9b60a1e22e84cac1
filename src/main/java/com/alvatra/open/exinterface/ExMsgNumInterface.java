/*
 * Callback with one method, updateMsgNum, taking no arguments and returning nothing.
 */
package com.alvatra.open.exinterface;

public interface ExMsgNumInterface {
    public void updateMsgNum();
}
