package com.jieli.jl_bt_rcsp.constant;

/**
 * rcsp常用常量
 */
public class RcspConstant {
    /**
     * 默认命令超时时间
     */
    public static final int DEFAULT_SEND_CMD_TIMEOUT = 2000;

    /**
     * 最小命令超时时间
     */
    public static final int MIN_TIMEOUT = 500;

    /**
     * 默认从机mtu
     */
    public static final int DEFAULT_PROTOCOL_MTU = 520;

    /**
     * ota升级mtu
     */
    public static final int OTA_PROTOCOL_MTU = 520;

    /////////////////////////////// 常用常量 ////////////////////////////////
    /**
     * 更新配置
     */
    public static final int ADV_REQUEST_OP_UPDATE_CONFIGURE = 0x00;

    /**
     * 重启后更新
     */
    public static final int ADV_REQUEST_OP_UPDATE_AFTER_REBOOT = 0x01;

    /**
     * 同步时间
     */
    public static final int ADV_REQUEST_OP_SYNC_TIME = 0x02;

    /**
     * 恢复当前设备配置系统参数到出厂默认值
     */
    public static final int ADV_SYS_OP_RESTORE_SETTINGS = 0x01;

    /**
     * 清除已配对的设备记录
     */
    public static final int ADV_SYS_OP_CLEAR_PAIRED_RECORD = 0x02;

    /**
     * 设备信号关闭,空包
     */
    public static final int ADV_OP_CLOSE_NOTIFY = 0x00;

    /**
     * 设备信号打开
     */
    public static final int ADV_OP_OPEN_NOTIFY = 0x01;

    /**
     * 普通升级
     */
    public static final int FLAG_NORMAL_UPGRADE = 0x00;
    /**
     * 强制升级
     */
    public static final int FLAG_MANDATORY_UPGRADE = 0x01;
    /**
     * 固件重启
     */
    public static final int DEVICE_REBOOT = 0x00;
    /**
     * 固件关闭
     */
    public static final int DEVICE_CLOSE = 0x01;
}
