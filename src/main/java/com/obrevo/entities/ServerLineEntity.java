/*
 * Holds one server line as a mutable, serializable record: its type, address, id and port, the
 * node it belongs to with that node's id, name, alias and tag, the provider and a ping result.
 * Each field is read and written only through its plain getter and setter, with no checks, so any
 * value, null included, is stored as given.
 */
package com.obrevo.entities;

import java.io.Serializable;

public class ServerLineEntity implements Serializable {
    private String type;// 线路类型
    private String lineAddr;// 线路地址
    private String lineId;// 线路id
    /**
     * Defaults to 0 until setLinePort is called; any int is stored, with no range check.
     */
    private int linePort;// 线路端口
    private String nodeId;// 节点id
    /**
     * An int, so it reads 0 until setPingResult stores a value.
     */
    private int pingResult;// Ping结果
    private String provide;// 服务商
    private String nodeName;// 节点名称
    private String nodeAlias;// 节点别名
    private String tag;// 节点标签

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getLineAddr() {
        return lineAddr;
    }

    public void setLineAddr(String lineAddr) {
        this.lineAddr = lineAddr;
    }

    public int getLinePort() {
        return linePort;
    }

    public void setLinePort(int linePort) {
        this.linePort = linePort;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getProvide() {
        return provide;
    }

    public void setProvide(String provide) {
        this.provide = provide;
    }

    public int getPingResult() {
        return pingResult;
    }

    public void setPingResult(int pingResult) {
        this.pingResult = pingResult;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeAlias() {
        return nodeAlias;
    }

    public void setNodeAlias(String nodeAlias) {
        this.nodeAlias = nodeAlias;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
