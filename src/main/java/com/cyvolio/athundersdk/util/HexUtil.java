/*
 * Converts bytes to lowercase hexadecimal ASCII. toHex allocates a HexBuffer whose array is twice
 * the input length and writes two digit bytes per input byte, high nibble first. It advances and
 * stores the buffer's offset as it goes. OutputBuffer supplies the array and write position, and
 * HexBuffer adds the digit table.
 */
package com.cyvolio.athundersdk.util;

public final class HexUtil {
    public static byte[] toHex(final byte[] buf, final int len) {
        HexBuffer hbuf = new HexBuffer();
        // len << 1 is len * 2. len must not exceed buf.length, or reading buf throws
        // ArrayIndexOutOfBoundsException.
        hbuf.data = new byte[len << 1];

        byte digits[] = hbuf.digits;
        byte b[] = hbuf.data;
        int pos = hbuf.offset;

        // "0" is the starting point of the range
        final int start = 0;
        // "len" is the ending point of the range
        final int end = len + start;

        for (int i = start; i < end; i++) {
            byte b2 = buf[i];
            // The mask after the shift drops sign-extension bits. Byte 0xAB (-85) gives index 10
            // and then 11, which are written as 'a' and 'b'.
            b[pos] = digits[(b2 >> 4) & 0xF];
            pos++;
            b[pos] = digits[b2 & 0xF];
            pos++;
        }

        hbuf.offset = pos;
        return hbuf.data;
    }

    static abstract class OutputBuffer {
        public byte[] data;
        public int offset;

        public OutputBuffer() {
        }
    }

    static final class HexBuffer extends OutputBuffer {
        private static final byte[] UPPER_DIGITS = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        private static final byte[] LOWER_DIGITS = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        /**
         * Lookup table indexed by nibble value 0 to 15.
         */
        final byte[] digits;

        public HexBuffer() {
            super();
            this.data = null;
            this.digits = LOWER_DIGITS;
            this.offset = 0;
        }
    }
}
