/*
 * Holds a red packet as the app server returns it. It is Serializable so JsonResultCallback can
 * put it in a result Intent, and it has only getters, so Gson fills its fields.
 */
package com.ll.chuangxinuu.bean.redpacket;

import java.io.Serializable;

/**
 * A red packet as the app server sends it back.
 */
public class RedPacket implements Serializable {
    private String id;
    private int type;
    private String moneyStr;
    private int count;
    private String greetings;
    private String roomJid;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMoneyStr() {
        return moneyStr;
    }

    public int getCount() {
        return count;
    }

    public String getGreetings() {
        return greetings;
    }

    public String getRoomJid() {
        return roomJid;
    }
}
