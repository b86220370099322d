// Stand-in for an earbud's end of an RFCOMM link (the serial port the app opens to update the
// firmware): a thread reads what the app writes to the socket and answers as the earbud would, in
// the T5 update frames of com.jalbetix.ota or, on the JieLi chip, in the framing that
// BluetoothOTAManager documents.
package com.valnelor.host.earphone;

import android.bluetooth.BluetoothSocket;

import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Crc16;
import com.jalbetix.ota.util.Crc32;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One link, from the app's connect until the app closes the socket or the earphone drops it
 * (off, reboot). The T5 earbud answers each frame: {@code 50 49 01 00 00 00 00 00}, LE16 length
 * of what follows, type, opcode | 0x80, status, data. It takes the image it is sent, checks
 * nothing the app checks itself, and runs the new image after the reboot command. The JieLi
 * earphone refuses with status 1 when an earbud's battery is below {@link #MIN_MILLIVOLTS}, with 2
 * when the file is no "JLFW" file; it runs the file's version after the last chunk.
 */
final class Rfcomm implements Runnable {
    /** The least battery voltage an earbud updates with, as the app's T5 check has it. */
    static final int MIN_MILLIVOLTS = 3400;
    private static final int CHIP_ID_REGISTER = 0x4001E688, PART_NO_REGISTER = 0x4001CEE0, CHUNK = 512;
    private static final long CONNECT_WAIT = 10000;

    private final Earphone earphone;
    private final BluetoothSocket socket;
    private final PipedInputStream in;
    private final BluetoothShadows.Socket out;
    private volatile boolean open = true;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** T5: the earbud that answers (0 left, 1 right; the handover moves to the right one). */
    private int side;
    private byte[] register = new byte[0];
    private final ByteArrayOutputStream load = new ByteArrayOutputStream();
    private int loadLength;
    /** JieLi: the length of the file being sent (-1 before "JLUP"), the bytes acknowledged. */
    private int fileLength = -1, acked;

    Rfcomm(Earphone earphone, BluetoothSocket socket, int side) {
        this.earphone = earphone;
        this.socket = socket;
        this.side = side;
        out = Shadow.extract(socket);
        in = out.getOutputStreamSink();
        new Thread(this, "earbud rfcomm").start();
    }

