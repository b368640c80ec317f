/*
 * Stand-in for the BLE library's model.ScanRecord (not served by any registry): the advertising
 * data of a scan result split into its AD structures (length, type, data).
 */
package cn.com.heaton.blelibrary.ble.model;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScanRecord {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;

    private final byte[] bytes;
    private final Map<Integer, byte[]> fields;
    private final String deviceName;

    private ScanRecord(byte[] bytes, Map<Integer, byte[]> fields, String deviceName) {
        this.bytes = bytes;
        this.fields = fields;
        this.deviceName = deviceName;
    }

    /**
     * Reads AD structures until a zero length or the end of the record; a structure that runs
     * past the end is dropped.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        Map<Integer, byte[]> fields = new LinkedHashMap<>();
        String name = null;
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            if (length == 0 || pos + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + length);
            fields.put(type, data);
            if (type == TYPE_COMPLETE_NAME || (type == TYPE_SHORT_NAME && name == null)) {
                name = new String(data, StandardCharsets.UTF_8);
            }
            pos += 1 + length;
        }
        return new ScanRecord(scanRecord, fields, name);
    }

    @Override
    public String toString() {
        return "ScanRecord{name=" + deviceName + ", types=" + fields.keySet() + ", " + bytes.length + " bytes}";
    }
}
