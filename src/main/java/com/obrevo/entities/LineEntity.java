/*
 * Serializable pair of a line IP and a type string; both getters return null when unset, and the
 * IP format is not checked.
 */
package com.obrevo.entities;

import java.io.Serializable;

public class LineEntity implements Serializable {

    private String lineIp;
    private String type;

    public String getLineIp() {
        return lineIp;
    }

    public void setLineIp(String lineIp) {
        this.lineIp = lineIp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