    /**
     * Polls what the app wrote, and lives as long as the link, as the pipe needs of its reader.
     */
    @Override
    public void run() {
        boolean connected = false;
        long start = System.currentTimeMillis();
        byte[] buffer = new byte[1024];
        try {
            while (open) {
                if (socket.isConnected()) {
                    connected = true;
                } else if (connected || System.currentTimeMillis() - start > CONNECT_WAIT) {
                    break;
                }
                int n = in.available();
                if (n == 0) {
                    Thread.sleep(5);
                    continue;
                }
                received.write(buffer, 0, in.read(buffer, 0, Math.min(n, buffer.length)));
                if (earphone.chip == 1) {
                    jieli();
                } else {
                    frames();
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
        close();
    }

    /**
     * Ends the link: the app reads the end of its stream, and its writes fail.
     */
    void close() {
        open = false;
        earphone.rfcommClosed(this);
        out.end();
        try {
            in.close();
        } catch (IOException e) {
            // closed already
        }
    }

    // ---------------------------------------------------------------- T5

    /**
     * Takes the complete frames: {@code 50 41 06 00}, LE16 length, opcode, payload; or
     * {@code 50 41 type 00}, one length byte, payload (the tracer).
     */
    private void frames() {
        byte[] b = received.toByteArray();
        int at = 0;
        while (b.length - at >= 6) {
            if (b[at] != 0x50 || b[at + 1] != 0x41) {
                at++;
                continue;
            }
            int length = b[at + 2] == 0x06 ? 6 + (b[at + 4] & 0xFF | (b[at + 5] & 0xFF) << 8) : 5 + (b[at + 4] & 0xFF);
            if (b.length - at < length) break;
            frame(Arrays.copyOfRange(b, at, at + length));
            at += length;
        }
        received.reset();
        received.write(b, at, b.length - at);
    }

    private void frame(byte[] f) {
        if (f[2] == 0x02) {
            // the tracer answers with its text
            answer(concat(new byte[]{0x02, (byte) 0x80}, Arrays.copyOfRange(f, 5, f.length)));
            return;
        }
        if (f[2] != 0x06) return;
        int op = f[6];
        byte[] p = Arrays.copyOfRange(f, 7, f.length);
        switch (op) {
            case 0x33: // GRS status: an earbud of a pair, 2 left, 3 right
                ota(op, (byte) (2 + side));
                break;
            case 0x31: // battery, LE16 mV
                ota(op, BitConverter.GetBytes((short) earphone.millivolts(side)));
                break;
            case 0x23: // storage read: mem, address, size; the data comes with the next 0x24
                int address = BitConverter.ToInt32(p, 1);
                int value = address == CHIP_ID_REGISTER ? earphone.chipId : address == PART_NO_REGISTER ? 0x240 : 0;
                register = Arrays.copyOf(BitConverter.GetBytes(value), BitConverter.ToInt32(p, 5));
                ota(op);
                break;
            case 0x24: // more frame
                ota(op, register);
                register = new byte[0];
                break;
            case 0x34: // image version of the MCU image
                ota(op, earphone.mcuImage[side].clone());
                break;
            case 0x36: // load info: image type, length; a new load
                load.reset();
                loadLength = BitConverter.ToInt32(p, 1);
                ota(op);
                break;
            case 0x37: // a block of the load
                load.write(p, 0, p.length);
                ota(op);
                break;
            case 0x38: // CRC16 of the first bytes loaded
                ota(op, BitConverter.GetBytes(Crc16.ComputeCRC16(loaded(BitConverter.ToInt32(p, 0)))));
                break;
            case 0x39: // CRC32 of the first bytes loaded
                ota(op, BitConverter.GetBytes(Crc32.crc32_mpeg2(loaded(BitConverter.ToInt32(p, 0)))));
                break;
            case 0x3A: // update: the loaded image is flashed; an MCU image brings its version
                byte[] image = loaded(loadLength);
                if (image.length >= 32 && image[24] == 'M' && image[25] == 'C') {
                    earphone.mcuImage[side] = Arrays.copyOfRange(image, 26, 32);
                }
                ota(op);
                break;
            case 0x3B: // handover: the other earbud answers from now on
                answer((byte) 0x06, (byte) 0x00);
                side = 1 - side;
                break;
            case 0x3D: // reboot and power on: the earbuds run what was flashed
                ota(op);
                byte[] version = new byte[6];
                for (int i = 0; i < 2; i++) System.arraycopy(earphone.mcuImage[i], 1, version, 3 * i, 3);
                earphone.reboot(version);
                break;
            default: // OTA mode, erase, reboot, ...
                ota(op);
        }
    }

    private byte[] loaded(int length) {
        return Arrays.copyOf(load.toByteArray(), Math.min(length, load.size()));
    }

    private void ota(int op, byte... data) {
        answer(concat(new byte[]{0x06, (byte) (op | 0x80), 0}, data));
    }

    /**
     * A frame to the app: the header, LE16 length, then these bytes.
     */
    private void answer(byte... rest) {
        byte[] head = {0x50, 0x49, 0x01, 0, 0, 0, 0, 0, (byte) rest.length, (byte) (rest.length >> 8)};
        out.send(concat(head, rest));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // ---------------------------------------------------------------- JieLi

    /**
     * "JLUP" and the LE32 length, a status; then a status after each 512 bytes (and after the
     * last, shorter chunk), and a final one once the firmware is written.
     */
    private void jieli() {
        byte[] b = received.toByteArray();
        if (fileLength < 0) {
            if (b.length < 8) return;
            received.reset();
            int low = Math.min(earphone.millivolts(0), earphone.millivolts(1));
            if (!new String(b, 0, 4, StandardCharsets.US_ASCII).equals("JLUP")) {
                status(2);
            } else if (low < MIN_MILLIVOLTS) {
                status(1);
            } else {
                fileLength = BitConverter.ToInt32(b, 4);
                acked = 0;
                status(0);
            }
            return;
        }
        while (acked < fileLength && b.length >= Math.min(acked + CHUNK, fileLength)) {
            acked = Math.min(acked + CHUNK, fileLength);
            if (!new String(b, 0, 4, StandardCharsets.US_ASCII).equals("JLFW")) {
                fileLength = -1;
                received.reset();
                status(2);
                return;
            }
            status(0);
        }
        if (acked < fileLength) return;
        fileLength = -1;
        received.reset();
        // the version text after "JLFW", up to the NUL
        int end = 4;
        while (end < b.length && b[end] != 0) end++;
        String[] parts = new String(b, 4, end - 4, StandardCharsets.US_ASCII).split("\\.");
        byte[] version = new byte[6];
        try {
            for (int i = 0; i < 3; i++) version[i] = version[3 + i] = (byte) Integer.parseInt(parts[i]);
        } catch (RuntimeException e) {
            status(3);
            return;
        }
        status(0);
        earphone.reboot(version);
    }

    private void status(int status) {
        out.send(new byte[]{(byte) status});
    }
}
