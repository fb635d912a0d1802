/*
 * Drives the three screens through Robolectric against device programs that stubs/eztcp.sh starts
 * on UDP port 50005. search builds MainActivity and waits for its background search to end. tap
 * clicks a list row and returns the intent MainActivity started for a result, and open turns that
 * intent into a running SubActivity whose buttons write and reload press. Background results
 * appear only once the main looper runs, so each check polls through TestSupport.waitFor, which
 * idles the looper between tries. A write changes the device, and later reloads and reopened rows
 * in the same test read that change back.
 */
package zenbetra.ezManager.eztcpsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenbetra.ezManager.eztcpsearch.ScreensTest.text;
import static zenbetra.ezManager.eztcpsearch.TestSupport.idle;
import static zenbetra.ezManager.eztcpsearch.TestSupport.waitFor;
import static zenbetra.ezManager.eztcpsearch.TestSupport.yes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.BindException;
import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to devices, against the stand-in of stubs/ started from stubs/devices.txt for each test. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Rows are ordered by MAC. This one first differs from WIRED_MAC at its fourth byte, 10
     * against 20 in hex, so it is row 0 and the wired device is row 1.
     */
    static final String WLAN_MAC = "00:30:f9:10:00:02";
    static final String WIRED_MAC = "00:30:f9:20:00:01";

    static void devices(String command) throws Exception {
        // inheritIO passes the script's output to the test's own console.
        Process script = new ProcessBuilder("bash", "stubs/eztcp.sh", command).inheritIO().start();
        // waitFor blocks until the script ends, and any non-zero exit fails the test.
        assertEquals("stubs/eztcp.sh " + command, 0, script.waitFor());
    }

    @Before
    public void startDevices() throws Exception {
        devices("start");
    }

    /** The app's threads hold UDP port 50005 a little after their last message: check only once they have sent it. */
    static boolean portFree() {
        // Binding the port is itself the check: it succeeds only while no socket holds 50005, and
        // try-with-resources closes it at once so the app can bind it next.
        try (DatagramSocket free = new DatagramSocket(50005)) {
            return true;
        } catch (BindException e) {
            // BindException means the port is still held. Any other failure ends the test rather
            // than being read as busy.
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void waitForThreads() {
        // Waits, within TestSupport.waitFor's 15 seconds, until the last exchange has let go of
        // the port, so no thread of this test still holds it when the next test searches.
        waitFor(DeviceTest::portFree);
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        // Runs once after the last test; between tests the devices stay running.
        devices("stop");
    }

    static MainActivity search() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // setupActivity runs creation through resume, so the disabled button proves the search
        // already started there.
        assertFalse("disabled while it searches", main.mSearch_all.isEnabled());
        // Returning only once the button is enabled again and the port is free means the list is
        // final.
        waitFor(() -> main.mSearch_all.isEnabled() && portFree());
        return main;
    }

    static View row(MainActivity main, int position) {
        // A null convertView makes the adapter build a new row from its current data, so the view
        // reflects data changed after the list was drawn.
        return main.MyList.getAdapter().getView(position, null, main.MyList);
    }

    static Intent tap(MainActivity main, int position) {
        // Clicks as a user would, passing the position as the row id too. Robolectric records the
        // activity started for a result, and its intent carries what the row hands to the detail
        // screen.
        main.MyList.performItemClick(row(main, position), position, position);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    static SubActivity open(Intent intent) {
        // setup runs create, start and resume, so the screen has shown the intent's data before
        // the test reads it.
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    static String toast() {
        // Null until a toast appears; callers call equals on the expected text, so null just fails
        // the comparison and the wait goes on.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Write, Yes, and the password when the device asks for one; waits for the device's answer. */
    static void write(SubActivity sub, String password, String answer) {
        sub.findViewById(R.id.write).performClick();
        // Confirms the write in the dialog that the Write button opens.
        yes();
        // A null password means the test expects the write to go out without a password screen.
        if (password != null) {
            Intent asked = shadowOf(sub).getNextStartedActivityForResult().intent;
            PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, asked).setup().get();
            ((EditText) screen.findViewById(R.id.editPassword)).setText(password);
            screen.findViewById(R.id.PWbutton).performClick();
            // Robolectric does not pass results between activities by itself, so the password
            // screen's code and intent are handed to SubActivity by hand.
            shadowOf(sub).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        // The expected toast can also be the app's own refusal, as badIpIsNotSent uses.
        waitFor(() -> answer.equals(toast()));
    }

    /** Taps Reload, which must not hold the screen while the device answers, and waits until it shows what it read. */
    static void reload(SubActivity sub, BooleanSupplier shown) {
        // Waiting first keeps the tap from starting while an earlier write or read still holds the
        // port.
        waitFor(() -> sub.buttonReload.isEnabled() && portFree());
        long tapped = System.nanoTime();
        sub.buttonReload.performClick();
        // 250,000,000 ns is 250 ms, the longest the click handler may take.
        assertTrue("the tap returns at once", System.nanoTime() - tapped < 250_000_000L);
        // The read has ended only when the field shows it, the button is enabled again and the
        // port is free.
        waitFor(() -> shown.getAsBoolean() && sub.buttonReload.isEnabled() && portFree());
    }

    @Test
    public void searchListsDevicesSortedByMac() {
        MainActivity main = search();
        assertEquals("ezManager (1.0)", main.getTitle().toString());
        assertEquals(2, main.MyList.getAdapter().getCount());
        View wlan = row(main, 0);
        View wired = row(main, 1);
        assertEquals("CSC-H64", text(wlan, R.id.maintext));
        assertEquals(WLAN_MAC + "  (10.50.0.2)", text(wlan, R.id.subtext));
        assertEquals("Boiler room", text(wired, R.id.maintext));
        assertEquals(WIRED_MAC + "  (10.50.0.2)", text(wired, R.id.subtext));
        // Only row 0 shows the web icon, and tapping it asks for confirmation before the browser
        // intent starts.
        assertEquals(View.GONE, wired.findViewById(R.id.img_web).getVisibility());
        View web = wlan.findViewById(R.id.img_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        web.performClick();
        yes();
        assertEquals(Uri.parse("http://10.1.0.1"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void searchWithoutDevicesSaysNoResponseAndTheButtonSearchesAgain() throws Exception {
        // With the devices stopped no reply can arrive, so the search ends with the no-response
        // toast and an empty list.
        devices("stop");
        MainActivity main = search();
        assertEquals("No response from the ezTCP.", toast());
        assertEquals(0, main.MyList.getAdapter().getCount());
        devices("start");
        main.mSearch_all.performClick();
        assertFalse(main.mSearch_all.isEnabled());
        // The sleep lets replies arrive without idling the looper. The ListView's count then
        // equals the adapter's only if the list was told of each row as it was added, not just
        // when the search ended.
        Thread.sleep(1000);
        assertEquals("the list is told of each row it gets", main.MyList.getAdapter().getCount(), main.MyList.getCount());
        waitFor(() -> main.mSearch_all.isEnabled() && portFree());
        assertEquals(2, main.MyList.getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensItsDetails() {
        SubActivity sub = open(tap(search(), 1));
        assertEquals("CSE-M32", text(sub, R.id.product_name));
        assertEquals("(1.6A)", text(sub, R.id.firm_ver));
        assertEquals(WIRED_MAC, text(sub, R.id.edit_mac));
        assertEquals("10.50.0.21", text(sub, R.id.edit_ip));
    }

    @Test
    public void reloadRefillsAnEditedField() {
        SubActivity sub = open(tap(search(), 1));
        ((EditText) sub.findViewById(R.id.edit_ip)).setText("10.50.0.99");
        reload(sub, () -> "10.50.0.21".equals(text(sub, R.id.edit_ip)));
    }

    @Test
    public void writtenStaticIpIsWhatReloadShows() {
        SubActivity sub = open(tap(search(), 0));
        ((EditText) sub.findViewById(R.id.edit_ip)).setText("10.50.0.77");
        // Row 0's device needs no password, hence null.
        write(sub, null, "Success");
        ((EditText) sub.findViewById(R.id.edit_ip)).setText("10.50.0.99");
        reload(sub, () -> "10.50.0.77".equals(text(sub, R.id.edit_ip)));
    }

    @Test
    public void writeWithAWrongPasswordIsRefused() {
        SubActivity sub = open(tap(search(), 1));
        // The device refuses "9999", the written password differs from the "1234" that
        // backAfterWrite gets accepted, and its refusal shows as this toast.
        write(sub, "9999", "Fail : Password mismatch");
    }

    @Test
    public void badIpIsNotSent() {
        SubActivity sub = open(tap(search(), 0));
        ((EditText) sub.findViewById(R.id.edit_ip)).setText("10.50.0");
        write(sub, null, "Please check the IP Address.");
        // Once the port is free, any exchange has ended, and after idling its reply toast would
        // have replaced this one. The same text still showing means nothing reached the device.
        waitFor(DeviceTest::portFree);
        idle();
        assertEquals("Please check the IP Address.", toast());
    }

    @Test
    public void backAfterWriteHandsTheNewBlockToTheRow() {
        MainActivity main = search();
        Intent opened = tap(main, 1);
        SubActivity sub = open(opened);
        ((EditText) sub.findViewById(R.id.edit_ip)).setText("10.50.0.66");
        write(sub, "1234", "Success");
        // Back ends SubActivity with a result carrying the written block.
        sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // As in write, the result is handed over by hand.
        shadowOf(main).receiveResult(opened, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        // Reopening row 1 without a new search shows the written IP, so MainActivity kept the
        // returned block for that row.
        assertEquals("10.50.0.66", text(open(tap(main, 1)), R.id.edit_ip));
    }

    @Test
    public void writeKeepsTheChannel() {
        SubActivity sub = open(tap(search(), 0));
        // No field is changed, so the write sends back the channel the device already holds.
        write(sub, null, "Success");
        ((Spinner) sub.findViewById(R.id.edit_channel)).setSelection(0);
        reload(sub, () -> "6".equals(((Spinner) sub.findViewById(R.id.edit_channel)).getSelectedItem()));
    }
}
