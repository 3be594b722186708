/*
 * Serializable pair of an overall bandwidth figure and a list of per-line results. getNodeResult
 * returns the stored list itself, or null if it was never set, so changes made through it reach
 * this object.
 */
package com.obrevo.entities;

import java.io.Serializable;
import java.util.List;

public class NodesResult implements Serializable {

    private double bandwidth;
    private List<ServerLineResult> nodeResult;

    public double getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }

    public List<ServerLineResult> getNodeResult() {
        return nodeResult;
    }

    public void setNodeResult(List<ServerLineResult> nodeResult) {
        this.nodeResult = nodeResult;
    }
}
