package com.jalbetix.ota.util;

import java.io.InputStream;

/**
 * Little-endian reader over the very stream it is given. Callers mark, reset and skip _is between
 * reads, so nothing is buffered or read ahead here.
 */
public class AWDataReader {
    public InputStream _is;

    public AWDataReader(InputStream in) {
        _is = in;
    }

    public int ReadInt32() throws Exception {
        return BitConverter.ToInt32(ReadBytes(4), 0);
    }

    public short ReadInt16() throws Exception {
        return BitConverter.ToInt16(ReadBytes(2), 0);
    }

    public byte ReadByte() throws Exception {
        return ReadBytes(1)[0];
    }

    /**
     * Exactly count bytes; a negative count or too few bytes left throws.
     */
    public byte[] ReadBytes(int count) throws Exception {
        if (count < 0) throw new Exception("read_length_error=" + count);
        byte[] buf = new byte[count];
        int read = 0;
        while (read < count) {
            int n = _is.read(buf, read, count - read);
            if (n <= 0) throw new Exception("read_eof, need=" + count + ", got=" + read);
            read += n;
        }
        return buf;
    }

    public boolean isEOF() throws Exception {
        return _is.available() <= 0;
    }
}
