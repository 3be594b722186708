package com.obrevo.protocol;

/**
 * The name under which the bandwidth measurement is registered and looked up; its member is that
 * of BandwidthProvider.
 */
public interface BandWidthProtocol extends BandwidthProvider {
}
