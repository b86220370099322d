/*
 * Holds the header of one image, which is either a code image, delegated to
 * fs_code_image_header_t, or a data image whose 16-byte header is read into this object's own
 * fields. read() looks at the signature to pick the format, and the get_ methods and
 * header_length() then answer from whichever form was filled. toBytes() follows the same split,
 * while isImageDataOK(), toString() and ToVersionString() use only the data-image fields, which
 * stay at their defaults for a code image.
 */
package com.jalbetix.ota.enum_struct;

import com.jalbetix.ota.cmd_const.ImageSignature;
import com.jalbetix.ota.util.AWDataReader;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Utils;

import java.io.ByteArrayOutputStream;

public class img_header_data_t {
    public int signature;
    public short format_version;
    public short crc16;
    public short image_signature;
    public byte image_version[] = new byte[2];
    public int image_length;
    //code image 的头部数据保存在fs_code_image_header_t结构中，而非直接放在该结构中
    private fs_code_image_header_t _code_header;
    /**
     * 16 = 4+2+2+2+2+4, the bytes the data-image branch of read() consumes and toBytes() writes.
     */
    public int HeaderLength = 4 + 2 + 2 + 2 + 2 + 4;//data image 的头部长度

    public fs_code_image_header_t get_code_header() {
        return _code_header;
    }

    /**
     * Each get_ method prefers the code header when one was parsed, since the data-image fields
     * are then left unset.
     */
    public short get_image_signature() {
        if (_code_header == null) return image_signature;
        return _code_header._image_signature;
    }

    public short get_format_version() {
        if (_code_header == null) return format_version;
        return _code_header._version;
    }

    public int get_image_length() {
        if (_code_header == null) return image_length;
        return _code_header._image_length;
    }

    /**
     * Throws for a signature that is neither a code nor a data image; for a code image the
     * optional data is always read.
     */
    public static img_header_data_t read(AWDataReader r) throws Exception {
        int signature = r.ReadInt32();
        // The reset relies on the stream's mark being at the signature, so either branch rereads
        // it as its first field; without it both branches would start four bytes late.
        r._is.reset();
        img_header_data_t t = new img_header_data_t();
        if (ImageSignature.isCodeImage(signature)) {
            t._code_header = fs_code_image_header_t.read(r, true);
        } else if (ImageSignature.isDataImage(signature)) {
            t.signature = r.ReadInt32();
            t.format_version = r.ReadInt16();
            t.crc16 = r.ReadInt16();
            t.image_signature = r.ReadInt16();
            t.image_version[0] = r.ReadByte();
            t.image_version[1] = r.ReadByte();
            t.image_length = r.ReadInt32();
        } else {
            throw new Exception("unknow signature=" + Utils.toHex(signature));
        }
        return t;
    }

    /**
     * For a code image the length is _size plus the optional block, e.g. _size 48 and
     * _image_offset 512 give 560; a data image reports HeaderLength.
     */
    public int header_length() {
        if (_code_header == null) return HeaderLength;
        return _code_header._size + _code_header._image_offset;
    }

    public byte[] toBytes() throws Exception {
        if (this._code_header != null) {
            return this._code_header.toBytes();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Writes the fields in the order read() consumes them, so a parsed data header can be
        // written back.
        bos.write(BitConverter.GetBytes(this.signature));
        bos.write(BitConverter.GetBytes(this.format_version));
        bos.write(BitConverter.GetBytes(this.crc16));
        bos.write(BitConverter.GetBytes(this.image_signature));
        bos.write(this.image_version);
        bos.write(BitConverter.GetBytes(this.image_length));
        return bos.toByteArray();
    }

    /**
     * Same shape as isImageCodeOK but with a different four-character signature; for a code image
     * signature is 0 here, so the character check fails.
     */
    public boolean isImageDataOK(FileSystemTable.FileElement img) {
        byte[] data = BitConverter.GetBytes(signature);
        if (data.length != 4) {
            return false;
        }
        if (data[0] == 'P' && data[1] == 'X' && data[2] == 'D' && data[3] == 'C') {
        } else {
            return false;
        }
        if (img == null) {
            return true;
        }
        byte[] buffer = BitConverter.GetBytes(this.image_signature);
        if (!Utils.isSame(buffer, ImageSignature.getImageSignature(img))) {
            return false;
        }
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("signature=" + new String(BitConverter.GetBytes(signature), "UTF-8"));
            sb.append("\n");
            sb.append("format_version=" + format_version);
            sb.append("\n");
            sb.append("crc16=" + BitConverter.ToString(BitConverter.GetBytes(crc16)));
            sb.append("\n");
            sb.append("image_signature=" + new String(BitConverter.GetBytes(image_signature), "UTF-8"));
            sb.append("\n");
            sb.append("PRJ=" + image_version[0]);
            sb.append("\n");
            sb.append("VERSION=" + image_version[1]);
            sb.append("\n");
            sb.append("image_length=" + image_length);
            sb.append("\n");
        } catch (Exception ee) {
            ee.printStackTrace();
            sb.append(ee.getMessage());
        }
        return sb.toString();
    }

    /**
     * Only two parts, each a signed byte, so e.g. 0xC8 prints as -56.
     */
    public String ToVersionString() {
        return image_version[0] + "." + image_version[1];
    }

}
