package com.jalbetix.ota;

import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Crc16;
import com.jalbetix.ota.util.Crc32;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds firmware images in the layouts ReadImageFile parses, with valid CRCs: the tests use them,
 * and so were the T5 images under assets/otaFile made.
 */
public class ImageBuilder {

    /**
     * A 48-byte code header ("PXAT") and body; version gives the six version bytes, format 5
     * images take crc32_LSB16 for both CRCs.
     */
    public static byte[] codeImage(String name, int format, byte[] version, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(48 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("PXAT".getBytes(StandardCharsets.US_ASCII)).putInt(48).putShort((short) format);
        b.putShort((short) 0).put((byte) 0).put((byte) 0).putShort((short) 0);
        b.put("image\0\0\0".getBytes(StandardCharsets.US_ASCII)).put(name.getBytes(StandardCharsets.US_ASCII));
        b.put(version).putInt(0).putInt(0).putInt(body.length).putShort((short) 0);
        b.putShort(crc(format, body)).put(body);
        byte[] image = b.array();
        byte[] crc = BitConverter.GetBytes(crc(format, Arrays.copyOfRange(image, 16, 48)));
        image[14] = crc[0];
        image[15] = crc[1];
        return image;
    }

    /**
     * A 16-byte data header ("PXDC") with version prj.ver and body; the CRC covers bytes 8 to the end.
     */
    public static byte[] dataImage(String name, int prj, int ver, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("PXDC".getBytes(StandardCharsets.US_ASCII)).putShort((short) 1).putShort((short) 0);
        b.put(name.getBytes(StandardCharsets.US_ASCII)).put((byte) prj).put((byte) ver).putInt(body.length).put(body);
        byte[] image = b.array();
        byte[] crc = BitConverter.GetBytes(Crc16.ComputeCRC16(Arrays.copyOfRange(image, 8, image.length)));
        image[6] = crc[0];
        image[7] = crc[1];
        return image;
    }

    /**
     * CUST records: a name record (0x0C: 4 bytes, then 48 bytes of name) and record 15 whose
     * bit 0x02 is clear for the left earbud.
     */
    public static byte[] custRecords(String deviceName, boolean left) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = Arrays.copyOf(deviceName.getBytes(StandardCharsets.UTF_8), 52);
        System.arraycopy(name, 0, name, 4, 48);
        Arrays.fill(name, 0, 4, (byte) 0);
        record(out, 0x0C, name);
        record(out, 15, new byte[]{(byte) (left ? 0x01 : 0x03)});
        return out.toByteArray();
    }

    /**
     * A 1 MiB flash dump: 4 bytes, the file system table, then each image at its offset; the
     * table entries follow the order of FileSystemTable's constructor, -1 for absent ones.
     */
    public static byte[] flashDump(byte[]... imagesByTableSlot) {
        byte[] flash = new byte[1048576];
        Arrays.fill(flash, (byte) 0xFF);
        ByteBuffer table = ByteBuffer.allocate(136).order(ByteOrder.LITTLE_ENDIAN);
        table.put("PXFS".getBytes(StandardCharsets.US_ASCII)).putShort((short) 1).putShort((short) 0);
        int offset = 4096;
        for (int slot = 0; slot < 16; slot++) {
            byte[] image = slot < imagesByTableSlot.length ? imagesByTableSlot[slot] : null;
            if (image == null) {
                table.putInt(-1).putInt(-1);
                continue;
            }
            table.putInt(offset).putInt(image.length);
            System.arraycopy(image, 0, flash, offset, image.length);
            offset += (image.length + 4095) / 4096 * 4096;
        }
        System.arraycopy(table.array(), 0, flash, 4, 136);
        byte[] crc = BitConverter.GetBytes(Crc16.ComputeCRC16(table.array()));
        flash[140] = crc[0];
        flash[141] = crc[1];
        return flash;
    }

    private static short crc(int format, byte[] data) {
        return format == 5 ? Crc32.crc32_LSB16(data) : Crc16.ComputeCRC16(data);
    }

    private static void record(ByteArrayOutputStream out, int id, byte[] body) {
        out.write(id);
        out.writeBytes(BitConverter.GetBytes((short) body.length));
        out.writeBytes(body);
    }
}
