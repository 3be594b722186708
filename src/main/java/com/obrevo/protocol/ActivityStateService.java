package com.obrevo.protocol;

/**
 * The name under which the resumed-activity tracker is registered and looked up; its members are
 * those of ActivityStateTracker.
 */
public interface ActivityStateService extends ActivityStateTracker {
}
