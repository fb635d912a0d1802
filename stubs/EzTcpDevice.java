// Stand-in for ezTCP devices (not their firmware): answers the app's UDP protocol on port 50005 for the devices
// of a plain text file (stubs/devices.txt): search all (type 1), search one MAC (type 2) and write (type 3).
// Each device's state is its record block: replies encrypt it, a write that passes replaces it.
// Start it with stubs/eztcp.sh, which runs it in the network namespace eztcp; it needs target/classes (Common.crc16).

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import zenbetra.ezManager.eztcpsearch.Common;

public class EzTcpDevice {
    static final List<String> NAMES = Arrays.asList("product", "ip", "subnet", "gateway", "dns", "options",
            "password", "comment", "wlan", "ssid", "key", "psk");
    // code, id and data size of each record named above
    static final int[][] RECORDS = {{2, 1, 2}, {3, 0, 6}, {3, 1, 6}, {3, 2, 6}, {3, 3, 6}, {5, 0, 6},
            {6, 0, 10}, {7, 0, 66}, {9, 0, 6}, {9, 1, 34}, {9, 8, 66}, {9, 9, 34}};
    static final List<String> TEXTS = Arrays.asList("password", "comment", "ssid", "key");

    static class Device {
        byte[] mac;
        byte[] firmware;
        byte[] block = new byte[0];
    }

    public static void main(String[] args) throws Exception {
        List<Device> devices = load(args[0]);
        DatagramSocket socket = new DatagramSocket(50005);
        System.out.println("ready " + devices.size());
        byte[] buf = new byte[2048];
        Random random = new Random();
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            if (packet.getLength() < 32 || buf[0] != 0x2A || buf[1] != 0x76 || buf[2] != 0x4E || buf[3] != 0x01 || buf[5] != 0x01)
                continue;
            byte type = buf[6];
            for (Device device : devices) {
                boolean mine = Arrays.equals(Arrays.copyOfRange(buf, 10, 16), device.mac);
                byte[] reply;
                if (type == 1 || (type == 2 && mine)) {
                    byte[] key = new byte[2];
                    random.nextBytes(key);
                    byte[] data = rc4(key[0], key[1], device.block);
                    reply = Arrays.copyOf(header(buf, device, key, 0), 32 + data.length);
                    System.arraycopy(data, 0, reply, 32, data.length);
                } else if (type == 3 && mine) {
                    byte[] block = rc4(buf[8], buf[9], Arrays.copyOfRange(buf, 32, packet.getLength()));
                    byte[] password = password(device.block);
                    int error = password != null && !Arrays.equals(password, new byte[8]) && !Arrays.equals(password, password(block)) ? 2 : 0;
                    if (error == 0)
                        device.block = block;
                    reply = header(buf, device, new byte[2], error);
                } else {
                    continue;
                }
                System.out.println("type " + type + " for " + device.mac[5] + ": " + reply.length + " bytes");
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
        }
    }

    static byte[] header(byte[] request, Device device, byte[] key, int error) {
        byte[] head = Arrays.copyOf(request, 32);
        head[5] = (byte) 0x81;
        head[7] = (byte) error;
        head[8] = key[0];
        head[9] = key[1];
        System.arraycopy(device.mac, 0, head, 10, 6);
        System.arraycopy(device.firmware, 0, head, 17, 3);
        return head;
    }

    static byte[] rc4(byte key14, byte key15, byte[] data) throws Exception {
        byte[] key = new byte[16];
        key[14] = key14;
        key[15] = key15;
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return cipher.doFinal(data);
    }

    /** The 8 password bytes of a block's 06/00 record, or null when it has none. */
    static byte[] password(byte[] block) {
        for (int at = 0; at + 4 <= block.length; ) {
            int length = (block[at + 2] & 0xFF) | (block[at + 3] & 0xFF) << 8;
            if (length < 4)
                break;
            if (block[at] == 6 && block[at + 1] == 0 && at + 12 <= block.length)
                return Arrays.copyOfRange(block, at + 4, at + 12);
            at += length;
        }
        return null;
    }

    /** Reads devices: each begins with "mac", then "firmware", then its records in block order. */
    static List<Device> load(String file) throws Exception {
        List<Device> devices = new ArrayList<>();
        Device device = null;
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String name = line.split(" ", 2)[0];
            String value = line.substring(name.length()).trim();
            if (name.equals("mac")) {
                device = new Device();
                device.mac = numbers("0x" + value.replace(":", " 0x"));
                devices.add(device);
            } else if (name.equals("firmware")) {
                device.firmware = numbers(value);
            } else {
                int[] layout = RECORDS[NAMES.indexOf(name)];
                byte[] record = new byte[4 + layout[2] + 2];
                record[0] = (byte) layout[0];
                record[1] = (byte) layout[1];
                record[2] = (byte) record.length;
                record[3] = (byte) (record.length >> 8);
                byte[] data = TEXTS.contains(name) ? value.getBytes(Charset.forName("EUC-KR")) : numbers(value);
                System.arraycopy(data, 0, record, 4, data.length);
                short crc = Common.crc16(record, record.length - 2);
                record[record.length - 2] = (byte) crc;
                record[record.length - 1] = (byte) (crc >> 8);
                byte[] block = Arrays.copyOf(device.block, device.block.length + record.length);
                System.arraycopy(record, 0, block, device.block.length, record.length);
                device.block = block;
            }
        }
        return devices;
    }

    /** Bytes from numbers split by spaces or dots (0x for hex). */
    static byte[] numbers(String value) {
        if (value.isEmpty())
            return new byte[0];
        String[] parts = value.split("[ .]+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
            bytes[i] = (byte) (int) Integer.decode(parts[i]);
        return bytes;
    }
}
