// Stand-in for the host platform API: writes the device's binary files, numbers lowest byte
// first (little-endian) and strings as fixed-length zero-padded fields.
package enode.common.generic;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LowestByteFirstOutputStream extends FilterOutputStream {

    public LowestByteFirstOutputStream(File file) throws IOException {
        super(new BufferedOutputStream(new FileOutputStream(file)));
    }

    public void writeU8(int value) throws IOException {
        out.write(value & 0xFF);
    }

    public void writeU16(int value) throws IOException {
        writeU8(value);
        writeU8(value >> 8);
    }

    public void writeU32(long value) throws IOException {
        writeU16((int) value);
        writeU16((int) (value >> 16));
    }

    /** Writes exactly fieldLength bytes: the text's ISO-8859-1 bytes, cut or padded with zeros. */
    public void writeString(String text, int fieldLength) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < fieldLength; i++) {
            out.write(i < bytes.length ? bytes[i] : 0);
        }
    }
}
