/*
 * RC4 key scheduling and keystream XOR for decoding device payloads, plus a 16-bit CRC and small
 * character and hex-digit conversions. Both rc4_crypt variants restart their counters at zero and
 * change the state array in place, so each call needs a state freshly built by rc4_init.
 */
package zenbetra.ezManager.eztcpsearch;

public class Common {
    public static short ezmanager_seq_id = 0;

    /**
     * Fills rc4 with 0..255, then swaps each slot with one picked by the running sum of state and
     * key bytes, cycling the key index through 0..key_size-1. rc4 needs at least 256 bytes and
     * key_size must not exceed key.length.
     */
    public void rc4_init(byte[] rc4, byte[] key, int key_size) {
        for (int i = 0; i < 256; i++) {
            rc4[i] = (byte) i;
        }
        int j = 0;
        int k = 0;
        for (int i = 0; i < 256; i++) {
            // Bytes are signed, so the sum may be negative; adding 256 then gives the same 0..255
            // result as unsigned math. Example: state byte -56 (unsigned 200), j 10 and key byte 0
            // give -46, which becomes 210.
            j = (rc4[i] + j + key[k]) % 256;
            if (j < 0) {
                j += 256;
            }
            int nTemp = rc4[i];
            rc4[i] = rc4[j];
            rc4[j] = (byte) nTemp;
            k++;
            if (k >= key_size) {
                k = 0;
            }
        }
    }

    /** Decrypts {@code len} bytes of {@code input}, skipping its 32-byte header. */
    public void rc4_crypt(byte[] rc4, byte[] output, byte[] input, int len) {
        // input needs at least len + 32 bytes and output at least len bytes.
        int c = 0;
        int i = 0;
        int j = 0;
        while (c < len) {
            i = (i + 1) % 256;
            j = (rc4[i] + j) % 256;
            if (j < 0) {
                j += 256;
            }
            int nTemp = rc4[i];
            rc4[i] = rc4[j];
            rc4[j] = (byte) nTemp;
            // The byte cast keeps the low 8 bits of the sum, and the check below turns a negative
            // result into the unsigned index 0..255.
            int Index = (byte) ((rc4[i] + rc4[j]) % 256);
            if (Index < 0) {
                Index += 256;
            }
            output[c] = (byte) (input[c + 32] ^ rc4[Index]);
            c++;
        }
    }

    /**
     * Produces the same keystream as rc4_crypt but reads input from offset 0. Running it again
     * from a fresh state built with the same key restores the data, because XOR undoes itself.
     */
    public void rc4_crypt_no_header(byte[] rc4, byte[] output, byte[] input, int len) {
        int c = 0;
        int i = 0;
        int j = 0;
        while (c < len) {
            i = (i + 1) % 256;
            j = (rc4[i] + j) % 256;
            if (j < 0) {
                j += 256;
            }
            int nTemp = rc4[i];
            rc4[i] = rc4[j];
            rc4[j] = (byte) nTemp;
            int Index = (byte) ((rc4[i] + rc4[j]) % 256);
            if (Index < 0) {
                Index += 256;
            }
            output[c] = (byte) (input[c] ^ rc4[Index]);
            c++;
        }
    }

    /**
     * The upper 16 bits of crc are the register, starting at 0xFFFF, and the polynomial is 0x1021.
     * Each byte enters bits 8..15 and is shifted in one bit at a time, XORing the polynomial
     * whenever a set bit leaves the top. The last 16 shifts push zeros through, and the upper half
     * is returned.
     */
    public static short crc16(byte[] buf, int len) {
        int i = 0;
        int crc = 0xFFFF0000;
        while (len > 0) {
            int buf_data = buf[i] & 255;
            crc += buf_data << 8;
            len--;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x80000000) != 0) {
                    crc = (crc << 1) ^ 0x10210000;
                } else {
                    crc <<= 1;
                }
            }
            i++;
        }
        for (int j = 0; j < 16; j++) {
            if ((crc & 0x80000000) != 0) {
                crc = (crc << 1) ^ 0x10210000;
            } else {
                crc <<= 1;
            }
        }
        return (short) (crc >> 16);
    }

    /**
     * 0 gives "A" and 2 gives "C"; values outside 0..26 return null.
     */
    public static String ChangetoAlpabet(int ch) {
        String alphabet = null;
        if (ch >= 0 && ch <= 26) {
            int number = ch + 65;
            alphabet = String.format("%c", number);
        }
        return alphabet;
    }

    /**
     * 'c' gives 12 and '7' gives 7; any other character throws NumberFormatException.
     */
    public static int convertHexToDec(char ch) {
        if (ch != 'A' && ch != 'a') {
            if (ch != 'B' && ch != 'b') {
                if (ch != 'C' && ch != 'c') {
                    if (ch != 'D' && ch != 'd') {
                        if (ch != 'E' && ch != 'e') {
                            if (ch != 'F' && ch != 'f') {
                                if (ch > '9' || ch < '0') {
                                    throw new NumberFormatException("Wrong character: " + ch);
                                }
                                return ch - '0';
                            }
                            return 15;
                        }
                        return 14;
                    }
                    return 13;
                }
                return 12;
            }
            return 11;
        }
        return 10;
    }

    /** Replaces every non-hex character of the trimmed input with "0". */
    public String ATOI(String sTmp) {
        // Example: " 1g2F " becomes "102F"; a null argument throws at trim.
        String tTmp = "";
        String s = sTmp.trim();
        for (int i = 0; i < s.length(); i++) {
            String cTmp = s.substring(i, i + 1);
            if (cTmp.equals("0") || cTmp.equals("1") || cTmp.equals("2") || cTmp.equals("3") || cTmp.equals("4") || cTmp.equals("5") || cTmp.equals("6") || cTmp.equals("7") || cTmp.equals("8") || cTmp.equals("9") || cTmp.equals("A") || cTmp.equals("a") || cTmp.equals("B") || cTmp.equals("b") || cTmp.equals("C") || cTmp.equals("c") || cTmp.equals("D") || cTmp.equals("d") || cTmp.equals("E") || cTmp.equals("e") || cTmp.equals("F") || cTmp.equals("f")) {
                tTmp = tTmp + cTmp;
            } else {
                tTmp = tTmp + "0";
            }
        }
        return tTmp;
    }
}
