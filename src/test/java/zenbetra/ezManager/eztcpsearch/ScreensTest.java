/*
 * Checks SubActivity, PasswordActivity and the ezTCPInfo write path with no device. Blocks built
 * by TestSupport reach SubActivity through the extras a list row passes. The screen tests click
 * radios and buttons and then read fields and enabled states. The write tests rely on bad input
 * being refused with the app's own toast, since nothing answers here. The last test uses ezTCPInfo
 * alone: setOrgin loads a block, setters change values, SetData rebuilds orgin, and the test reads
 * bytes at offsets worked out from each record's length.
 */
package zenbetra.ezManager.eztcpsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenbetra.ezManager.eztcpsearch.TestSupport.addresses;
import static zenbetra.ezManager.eztcpsearch.TestSupport.block;
import static zenbetra.ezManager.eztcpsearch.TestSupport.bytes;
import static zenbetra.ezManager.eztcpsearch.TestSupport.details;
import static zenbetra.ezManager.eztcpsearch.TestSupport.record;
import static zenbetra.ezManager.eztcpsearch.TestSupport.waitFor;
import static zenbetra.ezManager.eztcpsearch.TestSupport.yes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens and the write rules that need no device. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Records are joined in block order, and each record's size counts its 4-byte head and 2-byte
     * crc. So the 8-byte 02/01 record carries 2 data bytes and the 12-byte 05/00 record carries 6,
     * of which only the first is set.
     */
    static final byte[] WIRED = block(record(2, 1, 8, bytes(0x23, 0)),
            addresses("10.1.2.3", "255.255.255.0", "10.1.2.1", "10.1.2.2"),
            record(5, 0, 12, bytes(0x00)), record(6, 0, 16, "1234".getBytes()), record(7, 0, 72, "Line 1".getBytes()));
    // CSC-H64 on DHCP with WLAN on, infrastructure on channel 6
    static final byte[] WLAN = block(record(2, 1, 8, bytes(0x33, 0)),
            addresses("10.1.2.4", "255.255.255.0", "10.1.2.1", "10.1.2.2"),
            record(5, 0, 12, bytes(0xA8)), record(6, 0, 16, new byte[0]), record(9, 0, 12, bytes(0x61, 2)),
            record(9, 1, 40, "office".getBytes()), record(9, 2, 28, new byte[0]),
            record(9, 8, 72, "secretkey12".getBytes()), record(9, 9, 40, new byte[0]));

    static String text(Activity activity, int id) {
        // Searching from the decor view finds an id anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // The TextView cast also covers EditText, so one helper reads both labels and input
        // fields.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean enabled(Activity activity, int id) {
        // Reads only the view's own enabled flag.
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void passwordScreenReturnsWhatWasTyped() {
        // Started with no intent; the screen needs none to return its result.
        PasswordActivity screen = Robolectric.setupActivity(PasswordActivity.class);
        ((EditText) screen.findViewById(R.id.editPassword)).setText("4321");
        screen.findViewById(R.id.PWbutton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The typed text returns under the "password" extra with RESULT_OK, the form SubActivity
        // is handed in badInputStopsTheWriteWithItsOwnToast and DeviceTest.write.
        assertEquals("4321", shadowOf(screen).getResultIntent().getStringExtra("password"));
    }

    @Test
    public void detailsShowWiredAndWlanDevices() {
        SubActivity wired = details(WIRED, "00:30:f9:00:00:01", "1.6A");
        assertEquals("ezManager (1.0)", wired.getTitle().toString());
        assertEquals("CSE-M32", text(wired, R.id.product_name));
        // The firmware extra is shown wrapped in parentheses.
        assertEquals("(1.6A)", text(wired, R.id.firm_ver));
        assertEquals("00:30:f9:00:00:01", text(wired, R.id.edit_mac));
        assertEquals(Arrays.asList("10.1.2.3", "255.255.255.0", "10.1.2.1", "10.1.2.2"), Arrays.asList(text(wired, R.id.edit_ip),
                text(wired, R.id.edit_subnet), text(wired, R.id.edit_gateway), text(wired, R.id.edit_dns_server)));
        // With options 0 the screen selects static IP, and for this block both the WLAN section
        // and the web button stay hidden.
        assertTrue(((RadioButton) wired.findViewById(R.id.static_ip_address)).isChecked());
        assertEquals(View.GONE, wired.findViewById(R.id.WLAN).getVisibility());
        assertEquals(View.GONE, wired.findViewById(R.id.web).getVisibility());

        SubActivity wlan = details(WLAN, "00:30:f9:00:00:02", "2.0B");
        assertEquals("CSC-H64", text(wlan, R.id.product_name));
        // The WLAN block shows both WLAN sections and the web button.
        assertEquals(View.VISIBLE, wlan.findViewById(R.id.WLAN).getVisibility());
        assertEquals(View.VISIBLE, wlan.findViewById(R.id.WLAN_OPTION).getVisibility());
        assertEquals(View.VISIBLE, wlan.findViewById(R.id.web).getVisibility());
        // Its options value 0xA8 selects dynamic IP, which leaves the IP field disabled.
        assertTrue(((RadioButton) wlan.findViewById(R.id.dynamic_ip_address)).isChecked());
        assertFalse(enabled(wlan, R.id.edit_ip));
        assertTrue(((RadioButton) wlan.findViewById(R.id.wlan_enable)).isChecked());
        assertTrue(((RadioButton) wlan.findViewById(R.id.infrastructure)).isChecked());
        // The spinner holds strings, so the channel is compared as "6".
        assertEquals("6", ((Spinner) wlan.findViewById(R.id.edit_channel)).getSelectedItem());
        assertEquals("office", text(wlan, R.id.edit_ssid));
        assertEquals("secretkey12", text(wlan, R.id.edit_shared_key));
    }

    @Test
    public void webButtonOfPhpProductOpensTheDevicePage() {
        // This block adds a 12/00 record whose text the screen shows as the product name.
        byte[] php = block(record(2, 1, 8, bytes(0x60, 0)), addresses("10.1.2.5", "255.255.255.0", "10.1.2.1", "10.1.2.2"),
                record(5, 0, 12, bytes(0x00)), record(12, 0, 22, "PHP-100".getBytes()));
        SubActivity sub = details(php, "00:30:f9:00:00:03", "1.0A");
        assertEquals("PHP-100", text(sub, R.id.product_name));
        assertEquals(View.GONE, sub.findViewById(R.id.WLAN).getVisibility());
        sub.findViewById(R.id.web).performClick();
        // The web button first asks in a dialog titled "Web page"; only Yes starts the browser
        // intent.
        assertEquals("Web page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        yes();
        Intent started = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://10.1.0.1"), started.getData());
    }

    @Test
    public void radiosEnableAndDisableTheirControls() {
        SubActivity sub = details(WLAN, "00:30:f9:00:00:02", "2.0B");
        int[] addressFields = {R.id.edit_ip, R.id.edit_subnet, R.id.edit_gateway, R.id.edit_dns_server};
        // Static enables all four address fields, and dynamic disables them again.
        sub.findViewById(R.id.static_ip_address).performClick();
        for (int id : addressFields)
            assertTrue(enabled(sub, id));
        sub.findViewById(R.id.dynamic_ip_address).performClick();
        for (int id : addressFields)
            assertFalse(enabled(sub, id));

        int[] wlanControls = {R.id.adhoc, R.id.infrastructure, R.id.softAP, R.id.edit_channel, R.id.edit_ssid, R.id.edit_shared_key};
        // Disabling WLAN turns off every WLAN control, including the channel spinner.
        sub.findViewById(R.id.wlan_disable).performClick();
        for (int id : wlanControls)
            assertFalse(enabled(sub, id));
        sub.findViewById(R.id.wlan_enable).performClick();
        for (int id : new int[] {R.id.adhoc, R.id.infrastructure, R.id.softAP, R.id.edit_ssid, R.id.edit_shared_key})
            assertTrue(enabled(sub, id));
        // Enabling WLAN again keeps infrastructure mode, so every control except the spinner comes
        // back.
        assertFalse("infrastructure has no channel", enabled(sub, R.id.edit_channel));

        // Ad hoc and softAP both enable the channel spinner.
        sub.findViewById(R.id.adhoc).performClick();
        assertTrue(enabled(sub, R.id.edit_channel));
        sub.findViewById(R.id.softAP).performClick();
        assertTrue(enabled(sub, R.id.edit_channel));
        // With softAP chosen, both IP-mode radios are disabled along with the IP field, so no IP
        // mode can be picked in that mode.
        for (int id : new int[] {R.id.edit_ip, R.id.static_ip_address, R.id.dynamic_ip_address})
            assertFalse(enabled(sub, id));
    }

    @Test
    public void ipFilterRefusesWhatIsNoDottedQuad() {
        EditText ip = details(WIRED, "00:30:f9:00:00:01", "1.6A").findViewById(R.id.edit_ip);
        // The filter judges the text an edit would produce. Appending ".2.25" to "10.1" gives four
        // parts, none over 255, so the edit is kept.
        ip.setText("10.1");
        ip.getText().append(".2.25");
        assertEquals("10.1.2.25", ip.getText().toString());
        // Appending "6" would make the last part 256, so the edit is dropped and the text stays as
        // it was.
        ip.getText().append("6");
        assertEquals("a part over 255", "10.1.2.25", ip.getText().toString());
        // A whole replacement is judged the same way. "300" is over 255 and "1.2.a" holds a
        // letter, so each is refused and the field is left empty, not with its old text.
        ip.setText("300");
        assertEquals("", ip.getText().toString());
        ip.setText("1.2.a");
        assertEquals("", ip.getText().toString());
    }

    private static void writeAndExpect(int field, String value, String toast) {
        // A new screen per call keeps an earlier bad value from being the one that stops the next
        // write.
        SubActivity sub = details(WLAN, "00:30:f9:00:00:02", "2.0B");
        // Static IP enables the address fields so they can be set and checked.
        sub.findViewById(R.id.static_ip_address).performClick();
        ((EditText) sub.findViewById(field)).setText(value);
        sub.findViewById(R.id.write).performClick();
        yes();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // A refused write must leave Write enabled for another try.
        assertTrue(enabled(sub, R.id.write));
    }

    @Test
    public void badInputStopsTheWriteWithItsOwnToast() {
        writeAndExpect(R.id.edit_subnet, "255.255", "Please check the Subnet Mask.");
        writeAndExpect(R.id.edit_gateway, "10.1", "Please check the Gateway.");
        writeAndExpect(R.id.edit_dns_server, "10.1.2", "Please check the DNS Server.");
        // An empty SSID is refused. "abc", three characters, is refused as a shared key.
        writeAndExpect(R.id.edit_ssid, "", "Please check the SSID.");
        writeAndExpect(R.id.edit_shared_key, "abc", "Please check the Shared Key.");

        SubActivity wired = details(WIRED, "00:30:f9:00:00:01", "1.6A");
        // With every field valid, Yes on this block opens the password screen, which the test
        // checks by its class name.
        wired.findViewById(R.id.write).performClick();
        yes();
        Intent asked = shadowOf(wired).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), asked.getComponent().getClassName());
        // The three-character "123" comes back as PasswordActivity would send it and draws the
        // app's own refusal toast.
        shadowOf(wired).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("password", "123"));
        waitFor(() -> "Please check the Password.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void writtenBlockCarriesTheOptionsAndKeys() {
        // options 0x08 alone reads as DHCP: turning it off clears both DHCP bits
        byte[] wired = block(record(2, 1, 8, bytes(0x23, 0)), addresses("10.1.2.3", "255.255.255.0", "10.1.2.1", "10.1.2.2"),
                record(5, 0, 12, bytes(0x08)));
        ezTCPInfo dhcp = new ezTCPInfo();
        // setOrgin parses the block, and options 0x08 alone sets bDhcpOption.
        dhcp.setOrgin(wired, wired.length);
        assertTrue(dhcp.bDhcpOption);
        dhcp.SetDHCP(false);
        // SetData returns 1 here after DHCP is turned off.
        assertEquals(1, dhcp.SetData());
        // The 12-byte 05/00 record comes last, so its first data byte sits at length − 12 + 4 =
        // length − 8. Both bits of mask 0x28 must be clear there.
        assertEquals(0, dhcp.orgin[wired.length - 8] & 0x28);

        // a 128-bit WEP key in 26 hex digits fills all 13 bytes of its 09/03 record
        byte[] wep = block(record(2, 1, 8, bytes(0x33, 0)), record(9, 3, 60, new byte[0]));
        // The 8-byte 02/01 record comes first, so the 09/03 record starts at 8 and its data at 12.
        ezTCPInfo wep128 = new ezTCPInfo();
        wep128.setOrgin(wep, wep.length);
        // Read pairwise as hex, the 26 digits give the 13 bytes 1 to 13.
        wep128.SetSharedKey("0102030405060708090a0b0c0d");
        assertEquals(1, wep128.SetData());
        // Bytes 12 to 25 are compared: the 13 key bytes and the 0 after them, so the key fills its
        // place and goes no further.
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0), Arrays.copyOfRange(wep128.orgin, 12, 26));

        ezTCPInfo info = new ezTCPInfo();
        // WLAN ends with the 40-byte 09/09 record.
        info.setOrgin(WLAN, WLAN.length);
        info.SetSSID("IEEE");
        info.SetSharedKey("password");
        assertEquals(1, info.SetData());
        // at = length − 40 is therefore that record's code byte.
        int at = WLAN.length - 40;
        assertEquals(0x09, info.orgin[at]);
        // The expected 32 bytes come from the hex string below, two digits per byte.
        byte[] psk = new byte[32];
        for (int i = 0; i < 32; i++)
            psk[i] = (byte) Integer.parseInt("f42c6fc52df0ebef9ebb4b90b38a5f902e83fe1b135a70e23aed762e9710a12e".substring(2 * i, 2 * i + 2), 16);
        // They must fill data offsets at + 4 to at + 35.
        assertArrayEquals(psk, Arrays.copyOfRange(info.orgin, at + 4, at + 36));
        // The record's crc16 covers its first 38 bytes and sits in the last two, low byte first,
        // so SetData must recompute it after the key changes. The short cast drops the sign bits
        // of the unmasked high byte.
        short crc = Common.crc16(Arrays.copyOfRange(info.orgin, at, at + 38), 38);
        assertEquals(crc, (short) ((info.orgin[at + 38] & 0xFF) | info.orgin[at + 39] << 8));
    }
}
