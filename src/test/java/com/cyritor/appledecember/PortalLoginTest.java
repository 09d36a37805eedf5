/*
 * Robolectric tests drive the portal login screens by clicking their on-screen keyboard keys. They
 * then check the field text, the result code each screen finishes with, and the Server and
 * PlayerServer slots it wrote. Keys are found by resource name at run time, so typing a string
 * becomes a series of clicks, and typing a host needs both the letter panel and the symbol panel.
 * Calling createInstance again on a database reloads its slots from storage, which separates what
 * a screen saved from what it only changed in memory. The last test builds the two edit dialogs
 * directly and checks their field errors, connect callback and password masking.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyritor.appledecember.Database.ServerDatabase;
import com.cyritor.appledecember.Database.ServerPlayerDatabase;
import com.cyritor.appledecember.Models.PlayerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screens typed with FullKeyboard, the account slots they write, and the edit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Recreates both database singletons before every test, so each test starts from the slots as
     * stored and Server.getServer and PlayerServer.getServer have slots to return.
     */
    @Before
    public void openDatabases() {
        ServerDatabase.createInstance(app);
        ServerPlayerDatabase.createInstance(app);
    }

    /**
     * Runs the activity through create, start and resume, passing position and index unchanged as
     * the int extras serverPosition and serverIndex. The tests use position 0 to add into slot
     * index and position 1 to edit a stored slot.
     */
    private static <T extends Activity> T open(Class<T> screen, int position, int index) {
        Intent intent = new Intent().putExtra("serverPosition", position).putExtra("serverIndex", index);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The key view is resolved from the name "numeric_" + key through getIdentifier, so every key
     * name used here must match a view id declared in the app's resources.
     */
    private static void press(Activity a, String key) {
        a.findViewById(a.getResources().getIdentifier("numeric_" + key, "id", a.getPackageName())).performClick();
    }

    /** Types lower-case letters, digits, '.' and ' ' on the letter panel. */
    private static void type(Activity a, String text) {
        for (char c : text.toCharArray()) {
            // Each character picks its key by name: '.' becomes "dot", ' ' becomes "space", and
            // anything else is used as it is. So "y tv" clicks numeric_y, numeric_space, numeric_t
            // and numeric_v.
            press(a, c == '.' ? "dot" : c == ' ' ? "space" : String.valueOf(c));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clears the current field and types a host: "http://" + host + ":" + port on both panels. */
    private static void typeHost(Activity a, String host, String port) {
        // Clearing first makes the host replace whatever the focused field held instead of being
        // appended to it.
        press(a, "clear");
        type(a, "http");
        // The ':' and '/' keys sit on the symbols panel, and small_case_1 switches back so the
        // host name is typed with letter keys.
        press(a, "symbols");
        press(a, "colon_1");
        press(a, "division_1");
        press(a, "division_1");
        press(a, "small_case_1");
        type(a, host);
        press(a, "symbols");
        press(a, "colon_1");
        // On the symbols panel the digits are keys numeric_11 to numeric_20: '1' to '9' map to 11
        // to 19 and '0' maps to 20. For "8080" the clicks are 18, 20, 18, 20.
        for (char d : port.toCharArray()) press(a, String.valueOf(10 + (d == '0' ? 10 : d - '0')));
        // Back on the letter panel, later calls to type reach letter keys again.
        press(a, "small_case_1");
    }

    @Test
    public void addPortalWithTheKeyboardWritesTheSlot() {
        // An empty slot opened for adding shows the device's first MAC address and the default
        // name PORTAL.
        PortalLoginActivity login = open(PortalLoginActivity.class, 0, 0);
        assertEquals("MAC ID: " + NetworkUtility.getMacAddresses(app)[0], text(login, R.id.mac_text));
        assertEquals("PORTAL", text(login, R.id.portal_name));

        // change_case is pressed before and after the 'm' so only that letter is upper case. The
        // trailing 'x' is then removed by delete, leaving "My tv".
        press(login, "clear");
        press(login, "change_case");
        type(login, "m");
        press(login, "change_case");
        type(login, "y tvx");
        press(login, "delete");
        assertEquals("My tv", text(login, R.id.portal_name));

        // next moves input from the name field to the host field.
        press(login, "next");
        typeHost(login, "portal.example", "8080");
        assertEquals("http://portal.example:8080", text(login, R.id.portal_host));

        press(login, "next");                       // no credentials yet: stays on the host
        type(login, "x");
        assertEquals("http://portal.example:8080x", text(login, R.id.portal_host));
        // Removes the stray 'x' so the host is a valid URL again before credentials are turned on.
        press(login, "delete");
        ((CheckBox) login.findViewById(R.id.use_credential)).setChecked(true);
        // Checking the box shows the credential fields, which lets next move on from the host.
        assertEquals(View.VISIBLE, login.findViewById(R.id.credential_group).getVisibility());
        // Focus goes from host to username to password, then previous returns to the username.
        // There "1" is appended after the existing text, giving "user1" while the password stays
        // "pw".
        press(login, "next");
        type(login, "user");
        press(login, "next");
        type(login, "pw");
        press(login, "previous");
        type(login, "1");
        press(login, "connect");

        // Connecting from the portal screen finishes it with result code 1231.
        assertTrue(login.isFinishing());
        assertEquals(1231, shadowResult(login));
        // Before any reload, the slot already holds the typed values in memory.
        Server slot = Server.getServer(0);
        assertEquals("http://portal.example:8080", slot.getHost());
        assertEquals("user1", slot.getUsername());
        assertEquals("pw", slot.getPassword());

        ServerDatabase.createInstance(app);         // as after a restart: read back from SQLite
        Server stored = Server.getServer(0);
        assertEquals("My tv", stored.getServername());
        assertEquals("http://portal.example:8080", stored.getHost());
        assertEquals(NetworkUtility.getMacAddresses(app)[0], stored.getMac());
        assertTrue(stored.isCredetialUsed());
        // After the save, the reloaded table reports two active servers out of five slots.
        assertEquals(2, ServerDatabase.getInstance().getActiveServers().size());
        assertEquals(5, ServerDatabase.getInstance().getServers().size());

        // An Xtream account: the same screen on a PlayerServer slot, finishing with 1232; a host
        // stored among the portals is no Xtream duplicate.
        M3uPortalLoginActivity m3u = open(M3uPortalLoginActivity.class, 0, 0);
        press(m3u, "clear");
        type(m3u, "xtream");
        press(m3u, "next");
        typeHost(m3u, "portal.example", "8080");
        press(m3u, "connect");
        assertEquals(1232, shadowResult(m3u));
        // Reloading the account table shows the account was stored. Portal slot 1 still has its
        // default name, so the account screen wrote no portal slot.
        ServerPlayerDatabase.createInstance(app);
        assertEquals("xtream", PlayerServer.getServer(0).getServername());
        assertEquals("http://portal.example:8080", PlayerServer.getServer(0).getHost());
        assertEquals("PORTAL", Server.getServer(1).getServername());
    }

    /**
     * Reads the code passed to setResult through the activity's Robolectric shadow.
     */
    private static int shadowResult(Activity a) {
        return org.robolectric.Shadows.shadowOf(a).getResultCode();
    }

    @Test
    public void connectRefusesEmptyBadAndDuplicateHosts() {
        // Seeds a host into slot 0 of each table, so typing the same host later must be refused as
        // a duplicate.
        Server.getServer(0).setHost("http://one.example:80");
        PlayerServer.getServer(0).setHost("http://xt.example:80");

        // Adds into slot 1, whose host starts empty, as the final assertion of this block
        // confirms.
        PortalLoginActivity login = open(PortalLoginActivity.class, 0, 1);
        press(login, "clear");
        // With both fields empty the host message appears, so the host is checked before the name.
        press(login, "connect");
        assertEquals("Portal Host Cannot Be Empty...", ShadowToast.getTextOfLatestToast());
        type(login, "name");
        press(login, "next");
        // Text that is not a URL gets its own message. The next host copies slot 0's host and is
        // refused as already existing.
        type(login, "not a url");
        press(login, "connect");
        assertEquals("Please enter valid url...", ShadowToast.getTextOfLatestToast());
        typeHost(login, "one.example", "80");
        press(login, "connect");
        assertEquals("Portal Already Exists...", ShadowToast.getTextOfLatestToast());
        // The host is still a duplicate here, yet an empty name produces the name message, so the
        // name is checked before the duplicate test.
        press(login, "previous");
        press(login, "clear");
        press(login, "connect");
        assertEquals("Portal Name Cannot Be Empty...", ShadowToast.getTextOfLatestToast());
        // None of the refusals finishes the screen or writes to slot 1.
        assertFalse(login.isFinishing());
        assertEquals("", Server.getServer(1).getHost());

        // Editing a stored portal (its tile, position 1) keeps its own host.
        PortalLoginActivity edit = open(PortalLoginActivity.class, 1, 0);
        // Connecting without changes is accepted, because the slot's own host is not counted as a
        // duplicate of itself.
        press(edit, "connect");
        assertEquals(1231, shadowResult(edit));

        M3uPortalLoginActivity m3u = open(M3uPortalLoginActivity.class, 0, 1);
        // next moves to the host field of account slot 1. The host of account slot 0 is then
        // refused, just as portal duplicates are.
        press(m3u, "next");
        typeHost(m3u, "xt.example", "80");
        press(m3u, "connect");
        assertEquals("Portal Already Exists...", ShadowToast.getTextOfLatestToast());
        assertFalse(m3u.isFinishing());

        // Editing a saved account's credentials appends to them (the cursor after the text).
        PlayerServer.getServer(0).setCredential("d0ra", "pw");
        // Turning credentials on makes the screen show the stored username and password, so next
        // can reach them.
        PlayerServer.getServer(0).useCredential(true);
        M3uPortalLoginActivity saved = open(M3uPortalLoginActivity.class, 1, 0);
        // Two presses move from name through host to the username, where ".42" is added after
        // "d0ra". On the password field, delete drops the last character of "pw".
        press(saved, "next");
        press(saved, "next");
        type(saved, ".42");
        press(saved, "next");
        press(saved, "delete");
        press(saved, "connect");
        assertEquals(1232, shadowResult(saved));
        assertEquals("d0ra.42", PlayerServer.getServer(0).getUsername());
        assertEquals("p", PlayerServer.getServer(0).getPassword());
    }

    @Test
    public void pureServerDialogEditsTheServerAndRefusesEmptyFields() {
        // The edit screen only serves as the activity that hosts the dialogs.
        Activity screen = open(PortalLoginActivity.class, 1, 0);
        Server server = Server.getServer(0);
        // A one-element array lets the lambda record the server passed to the connect callback. It
        // stays null while input is refused.
        final Server[] connected = new Server[1];
        PureServerDialog dialog = new PureServerDialog(screen, server, s -> connected[0] = s);
        dialog.show();
        EditText host = dialog.findViewById(R.id.portal_host);
        EditText name = dialog.findViewById(R.id.portal_name);
        // Runs tasks queued on the main thread by show before the fields are changed.
        Robolectric.flushForegroundThreadScheduler();

        // An address made only of a space is refused with an error on the host field.
        host.setText(" ");
        dialog.findViewById(R.id.button_connect).performClick();
        assertEquals("Portal address cannot be empty", host.getError().toString());
        host.setText("http://two.example:80");
        name.setText("");
        dialog.findViewById(R.id.button_connect).performClick();
        assertEquals("Portal name cannot be empty", name.getError().toString());
        assertNull(connected[0]);

        name.setText("Two");
        ((CheckBox) dialog.findViewById(R.id.use_credential)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.portal_user)).setText("u");
        // The password field masks its text with a password transformation.
        assertTrue(((EditText) dialog.findViewById(R.id.portal_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        dialog.findViewById(R.id.button_connect).performClick();
        // A valid connect hands the same Server object to the callback and closes the dialog.
        assertSame(server, connected[0]);
        assertFalse(dialog.isShowing());
        // Reloading from storage shows the dialog saved the host, name and username.
        ServerDatabase.createInstance(app);
        assertEquals("http://two.example:80", Server.getServer(0).getHost());
        assertEquals("Two", Server.getServer(0).getServername());
        assertEquals("u", Server.getServer(0).getUsername());

        PlayerServer account = PlayerServer.getServer(0);
        account.setCredential("me", "secret");
        // The account dialog shows the username just set on the account, along with the slot's
        // name and host as stored.
        PurePlayerServerDialog shown = new PurePlayerServerDialog(screen, account, null, false, 1);
        shown.show();
        assertEquals("PORTAL", ((TextView) shown.findViewById(R.id.portal_name)).getText().toString());
        assertEquals("http://", ((TextView) shown.findViewById(R.id.portal_host)).getText().toString());
        assertEquals("me", ((TextView) shown.findViewById(R.id.portal_username)).getText().toString());
        // The credential fields stay hidden until the checkbox is checked, and the password field
        // is masked.
        assertEquals(View.GONE, shown.findViewById(R.id.credential_group).getVisibility());
        ((CheckBox) shown.findViewById(R.id.use_credential)).setChecked(true);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.credential_group).getVisibility());
        assertTrue(((EditText) shown.findViewById(R.id.portal_pass)).getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
