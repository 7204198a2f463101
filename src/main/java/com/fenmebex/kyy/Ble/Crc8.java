package com.fenmebex.kyy.Ble;

/**
 * CRC-8 of a frame's payload bytes (polynomial x^8 + x^2 + x + 1, 0x07, initial value 0, no
 * reflection), the checksum byte that commands to and frames from the mattress carry.
 */
public class Crc8 {

    /**
     * @param hex the bytes as hex text, two digits a byte, either case
     * @return the CRC as lowercase hex without a leading zero (callers pad it to two digits)
     */
    public static String GetCRC8(String hex) {
        int crc = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return Integer.toHexString(crc);
    }
}
