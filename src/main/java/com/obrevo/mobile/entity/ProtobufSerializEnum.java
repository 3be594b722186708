/*
 * Labels for the seven kinds of input message that get serialized, each with a Chinese
 * description.
 */
package com.obrevo.mobile.entity;

public enum ProtobufSerializEnum {

    touch("触摸消息的序列化"),
    keyboard("键盘消息序列化"),
    mous_key("鼠标按键消息序列化"),
    mouse_move("鼠标移动消息序列化"),
    onGyroscope("传感器消息序列化"),
    xinput_key("xbox按键消息序列化"),
    xinput_joystick("xbox摇杆消息序列化"),
    ;

    private String desc;

    ProtobufSerializEnum(String desc) {
        this.desc = desc;
    }

    /**
     * Never returns null; a null desc becomes an empty string.
     */
    public final String getDesc() {
        return null == desc ? "" : desc;
    }
}
