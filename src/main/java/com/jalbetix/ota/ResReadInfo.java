/*
 * Tracks one awaited device response. A caller fills match_seq with byte positions and match_data
 * with expected bytes, and isOK scans incoming packets, storing the first match in result and
 * setting IS_OK. The isXxxCmdOK methods block in wait_ack for up to msec, then test
 * command-specific bytes of result.
 */
package com.jalbetix.ota;

import com.jalbetix.ota.util.BitConverter;

import java.util.List;

public class ResReadInfo{
    /**
     * Creation time in milliseconds.
     */
    public long start = System.currentTimeMillis();
    public Boolean IS_OK = false, RES_OK = false;
    /**
     * Parallel to match_data: a packet matches when its byte at match_seq[i] equals match_data[i]
     * for every i.
     */
    public int[] match_seq = new int[0];
    public byte[] match_data = new byte[0], result = new byte[0];

    public boolean isDSPCmdOK(int msec) throws Exception {
        wait_ack(msec);

        if (!IS_OK) throw new Exception("No Response");
        if (result.length < 16) return false;

        // The error code is the 32-bit value starting at byte 12, so at least 16 bytes are
        // required; 0 means success.
        int error_code = BitConverter.ToInt32(result, 4 * 3);
        return error_code == 0x00;
    }

    public boolean isCT03DebugOK(byte flag, int msec) {
        wait_ack(msec);
        if (!IS_OK) return false;
        if (result.length < 14) return false;

        // Byte 10 must be 0x03, byte 12 must equal flag, and byte 13 must be zero.
        if (result[10] != 0x03) return false;
        if (result[12] != flag) return false;
        return result[13] == 0x00;
    }

    public boolean isMMICmdOK(int msec) throws Exception {
        wait_ack(msec);
        if (!IS_OK) throw new Exception("no_response");
        if (result.length < 15) throw new Exception("no_response_length_not_enough");
        // Byte 14 is the status; zero means success.
        return result[14] == 0x00;
    }

    public boolean isOTACmdOK(int msec) {
        wait_ack(msec);
        if (!IS_OK) return false;
        if (result.length < 13) return false;
        // Accepts status 0 or 1 at byte 12 and records success in RES_OK.
        if (result[12] != 0x00 && result[12] != 0x01) return false;
        RES_OK = true;
        return true;
    }

    private void wait_ack(int msec) {
        // The flag is checked under the lock the matching thread notifies under, so a match
        // between the check and the wait is not missed.
        synchronized (this) {
            if (!IS_OK) {
                try {
                    // Returns on timeout with IS_OK possibly still false, so callers test IS_OK
                    // afterwards; an interruption is only printed.
                    wait(msec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    boolean isOK(List<byte[]> list) {
        if (match_seq == null) return false;
        if (match_data == null) return false;
        if (match_seq.length == 0) return false;
        if (match_data.length == 0) return false;
        if (match_seq.length != match_data.length) return false;

        int max_len = 0;
        for (int m : match_seq) {
            if (m > max_len) max_len = m;
        }
        for (byte[] tmp : list) {
            if (tmp == null) continue;
            // Packets must be longer than the largest index, so match_seq {0,5} needs at least 6
            // bytes.
            if (tmp.length <= max_len) continue;
            boolean is_ok = true;
            for (int i = 0; i < match_seq.length; i++) {
                if (tmp[match_seq[i]] != match_data[i]) {
                    is_ok = false;
                }
            }
            if (is_ok) {
                result = tmp;
                IS_OK = true;
                break;
            }
        }
        // Returns true if an earlier call already matched, even when nothing in this list matched.
        return IS_OK;
    }

}
