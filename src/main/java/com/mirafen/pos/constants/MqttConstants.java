package com.mirafen.pos.constants;

/**
 * MQTT常量配置
 */
public class MqttConstants {
    /** POS topic**/
    public static final String TOPIC_POS = "pos";

    // MQTT消息类型常量
    /** 设备变更消息类型 **/
    public static final String MESSAGE_DEVICE_CHANGED = "device_changed";

    /** 售罄变更消息类型 **/
    public static final String MESSAGE_SOLD_OUT_CHANGED = "sold_out_changed";

    /** BoxApp topic **/
    public static final String TOPIC_BOXAPP = "boxapp";
}
