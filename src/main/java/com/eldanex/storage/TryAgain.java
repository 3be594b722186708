package com.eldanex.storage;

/**
 * Counts the retries of one named job (the name is for reading in a debugger): canTryAgain() while fewer than maxTryCount retries were
 * done; doTryAgain() counts one.
 */
public class TryAgain {
    private final String name;
    private final int maxTryCount;
    private int currentTryCount;

    public TryAgain(String name, int maxTryCount) {
        this.name = name;
        this.maxTryCount = maxTryCount;
    }

    public synchronized boolean canTryAgain() {
        return currentTryCount < maxTryCount;
    }

    public synchronized void doTryAgain() {
        currentTryCount++;
    }

    public synchronized int getCurrentTryCount() {
        return currentTryCount;
    }
}
