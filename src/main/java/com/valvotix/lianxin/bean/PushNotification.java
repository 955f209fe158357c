/*
 * Data holder for a push payload: an Aps object, receiver and sender ids, and a free-form infos
 * map, all set through setters.
 */
package com.valvotix.lianxin.bean;

import java.util.Map;

public class PushNotification {
    private Aps aps;
    private int received_id;
    private int send_id;

    /**
     * The map is kept and returned by reference, not copied, so later changes to it show through
     * this object.
     */
    private Map<String, Object> infos;

    public Aps getAps() {
        return aps;
    }

    public void setAps(Aps aps) {
        this.aps = aps;
    }

    public int getReceived_id() {
        return received_id;
    }

    public void setReceived_id(int received_id) {
        this.received_id = received_id;
    }

    public int getSend_id() {
        return send_id;
    }

    public void setSend_id(int send_id) {
        this.send_id = send_id;
    }

    public Map<String, Object> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, Object> infos) {
        this.infos = infos;
    }


}
