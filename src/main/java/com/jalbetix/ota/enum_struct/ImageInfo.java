package com.jalbetix.ota.enum_struct;

/**
 * One parsed image of a firmware file; data holds the bytes to flash.
 */
public class ImageInfo {
    public FileSystemTable.ImageName name = FileSystemTable.ImageName.UNKNOW;
    public String image_version = "";
    public byte[] image_signature;
    public short format_version;
    public String optional_data = "";
    public int customer_version;
    public boolean is_code_format;
    public fs_code_image_header_t _code_image_header;
    public byte[] data;
}
