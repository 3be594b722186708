/*
 * Callback that receives the serialization type and the exception when protobuf serialization
 * fails.
 */
package com.obrevo.mobile.protocol;

import com.obrevo.mobile.entity.ProtobufSerializEnum;

/**
 * protobuf 序列化失败监听
 */
public interface ProtobufSerializeFailListener {
    void happenFailed(ProtobufSerializEnum type, Exception e);
}
