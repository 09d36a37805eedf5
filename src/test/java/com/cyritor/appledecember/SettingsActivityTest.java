/*
 * Robolectric tests run SettingsActivity against two StubServer instances read from the same JSON
 * data. The device MAC is set through the WifiManager shadow so the portal sees a chosen account
 * state. Helpers click a grid tile, build the login screen that Settings started for a result,
 * fill it in, and hand its result back. Connecting then happens off the main thread, so waitFor
 * keeps advancing the main looper until the expected toast or dialog title shows. Tests cover
 * adding, switching, editing and deleting portal tiles, adding player accounts with their expiry
 * line and tile layout, and refusals, errors and a full table.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.ServerDatabase;
import com.cyritor.appledecember.Database.ServerPlayerDatabase;
import com.cyritor.appledecember.Models.PlayerServer;
import com.cyritor.appledecember.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** SettingsActivity with the stand-in server: the two grids, add, connect, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * MACs that select account states in the stub data. As the tests show, ACTIVE connects,
     * EXPIRED ends in the "Account Expired" dialog, and NOT_ACTIVE ends in the not-active dialog.
     */
    static final String ACTIVE = "00:1A:79:00:00:01", EXPIRED = "00:1A:79:00:00:03", NOT_ACTIVE = "00:1A:79:00:00:04";
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server, second;
    private SettingsActivity settings;
    private GridView portals, accounts;

    @Before
    public void setUp() throws Exception {
        // Both servers are started first. useForConstants then points Constants at the first one,
        // and only after that are the loader and client paths copied into StalkerProtocol.
        server = StubServer.start(new File("stubs/data/server.json"));
        second = StubServer.start(new File("stubs/data/server.json"));
        server.useForConstants();
        StalkerProtocol.setAjaxLoader(Constants.Base_Loader);
        StalkerProtocol.setPortalClient(Constants.Base_Client);
        // StalkerThread keeps its server in static state, so it is cleared to keep one test's
        // portal from leaking into the next.
        StalkerThread.setServer(null);
        ServerDatabase.createInstance(app);
        ServerPlayerDatabase.createInstance(app);
        // The MAC is set before Settings is built because the header shows it when the activity is
        // created.
        device(ACTIVE);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        portals = settings.findViewById(R.id.server_list);
        accounts = settings.findViewById(R.id.player_server_list);
    }

    @After
    public void tearDown() {
        server.stop();
        // A test may stop the second server itself and set the field to null.
        if (second != null) {
            second.stop();
        }
    }

    /**
     * The MAC is read from the WifiManager connection info, and each portal slot stores the MAC
     * that is current when the slot is added.
     */
    private void device(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Tile 0 of a grid: the login screen that Settings starts, filled in, its result handed back. */
    private Activity add(GridView grid, String name, String host, String user, String pass) throws Exception {
        // Position 0 is the add tile. Clicking it makes Settings start a login screen for a
        // result, which the shadow records instead of launching.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The screen class is taken from the started intent, so the same helper serves both the
        // portal grid and the account grid.
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Fields are filled in directly rather than through the keyboard keys.
        Activity login = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.portal_name)).setText(name);
        ((EditText) login.findViewById(R.id.portal_host)).setText(host);
        ((CheckBox) login.findViewById(R.id.use_credential)).setChecked(user != null);
        if (user != null) {
            ((EditText) login.findViewById(R.id.portal_user)).setText(user);
            ((EditText) login.findViewById(R.id.portal_password)).setText(pass);
        }
        login.findViewById(R.id.numeric_connect).performClick();
        // Delivers the login screen's result code and data to Settings, as if that screen had
        // returned.
        shadowOf(settings).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return login;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds. Each round advances the main looper by 100 ms and sleeps 10 ms
        // of real time so background threads can post their results. The final assertion fails the
        // test when the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Resetting first keeps a matching toast from an earlier step from ending the wait at
        // once.
        ShadowToast.reset();
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitForDialog(String title) throws InterruptedException {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is showing counts, and its title is read from the appcompat
            // alertTitle view.
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(androidx.appcompat.R.id.alertTitle);
            return t != null && title.equals(t.getText().toString());
        });
        // Dismissing the dialog keeps the next waitForDialog from matching it again.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String tile(GridView grid, int position) {
        // Takes a fresh view from the adapter and joins name and status with '|'. For example this
        // gives "Living room|Active", or "Living room|" when the portal is not active.
        View v = grid.getAdapter().getView(position, null, grid);
        return ((TextView) v.findViewById(R.id.tile_name)).getText() + "|" + ((TextView) v.findViewById(R.id.tile_status)).getText();
    }

    /** The tile at position as the grid lays it out: each text whole in the tile, the tile in the grid. */
    private static void assertShownWhole(GridView grid, int position) {
        // GridView only holds views for visible items, so the child index is the position minus
        // the first visible position.
        View shown = grid.getChildAt(position - grid.getFirstVisiblePosition());
        for (int id : new int[] {R.id.tile_name, R.id.tile_host, R.id.tile_status}) {
            TextView text = shown.findViewById(id);
            // The laid-out text must fit within the view's height minus padding, so no line is cut
            // off. Each view must also end inside the tile, and the tile inside the grid.
            assertTrue(text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
            assertTrue(text.getBottom() <= shown.getHeight());
        }
        assertTrue(shown.getBottom() <= grid.getHeight());
    }

    /** The MENU key on a tile of the portal grid, then a button of its dialog. */
    private void menu(GridView grid, int position, int button) {
        // Calling the selection listener marks the tile as selected, and the grid needs focus for
        // the MENU key to act on it. The button is then clicked in the dialog that the key opened.
        grid.getOnItemSelectedListener().onItemSelected(grid, null, position, position);
        grid.setFocusableInTouchMode(true);
        grid.requestFocus();
        settings.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void addConnectEditAndDeletePortals() throws Exception {
        assertEquals("ID: " + ACTIVE, ((TextView) settings.findViewById(R.id.mac_text)).getText().toString());
        assertEquals("Network : Connected", ((TextView) settings.findViewById(R.id.net_status)).getText().toString());
        // Each grid starts with only the add tile.
        assertEquals(1, portals.getAdapter().getCount());
        assertEquals(1, accounts.getAdapter().getCount());

        add(portals, "Living room", server.base(), null, null);
        waitForToast("Server is loaded Successfully...");
        assertEquals("Living room|Active", tile(portals, 1));
        // The connected portal's host is kept in Constants.connectedServerName.
        assertEquals(server.base(), Constants.connectedServerName);

        device(EXPIRED);                            // the second portal is added from another box
        add(portals, "Old box", second.base(), null, null);
        waitForDialog("Account Expired");
        // Connecting to the second portal drops the first tile's Active status, even though that
        // connection ended in an expired account.
        assertEquals("Living room|", tile(portals, 1));
        assertEquals(EXPIRED, Server.getServer(1).getMac());

        portals.performItemClick(null, 1, 1);       // back to the first portal by its tile
        waitForToast("Server is loaded Successfully...");
        assertEquals("Living room|Active", tile(portals, 1));
        assertEquals("Old box|", tile(portals, 2));

        // Editing tile 2 opens PortalLoginActivity with serverIndex 1, one less than the position,
        // because tile 0 is the add tile.
        menu(portals, 2, R.id.edit_button);
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(PortalLoginActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("serverPosition", 0));
        assertEquals(1, edit.getIntExtra("serverIndex", 0));

        menu(portals, 1, R.id.delete_button);
        assertEquals("Please Restart Your Application.", ShadowToast.getTextOfLatestToast());
        // Deleting tile 1 leaves the add tile and the other portal, and the restart toast shows
        // right away.
        assertEquals(2, portals.getAdapter().getCount());
        assertEquals("Old box|", tile(portals, 1));
        // After the reload the table still has five slots. The remaining portal has moved up into
        // slot 0 and the last slot is empty.
        ServerDatabase.createInstance(app);
        assertEquals(5, Server.getServers().size());
        assertEquals(second.base(), Server.getServer(0).getHost());
        assertEquals("", Server.getServer(4).getHost());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void xtreamAccountLogsInAndKeepsItsExpiry() throws Exception {
        add(portals, "Living room", server.base(), null, null);
        waitForToast("Server is loaded Successfully...");

        // Adding an account switches the app to M3U mode and makes the account active in place of
        // the portal, whose tile loses its status.
        add(accounts, "Alice", server.base(), "alice", "alice123");
        waitForToast("User Successfully Added...");
        assertEquals(Constants.M3U, Constants.checkStalkerOrM3U);
        assertTrue(PlayerServer.getServer(0).isActive());
        assertFalse(Server.getServer(0).isActive());
        assertEquals("Living room|", tile(portals, 1));
        // The expiry text is stored in the M3UPreferences file under the account's host. It must
        // match two digits, then /12/2099, then a word.
        String expiry = app.getSharedPreferences("M3UPreferences", 0).getString(server.base(), "");
        assertTrue(expiry, expiry.matches("\\d\\d/12/2099 \\w+"));
        // The active account's status is "Active", a line break, then that expiry, and the
        // two-line tile must still fit.
        assertEquals("Alice|Active\n" + expiry, tile(accounts, 1));
        assertShownWhole(accounts, 1);

        add(accounts, "Bob", second.base().substring("http://".length()), "bob", "bob123");
        waitForToast("User Successfully Added...");
        assertEquals("Bob|Active\nUnlimited", tile(accounts, 2));
        // The first account is no longer active but keeps its expiry line.
        assertEquals("Alice|" + expiry, tile(accounts, 1));
        assertShownWhole(accounts, 1);
    }

    @Test
    public void refusedAccountsAndAStoppedServer() throws Exception {
        // With a MAC whose account is not active, adding the portal ends in that dialog, whose
        // title is matched exactly as the app spells it.
        device(NOT_ACTIVE);
        add(portals, "Blocked", server.base(), null, null);
        waitForDialog("You account is not active");

        // The second server's address is kept and the server is stopped, so any later connection
        // to that address fails.
        String dead = second.base();
        second.stop();
        second = null;
        // Account slot 0 is changed in memory and its tile is clicked, so each attempt uses the
        // new host and credentials. A wrong password, an expired account, and a host that refuses
        // connections each give their own toast.
        PlayerServer account = PlayerServer.getServer(0);
        account.setHost(server.base());
        account.setCredential("alice", "wrong");
        accounts.performItemClick(null, 1, 1);
        waitForToast("Incorrect Username Or Password...");
        account.setCredential("carol", "carol123");
        accounts.performItemClick(null, 1, 1);
        waitForToast("User Account Is Expired...");
        account.setHost(dead);
        accounts.performItemClick(null, 1, 1);
        waitForToast("Error Occurred...");

        Server.getServer(1).setHost(dead);          // a portal that does not answer: retries, then the error
        portals.performItemClick(null, 2, 2);
        waitForDialog("Error");
        // After the error, the connecting indicator is hidden again.
        assertEquals(View.GONE, settings.findViewById(R.id.connecting_indicator).getVisibility());

        // Slots 0 and 1 already hold hosts, so filling slots 2 to 4 leaves none of the five free.
        for (int i = 2; i < 5; i++) {
            Server.getServer(i).setHost("http://full.example/" + i);
        }
        // A new Settings is built so its grid reads the filled slots, and the add tile then
        // refuses.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((GridView) settings.findViewById(R.id.server_list)).performItemClick(null, 0, 0);
        assertEquals("Cannot Add More Servers.", ShadowToast.getTextOfLatestToast());
    }
}
