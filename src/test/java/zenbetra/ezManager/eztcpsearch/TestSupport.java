package zenbetra.ezManager.eztcpsearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: record blocks as devices send them, and waiting for the app's threads. */
final class TestSupport {
    private TestSupport() {
    }

    /** A record: code, id, its whole length (LE), data, and crc16 of the rest in the last two bytes. */
    static byte[] record(int code, int id, int size, byte[] data) {
        byte[] record = new byte[size];
        record[0] = (byte) code;
        record[1] = (byte) id;
        record[2] = (byte) size;
        record[3] = (byte) (size >> 8);
        System.arraycopy(data, 0, record, 4, data.length);
        short crc = Common.crc16(record, size - 2);
        record[size - 2] = (byte) crc;
        record[size - 1] = (byte) (crc >> 8);
        return record;
    }

    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            bytes[i] = (byte) values[i];
        return bytes;
    }

    static byte[] block(byte[]... records) {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        for (byte[] record : records)
            block.write(record, 0, record.length);
        return block.toByteArray();
    }

    /** The four 03 records: IP, subnet, gateway and DNS. */
    static byte[] addresses(String ip, String subnet, String gateway, String dns) {
        String[] values = {ip, subnet, gateway, dns};
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int id = 0; id < 4; id++) {
            String[] parts = values[id].split("\\.");
            byte[] record = record(3, id, 12, bytes(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
            records.write(record, 0, record.length);
        }
        return records.toByteArray();
    }

    /** SubActivity as MainActivity opens it for a row. */
    static SubActivity details(byte[] block, String mac, String firmware) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("ByteInOrgin", block).putExtra("TextInMac", mac).putExtra("TextInFirmver", firmware);
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    /** Answers Yes in the dialog shown last. */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's threads post to it. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
