/*
 * Mutable holder of four long counters, two jank counts and two flow amounts, with plain getters
 * and setters.
 */
package com.obrevo.mobile.entity;

public class WeakNetworkObserve {
	private long jank;
	private long bigJank;
	private long currentflow;
	private long totalflow;
	public long getJank() {
		return jank;
	}
	public void setJank(long jank) {
		this.jank = jank;
	}
	public long getBigJank() {
		return bigJank;
	}
	public void setBigJank(long bigJank) {
		this.bigJank = bigJank;
	}
	public long getCurrentflow() {
		return currentflow;
	}
	public void setCurrentflow(long currentflow) {
		this.currentflow = currentflow;
	}
	public long getTotalflow() {
		return totalflow;
	}
	public void setTotalflow(long totalflow) {
		this.totalflow = totalflow;
	}

	/**
	 * Zeroes all four counters at once so the same object can be reused from a clean state.
	 */
	public void resetData() {
		jank = 0;
		bigJank = 0;
		currentflow = 0;
		totalflow = 0;
	}
}
