/*
 * Parses the fixed 48-byte header of a code image from an AWDataReader, optionally followed by a
 * block of optional data, and exposes checks and text forms of the parsed values. read() is the
 * only method that fills the fields: it checks the leading signature, reads every field in
 * declaration order, then hands the optional bytes to OptionalInformation for the display text and
 * customer_version. isImageCodeOK() later checks the signature and, if given a file-system entry,
 * the image signature; toString() and ToVersionString() format the same fields.
 */
package com.jalbetix.ota.enum_struct;

import com.jalbetix.ota.cmd_const.ImageSignature;
import com.jalbetix.ota.util.AWDataReader;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Utils;

public class fs_code_image_header_t {
    public int _signature;
    public int _size;
    public short _version;
    public short _rsvd16;
    public byte _ota_flag;
    public byte _rsvd8;
    public short _crc16;

    public byte[] _uuid = new byte[8];

    /**
     * Not part of the fixed header: read() fills it from OptionalInformation, and it stays 0 when
     * optional data is skipped or absent.
     */
    public int customer_version;
    public short _image_signature;
    public byte _image_version_PRJ;
    public byte _image_version_MAIN;
    public byte _image_version_SUB;
    public byte _image_version_HWAIF;
    public byte _image_version_CT_DATA;
    public byte _image_version_RESOURCE;

    public int _image_dest_addr;
    public int _image_offset;
    public int _image_length;
    public short _image_encrypt_config;
    public short _image_encrypt_crc16;

    /**
     * Raw bytes following the fixed header; read() stores an empty array rather than null when
     * they are not read.
     */
    public byte[] _optional_data;
    public String optional_data = "";

    //固定（符合OTA协议的）头部大小=48
    public static final int struct_len = 48;

    /**
     * Consumes 4+4+2+2+1+1+2+8+2+6+4+4+4+2+2 = 48 bytes in field order, plus _image_offset more
     * bytes when read_optional_data is true; it throws right after the first int if that is not a
     * code-image signature.
     */
    public static fs_code_image_header_t read(AWDataReader r, boolean read_optional_data) throws Exception {
        fs_code_image_header_t t = new fs_code_image_header_t();
        t._signature = r.ReadInt32();
        if (!ImageSignature.isCodeImage(t._signature)) {
            throw new Exception("not_code_image");
        }
        t._size = r.ReadInt32();
        t._version = r.ReadInt16();
        t._rsvd16 = r.ReadInt16();
        t._ota_flag = r.ReadByte();
        t._rsvd8 = r.ReadByte();
        t._crc16 = r.ReadInt16();
        t._uuid = r.ReadBytes(8);
        t._image_signature = r.ReadInt16();
        t._image_version_PRJ = r.ReadByte();
        t._image_version_MAIN = r.ReadByte();
        t._image_version_SUB = r.ReadByte();
        t._image_version_HWAIF = r.ReadByte();
        t._image_version_CT_DATA = r.ReadByte();
        t._image_version_RESOURCE = r.ReadByte();
        t._image_dest_addr = r.ReadInt32();
        t._image_offset = r.ReadInt32();
        t._image_length = r.ReadInt32();
        t._image_encrypt_config = r.ReadInt16();
        t._image_encrypt_crc16 = r.ReadInt16();
        // optional data directly follows the fixed header, its length is _image_offset
        if (read_optional_data && t._image_offset > 0) {
            // Caps the optional block at 4096 bytes: an offset of 0x200 reads 512 bytes, while
            // 0x1001 throws with the reader already past the fixed header.
            if (t._image_offset > 1024 * 4) {
                throw new Exception("image_offset error : " + t._image_offset);
            }
            t._optional_data = r.ReadBytes(t._image_offset);
            OptionalInformation opt = new OptionalInformation(t._optional_data);
            t.optional_data = opt.display_text;
            t.customer_version = opt.getCustomerVersion();
        } else {
            // Reached when optional data is declined or the offset is zero or negative; the stream
            // is then left directly after the fixed header.
            t._optional_data = new byte[0];
        }
        return t;
    }

    public String getUUID() throws Exception {
        // Decodes the 8 UUID bytes as UTF-8 text; bytes that are not valid UTF-8 become
        // replacement characters rather than an error.
        return new String(_uuid, "UTF-8");
    }

    /**
     * True only when the four signature bytes are the expected characters and, if img is given,
     * the two image-signature bytes equal what ImageSignature derives for that entry; a null img
     * skips the second check.
     */
    public boolean isImageCodeOK(FileSystemTable.FileElement img) {
        byte[] data= BitConverter.GetBytes(_signature);
        if(data.length!=4){
            return false;
        }
        // Falls through only when all four bytes match; any mismatch returns false.
        if(data[0]=='P'&&data[1]=='X'&&data[2]=='A'&&data[3]=='T'){
        }
        else return false;
        if (img == null) {
            return true;
        }
        byte[] buffer = BitConverter.GetBytes(this._image_signature);
        if (!Utils.isSame(buffer, ImageSignature.getImageSignature(img))) {
            return false;
        }
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A failure in any conversion below jumps to the catch, so the text ends with the
        // exception message after whatever was already appended.
        try {
            sb.append("_signature=" + new String(BitConverter.GetBytes(_signature), "UTF-8"));
            sb.append("\n");
            sb.append("_size=" + _size);
            sb.append("\n");
            sb.append("_version=" + _version);
            sb.append("\n");
            sb.append("_rsvd16=" + _rsvd16);
            sb.append("\n");
            sb.append("_ota_flag=" + _ota_flag);
            sb.append("\n");
            sb.append("_rsvd8=" + _rsvd8);
            sb.append("\n");
            sb.append("_crc16=" + BitConverter.ToString(BitConverter.GetBytes(_crc16)));
            sb.append("\n");
            sb.append("_uuid=" + BitConverter.ToString(_uuid));
            sb.append("\n");
            sb.append("_uuid=" + getUUID());
            sb.append("\n");
            sb.append("_image_signature=" + new String(BitConverter.GetBytes(_image_signature), "UTF-8"));
            sb.append("\n");
            sb.append("_image_version=[" + _image_version_PRJ + "][" + _image_version_MAIN + "][" + _image_version_SUB + "][" +
                    _image_version_HWAIF + "][" + _image_version_CT_DATA + "][" + _image_version_RESOURCE + "]");
            sb.append("\n");
            sb.append("_image_dest_addr=" + _image_dest_addr);
            sb.append("\n");
            sb.append("_image_offset=0x" + Integer.toHexString(_image_offset));
            sb.append("\n");
            sb.append("_image_length=" + _image_length);
            sb.append("\n");
            sb.append("_image_encrypt_config=" + _image_encrypt_config);
            sb.append("\n");
            sb.append("_image_encrypt_crc16=" + BitConverter.ToString(BitConverter.GetBytes(_image_encrypt_crc16)));
            sb.append("\n");
        } catch (Exception ee) {
            ee.printStackTrace();
            sb.append(ee.getMessage());
        }
        return sb.toString();
    }

    /**
     * Bytes are signed in Java, so a part above 127 prints negative, e.g. 0xC8 shows as -56.
     */
    public String ToVersionString() {
        return _image_version_PRJ + "." + _image_version_MAIN + "." + _image_version_SUB + "." +
                _image_version_HWAIF + "." + _image_version_CT_DATA + "." + _image_version_RESOURCE;
    }

    public byte[] toBytes() throws Exception {
        throw new Exception("not_implement_yet");
    }

}
