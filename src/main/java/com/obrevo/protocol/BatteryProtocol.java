package com.obrevo.protocol;

/**
 * The name the debug overlay uses for the battery drain estimate; its members are those of
 * SdkLifecycleController.
 */
public interface BatteryProtocol extends SdkLifecycleController {
}
