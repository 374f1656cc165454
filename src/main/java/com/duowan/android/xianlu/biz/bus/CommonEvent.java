/*
 * Generic event that carries an integer code for subscribers to switch on, a boolean, an extra int
 * flag and an untyped parameter map. EventNotifyUtil sets the code and, for way notices, a map
 * keyed "wayUuid".
 */
package com.duowan.android.xianlu.biz.bus;

import java.util.Map;

public class CommonEvent {
    private boolean isTrue;
    private int eventCode;
    private int flag;
    /**
     * Raw Map that stays null unless a sender sets it, so subscribers must check before reading.
     */
    private Map paraMap;

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public Map getParaMap() {
        return paraMap;
    }

    public void setParaMap(Map paraMap) {
        this.paraMap = paraMap;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
