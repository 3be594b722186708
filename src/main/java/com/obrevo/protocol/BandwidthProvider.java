/*
 * Declares a single query that supplies a BandWidthEntity to callers.
 */
package com.obrevo.protocol;

import com.obrevo.entities.BandWidthEntity;

public interface BandwidthProvider {
    BandWidthEntity getBandwidth();
}
