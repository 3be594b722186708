/*
 * Serializable record of one server line: its id, address, port and node id. Unset strings read as
 * null and an unset port as 0. No range check keeps line_port within 0–65535; the setter stores
 * any int it is given.
 */
package com.obrevo.entities;

import java.io.Serializable;

public class ServerLineBaseEntity implements Serializable {

    private String line_id;
    private String line_addr;
    private int line_port;
    private String node_id;

    public String getLine_id() {
        return line_id;
    }

    public void setLine_id(String line_id) {
        this.line_id = line_id;
    }

    public String getLine_addr() {
        return line_addr;
    }

    public void setLine_addr(String line_addr) {
        this.line_addr = line_addr;
    }

    public int getLine_port() {
        return line_port;
    }

    public void setLine_port(int line_port) {
        this.line_port = line_port;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }
}
