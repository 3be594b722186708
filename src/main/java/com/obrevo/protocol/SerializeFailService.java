package com.obrevo.protocol;

/**
 * The name under which the protobuf serialization-failure report filter is registered and looked
 * up; its member is that of ProtobufSerializeReportFilter.
 */
public interface SerializeFailService extends ProtobufSerializeReportFilter {
}
