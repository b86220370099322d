package com.jalbetix.ota.cmd_const;

/**
 * Sub-codes of OTA_CMD_GET_IMAGE_VERSION (0x34): the byte that follows the opcode.
 */
public enum OPCODE {
    Image_version(0x01);

    private final int value;

    OPCODE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
