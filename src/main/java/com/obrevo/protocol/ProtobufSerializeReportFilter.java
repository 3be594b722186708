/*
 * Declares a filter that decides, per ProtobufSerializEnum value, whether a report may be sent.
 */
package com.obrevo.protocol;

import com.obrevo.mobile.entity.ProtobufSerializEnum;

public interface ProtobufSerializeReportFilter {
    boolean canReport(ProtobufSerializEnum serializeEnum);
}
