package com.jalbetix.ota;

import static org.junit.Assert.*;

import com.jalbetix.ota.cmd_const.GRS_STATUS;
import com.jalbetix.ota.enum_struct.ImageInfo;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Crc16;
import com.jalbetix.ota.util.Crc32;
import com.jalbetix.ota.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class DevObjOTATest {

    /**
     * The command layer over a link that records each frame and answers it at once, as the earbud
     * would; load acks lag LAG blocks behind, as over a buffered link, and come all at the end.
     */
    static class Link extends DevObjOTA {
        static final int LAG = 3;
        final List<byte[]> sent = new ArrayList<>();
        final ByteArrayOutputStream loaded = new ByteArrayOutputStream();
        int chipId = 0x02790001;
        int crcError = 0;
        byte handoverStatus = 0;
        /**
         * The reply to SET_LOAD_INFO reaches the ack count once the load began, as a reader thread
         * may; the last ack comes 300 ms late, yet before any later reply.
         */
        boolean slowReader;
        private byte[] lateAck;
        private byte[] register = new byte[0];
        private int loadLength;
        private final List<byte[]> heldAcks = new ArrayList<>();

        Link() {
            _is_using_buffer = true;
            _block_size = 248;
            _isLogTxRx = false;
        }

        @Override
        public void write(byte[] data, String log) {
            byte[] late = takeLateAck();
            if (late != null) onDataReceived(late);
            sent.add(data);
            int op = data[6];
            int arg = data.length >= 11 ? BitConverter.ToInt32(data, data.length - 4) : 0;
            if (op == 0x23) {
                register = BitConverter.GetBytes(BitConverter.ToInt32(data, 8) == 0x4001E688 ? chipId : 18 << 5);
                reply(op);
            } else if (op == OP_MORE_FRAME) {
                reply(op, register);
            } else if (op == OP_SET_LOAD_INFO) {
                loadLength = arg;
                loaded.reset();
                reply(op);
            } else if (op == OP_LOAD_MORE) {
                if (slowReader && loaded.size() == 0) reply(OP_SET_LOAD_INFO);
                loaded.write(data, 7, data.length - 7);
                heldAcks.add(frame(op));
                if (slowReader && loaded.size() >= loadLength) {
                    lateAck = heldAcks.remove(heldAcks.size() - 1);
                    new Thread(() -> {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            return;
                        }
                        byte[] ack = takeLateAck();
                        if (ack != null) onDataReceived(ack);
                    }).start();
                }
                while (heldAcks.size() > LAG || (loaded.size() >= loadLength && !heldAcks.isEmpty())) {
                    onDataReceived(heldAcks.remove(0));
                }
            } else if (op == OP_CALC_LOAD_REGION_CRC32) {
                reply(op, BitConverter.GetBytes(Crc32.crc32_mpeg2(Arrays.copyOf(loaded.toByteArray(), arg)) + crcError));
            } else if (op == 0x38) {
                reply(op, BitConverter.GetBytes((short) (Crc16.ComputeCRC16(Arrays.copyOf(loaded.toByteArray(), arg)) + crcError)));
            } else if (op == OP_HANDOVER) {
                onDataReceived(new byte[]{0x50, 0x49, 0x01, 0, 0, 0, 0, 0, 0x02, 0x00, 0x06, handoverStatus});
            } else if (op == 0x34) {
                reply(op, new byte[]{2, 1, 0, 5, 0, 0});
            } else if (op == 0x31) {
                reply(op, BitConverter.GetBytes((short) 4000));
            } else if (op == OP_GET_GRS_STATUS) {
                reply(op, new byte[]{2});
            } else {
                reply(op);
            }
        }

        private synchronized byte[] takeLateAck() {
            byte[] ack = lateAck;
            lateAck = null;
            return ack;
        }

        private void reply(int op, byte... data) {
            onDataReceived(frame(op, data));
        }

        /**
         * An OTA reply with status 0: PI header, LE16 length of what follows byte 9.
         */
        static byte[] frame(int op, byte... data) {
            byte[] head = {0x50, 0x49, 0x01, 0, 0, 0, 0, 0, (byte) (3 + data.length), 0, 0x06, (byte) (op | 0x80), 0};
            return Utils.concat(head, data);
        }

        byte[] first(int op) {
            for (byte[] f : sent) if (f[6] == op) return f;
            return null;
        }
    }

    private static List<ImageInfo> image(int length) throws Exception {
        byte[] body = new byte[length];
        for (int i = 0; i < length; i++) body[i] = (byte) (i * 13);
        return new ReadImageFile(ImageBuilder.codeImage("MC", 5, new byte[]{2, 1, 0, 6, 0, 0}, body)).getListImageInfo();
    }

    private static String hex(byte[] frame) {
        return Utils.toHexString(frame, -1);
    }

    @Test
    public void eachCommandIsFramedAsOtaTypeWithLengthAndOpcode() throws Exception {
        Link link = new Link();
        assertEquals(GRS_STATUS.GRS_L, link.send_OTA_CMD_GET_GRS_STATUS());
        assertEquals(4000, link.send_OTA_CMD_GET_BATTERY());
        link.send_OTA_CMD_GET_RSSI();
        link.send_OTA_MODE(true);
        link.send_OTA_CMD_REBOOT((byte) 2);
        link.send_OTA_CMD_REBOOT_AND_POWERON((byte) 1);
        assertTrue(link.send_OTA_CMD_HANDOVER(1000));
        assertThrows(Exception.class, link::send_OTA_CMD_GET_FILESYSTEM_TABLE); // a reply without a table
        link.send_OTA_CMD_ECHO(new byte[]{9, 8}, 16);
        assertEquals(List.of("50 41 06 00 01 00 33", "50 41 06 00 01 00 31", "50 41 06 00 01 00 32",
                "50 41 06 00 02 00 30 01", "50 41 06 00 02 00 3C 02", "50 41 06 00 02 00 3D 01",
                "50 41 06 00 01 00 3B", "50 41 06 00 01 00 21", "50 41 06 00 03 00 20 09 08"),
                link.sent.stream().map(DevObjOTATest::hex).collect(Collectors.toList()));
        link.sent.clear();
        link.send_OTA_CMD_ECHO(new byte[300], 400); // a length past one byte: 301 = 01 2D
        assertEquals("50 41 06 00 2D 01 20", hex(Arrays.copyOf(link.sent.get(0), 7)));

        link.sent.clear();
        List<ImageInfo> images = image(300);
        int length = images.get(0).data.length;
        link.writeFlashOTA2(images);
        assertEquals("50 41 06 00 04 00 34 01 4D 43", hex(link.sent.get(0)));
        assertEquals("50 41 06 00 01 00 35", hex(link.first(0x35)));
        assertEquals("50 41 06 00 06 00 36 00 " + hex(BitConverter.GetBytes(length)), hex(link.first(0x36)));
        byte[] block = link.first(0x37);
        assertEquals(255, block.length);
        assertEquals("50 41 06 00 F9 00 37 " + hex(Arrays.copyOf(images.get(0).data, 248)), hex(block));
        assertEquals("50 41 06 00 0A 00 23 00 88 E6 01 40 04 00 00 00", hex(link.first(0x23)));
        assertEquals("50 41 06 00 01 00 24", hex(link.first(0x24)));
        assertEquals("50 41 06 00 05 00 39 " + hex(BitConverter.GetBytes(length)), hex(link.first(0x39)));
        assertEquals("50 41 06 00 02 00 3A 00", hex(link.sent.get(link.sent.size() - 1)));

        link.chipId = 0x02671222;
        link.clearCacheData();
        link.writeFlashOTA2(images);
        assertEquals("50 41 06 00 05 00 38 " + hex(BitConverter.GetBytes(length)), hex(link.first(0x38)));
    }

    @Test
    public void updateAndHandoverRepliesMatch() throws Exception {
        Link link = new Link();
        long start = System.currentTimeMillis();
        link.writeFlashOTA2(image(64));
        assertEquals("", link.getRetryException());
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertTrue(link.send_OTA_CMD_HANDOVER(1000));
        link.handoverStatus = 1;
        link.sent.clear();
        assertFalse(link.send_OTA_CMD_HANDOVER(1000));
        assertEquals(2, link.sent.size()); // a refused handover is tried once more
    }

    /**
     * The link's acks lag three blocks behind: a sender that waited for each ack would stall.
     */
    @Test
    public void theLoadSendsBlocksAheadOfTheirAcksAndNeedsThemAll() throws Exception {
        Link link = new Link();
        List<ImageInfo> images = image(2000);
        byte[] data = images.get(0).data;
        link.writeFlashOTA2(images);
        int blocks = (data.length + 247) / 248;
        assertEquals(blocks, link.sent.stream().filter(f -> f[6] == 0x37).count());
        byte[] padded = Arrays.copyOf(data, blocks * 248);
        Arrays.fill(padded, data.length, padded.length, (byte) 0xFF);
        assertArrayEquals(padded, link.loaded.toByteArray());
        assertEquals("", link.getRetryException());
    }

    @Test
    public void theCrcIsAskedOnlyOnceTheLastLoadAckIsIn() throws Exception {
        Link link = new Link();
        link.slowReader = true;
        link.getChipID(); // known already, as for the second earbud
        link.writeFlashOTA2(image(64));
        assertEquals("", link.getRetryException());
    }

    @Test
    public void aCrcThatDiffersFailsTheImage() throws Exception {
        Link link = new Link();
        link.crcError = 1;
        assertEquals("CRC32 Error", assertThrows(Exception.class, () -> link.writeFlashOTA2(image(64))).getMessage());
        assertFalse(link.sent.stream().anyMatch(f -> f[6] == 0x3A));
        link.chipId = 0x02671222;
        link.clearCacheData();
        assertEquals("CRC Error", assertThrows(Exception.class, () -> link.writeFlashOTA2(image(64))).getMessage());
    }
}
