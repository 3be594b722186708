package com.obrevo.entities;

import java.io.Serializable;

/**
 * The speed-test result of one server line, as handed to the app inside NodesResult JSON; the
 * field names are the JSON keys.
 */
public class ServerLineResult implements Serializable {
    private String type;// 线路类型
    private String lineId;// 线路id
    private String nodeId;// 节点id
    private int pingResult;// Ping结果
    private String provide;// 服务商
    private String nodeName;// 节点名称
    private String nodeAlias;// 节点别名

    public void setType(String type) {
        this.type = type;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setPingResult(int pingResult) {
        this.pingResult = pingResult;
    }

    public void setProvide(String provide) {
        this.provide = provide;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeAlias(String nodeAlias) {
        this.nodeAlias = nodeAlias;
    }
}
