/*
 * Lists saved portal entries in two grids and switches which one is active. The upper grid holds
 * Server entries reached through StalkerClient, and the lower grid holds PlayerServer entries
 * checked by a form-encoded login POST. A click on the first cell of a grid opens a login screen,
 * and a successful result from that screen calls onConnecting. onConnecting marks the chosen entry
 * active in both the database and the in-memory cache, clears the previous entry and every entry
 * of the other kind, and posts a timer runnable. For Server entries the timer polls until the
 * connection ends, then shows a success toast, retries or shows an error dialog; for PlayerServer
 * entries it runs once and starts the redirect probe and the login request. Static fields in
 * Constants and StalkerThread carry the active portal between these steps, and the screen also
 * shows the network state, collects typed digits and can download and launch an APK.
 */
package com.cyritor.appledecember;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyritor.appledecember.Adapters.PlayerServerListAdapter;
import com.cyritor.appledecember.Adapters.ServerListAdapter;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.ServerDatabase;
import com.cyritor.appledecember.Database.ServerPlayerDatabase;
import com.cyritor.appledecember.Database.ServersDb;
import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.Models.LiveCategory;
import com.cyritor.appledecember.Models.LiveChannels;
import com.cyritor.appledecember.Models.MovieCategory;
import com.cyritor.appledecember.Models.MovieChannels;
import com.cyritor.appledecember.Models.PlayerServer;
import com.cyritor.appledecember.Models.TvSeriesCategory;
import com.cyritor.appledecember.Models.TvSeriesChannels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Acts as the connect callback for both grids, through the onConnecting overloads, and receives
 * setConnecting from the StalkerClient it starts.
 */
public class SettingsActivity extends Activity implements StalkerThreadListener, ServerConnectListener, PlayerServerConnectListener {
	private static final String TAG = "SettingsActivity";
	/**
	 * Filled in onCreate from the Ethernet interface; it stays "" if that lookup throws.
	 */
	String orgEthMacId = "";
	/**
	 * macId and serialNumber come from the first MAC address in onCreate and stay "" if that
	 * lookup throws.
	 */
	String macId = "";
	String serialNumber = "";
	ProgressBar serverProgressbar;
	ServerListAdapter adapter;
	PlayerServerListAdapter playerAdapter;
	GridView serverList,playerServerList;
	/**
	 * Server that was last marked active, kept so a switch can clear its flag in both the database
	 * and the Server cache.
	 */
	Server prevActiveServer;
	/**
	 * PlayerServer counterpart of prevActiveServer, used in the same way by the player connect
	 * path and playerTimer.
	 */
	PlayerServer prevPlayerActiveServer;
	/**
	 * Set true by onConnecting before the client starts, then updated through setConnecting; timer
	 * keeps re-posting itself while it is true.
	 */
	boolean connecting;
	/**
	 * False from onCreate and true from onDestroy.
	 */
	boolean destroying;
	StalkerClient client;
	/**
	 * Retry state for the timer: each failed Stalker connect adds one to retryCount, and at 3
	 * retryAgain is set so the next failure shows the error dialog instead of reconnecting.
	 */
	boolean retryAgain = false;
	int retryCount = 0;
	int ajaxRetry;
	AlertDialog alertDialog;
	JSONParser jsonParser;
	/**
	 * Backing list of the upper grid adapter. It is refilled in place (clear then addAll) from
	 * ServerDatabase, so a following notifyDataSetChanged is enough to redraw the grid.
	 */
	Vector<Server> activeServers = new Vector<Server>();
	/**
	 * Backing list of the player grid adapter, refilled in place from ServerPlayerDatabase in the
	 * same way.
	 */
	Vector<PlayerServer> activePlayerServers = new Vector<PlayerServer>();


	/**
	 * While true, item clicks in both grids return at once; every button of the manage dialogs
	 * sets it back to false.
	 */
	boolean onLongClick = false;
	TextView netStatus, netType, numberView;
	String networkType = "";
	String networkStatusIs = "";
	/**
	 * Static so that changeNetworkImage can update the icon without an instance; it stays null
	 * until onCreate finds the view.
	 */
	static ImageView connectionIcon;
	RelativeLayout mainBack;

	public static final String KEY_CURRENT_VERSION = "force_update_current_version";

	public static final String KEY_UPDATE_URL = "force_update_store_url";

	/**
	 * Request code sent with the storage permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int UPDATE_REQUEST_CODE = 4123;
	/**
	 * Set to true in onCreate, so the fullscreen branch there always runs and hideActionBar always
	 * acts.
	 */
	boolean tabletSize;

	/**
	 * Entry chosen for adding or editing; it is connected only when its login activity returns the
	 * success code handled in onActivityResult.
	 */
	Server connectingServer;
	PlayerServer connectingPlayerServer;

	/**
	 * Grid position restored with setSelection after a Stalker connect; an add uses the current
	 * list size.
	 */
	int selectedPositionIs;
	String serverStatus;
    /**
     * Last grid position reported by the selection listeners. Position 0 is the add cell, so the
     * menu key only opens a manage dialog for nonzero values.
     */
    int stalkerPortalPos;
    int m3uPortalPos;

	/**
	 * Polls the connection state every 1200 ms. It re-posts itself only while
	 * isConnectingToInternet is false; once connected it sets the icon for "wifi", "eth" or other,
	 * then stops.
	 */
	Runnable updateConnectionIcon = new Runnable() {
		@Override
		public void run() {
			boolean isConnected = isConnectingToInternet(getApplication());
			if (!isConnected) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(updateConnectionIcon, 1200);
			}
			if (isConnected) {
				String networkStatus = NetworkUtil.getConnectivityStatusString(SettingsActivity.this);
				if (networkStatus.equalsIgnoreCase("wifi")) {
					connectionIcon.setImageResource(R.drawable.wifi_net);
				} else if (networkStatus.equalsIgnoreCase("eth")) {
					connectionIcon.setImageResource(R.drawable.ethernet_net);
				} else {
					connectionIcon.setImageResource(R.drawable.nonetwork);
				}
			}
		}
	};
	/**
	 * Builds the screen in a fixed order: layout and fullscreen, an optional toast from the
	 * launching intent, the device MAC and serial, the network views, both server lists and their
	 * adapters, then the click and selection listeners for each grid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servers);


		try{
			mainBack=(RelativeLayout)findViewById(R.id.top_relative_layout);
		}
		catch(Exception e){
			mainBack.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
			e.printStackTrace();
		}

		// The value is fixed here, so the else branch below never runs.
		tabletSize = true;
		if(tabletSize) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(8);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			// From Lollipop on, HomeActivity.hideActionBar is applied on top of hiding the
			// framework action bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				HomeActivity.hideActionBar(this);
			}
		}
		else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		}
		destroying = false;

		try {
			// The "showMessage" extra chooses the toast: "expire" and "invalid" (any case) have
			// their own text, and any other value gets the portal-address hint; without the extra
			// nothing is shown.
			if(getIntent().getExtras()!=null) {
				if (getIntent().getExtras().containsKey("showMessage")) {
					String msgStatus = getIntent().getExtras().getString("showMessage");
					if(msgStatus.equalsIgnoreCase("expire")){
						Toast.makeText(SettingsActivity.this, "Your Account Is Not Active.", Toast.LENGTH_LONG).show();
					}
					else {
						if(msgStatus.equalsIgnoreCase("invalid")){
							Toast.makeText(SettingsActivity.this, "Incorrect Username Or Password...", Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(SettingsActivity.this, "Please check your portal address. And then try again.", Toast.LENGTH_LONG).show();
						}
					}
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Both branches use the first address. Its colons are percent-encoded as %3A before
			// generateSerial, so the serial is derived from the URL-encoded form of the MAC.
			String macStr[] = NetworkUtility.getMacAddresses(this);
			if (macStr.length > 1) {
				serialNumber = StalkerProtocol.generateSerial(macStr[0].replace(":", "%3A"));
				macId = macStr[0];
			} else {
				macId = macStr[0];
				serialNumber = StalkerProtocol.generateSerial(macStr[0].replace(":", "%3A"));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		try{
			orgEthMacId = GetWifiAndMacAddress.getEthernetMacAddress(this);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Clears the retry counter so the first failed connect on this screen starts a fresh retry
		// sequence.
		resetLoading();
		serverProgressbar = (ProgressBar) findViewById(R.id.server_progressBar);
		serverProgressbar.setProgress(0);

		serverList = (GridView)findViewById(R.id.server_list);

		numberView = (TextView) findViewById(R.id.channel_numberview);
		netStatus = (TextView) findViewById(R.id.net_status);
		netType = (TextView) findViewById(R.id.net_type);
		connectionIcon = (ImageView) findViewById(R.id.net_iv);
		// setNetwork fills the status labels and an icon background; the lines after it set the
		// icon image from the connectivity status string.
		setNetwork();
		String networkStatus = NetworkUtil.getConnectivityStatusString(SettingsActivity.this);
		if (networkStatus.equalsIgnoreCase("wifi")) {
			connectionIcon.setImageResource(R.drawable.wifi_net);
		} else if (networkStatus.equalsIgnoreCase("eth")) {
			connectionIcon.setImageResource(R.drawable.ethernet_net);
		} else {
			connectionIcon.setImageResource(R.drawable.nonetwork);
		}
		Handler mHandler = new Handler();
		// Starts the icon polling loop; it keeps running only while the device is offline.
		mHandler.postDelayed(updateConnectionIcon, 1200);

		activeServers.clear();
		// Only active entries are loaded; the adapters are built from these same Vector objects
		// below.
		activeServers.addAll(ServerDatabase.getInstance().getActiveServers());

		activePlayerServers.clear();
		activePlayerServers.addAll(ServerPlayerDatabase.getInstance().getActiveServers());

		Log.d(TAG, "onCreate: active servers are: "+activeServers.size());

		Log.d(TAG, "onCreate: active servers are: "+activePlayerServers.size());



		// Index of the first active entry in the list matching the type last used
		// (Constants.checkStalkerOrM3U). It stays 0 when that type is null or empty or when no
		// entry is active, and it is used to select a cell in both grids.
		int activeServerId = 0;

		if((Constants.checkStalkerOrM3U != null) && (!Constants.checkStalkerOrM3U.isEmpty())) {
		    if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                for (int i = 0; i < activeServers.size(); i++) {
                    if (activeServers.get(i).isActive()) {
                        activeServerId = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < activePlayerServers.size(); i++) {
                    if (activePlayerServers.get(i).isActive()) {
                        activeServerId = i;
                        break;
                    }
                }
            }
        }

		adapter = new ServerListAdapter(this, activeServers);
		serverList.setAdapter(adapter);
		serverList.invalidate();

		try {
			// setSelection failures are caught, so a bad index never stops onCreate.
			serverList.setSelection(activeServerId);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(onLongClick){
					return;
				}
				// Cell 0 is the add cell, and six active entries is the limit checked here. With
				// three active entries, serverId is 2: Server.getServer(2) is held in
				// connectingServer and 2 is passed on as "serverIndex".
				if (position == 0) {
					if(activeServers.size()==6){
						Toast.makeText(SettingsActivity.this, "Cannot Add More Servers.", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						int serverId = activeServers.size() -1;
						connectingServer = Server.getServer(serverId);
						Log.d(TAG, "add server name: " + connectingServer.servername);
						selectedPositionIs = activeServers.size();
						serverStatus="new";
						Intent intent = new Intent(SettingsActivity.this, PortalLoginActivity.class);
						intent.putExtra("serverPosition", position);
						intent.putExtra("serverIndex", serverId);
						// Request code 88 lets onActivityResult know to connect connectingServer
						// once the login screen reports success.
						startActivityForResult(intent, 88);
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					try {
						// Other cells map to Server index position minus one because of the add
						// cell; for example, clicking position 2 connects Server.getServer(1).
						Server server = Server.getServer(position - 1);

						Log.d(TAG, "update server name: " + server.servername);
						selectedPositionIs = position;
						serverStatus="existing";
						onConnecting(server);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

			}
		});

		serverList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Records the focused cell so the menu key in onKeyDown knows which entry to
				// manage.
				stalkerPortalPos = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		playerServerList = (GridView)findViewById(R.id.player_server_list);

		playerAdapter = new PlayerServerListAdapter(this, activePlayerServers);
		playerServerList.setAdapter(playerAdapter);
		playerServerList.invalidate();

		try {
			// Uses the same activeServerId as the upper grid, whichever type it was computed for.
			playerServerList.setSelection(activeServerId);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		playerServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(onLongClick){
					return;
				}
				if (position == 0) {
					try {
						// The same six-entry limit applies to player servers.
						if(activePlayerServers.size()==6){
							Toast.makeText(SettingsActivity.this, "Cannot Add More Servers.", Toast.LENGTH_SHORT).show();
							return;
						}
						int serverId = activePlayerServers.size() -1;
						connectingPlayerServer = PlayerServer.getServer(serverId);
						Log.d(TAG, "add server name: " + connectingPlayerServer.servername);
						Intent intent = new Intent(SettingsActivity.this, M3uPortalLoginActivity.class);
						intent.putExtra("serverPosition", position);
						intent.putExtra("serverIndex", serverId);
						// Request code 99 makes onActivityResult connect connectingPlayerServer
						// once M3uPortalLoginActivity returns success.
						startActivityForResult(intent, 99);
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					try {
						// As in the upper grid, the player entry index is position minus one.
						PlayerServer server = PlayerServer.getServer(position - 1);
						Log.d(TAG, "update server name: " + server.servername);
						onConnecting(server);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

			}
		});

		playerServerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				m3uPortalPos = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The MAC list is read again for display; both branches show the first address only.
		String macStr[] = NetworkUtility.getMacAddresses(this);


		TextView macText = (TextView) findViewById(R.id.mac_text);
		if (macStr.length > 1) {
			macText.setText("ID: "+macStr[0]);
		} else {
			macText.setText("ID: "+macStr[0]);
		}

		// Takes the first active entry from the Server cache as the one to deactivate on the next
		// switch; it stays null if none is active.
		for (Server server : Server.getServers()) {
			if (server.isActive()) {
				prevActiveServer = server;
				break;
			}
		}


		for (PlayerServer server : PlayerServer.getServers()) {
			if (server.isActive()) {
				prevPlayerActiveServer = server;
				break;
			}
		}
		// Whenever the system bars reappear (FULLSCREEN flag cleared), they are hidden again 2000
		// ms later.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

					@Override
					public void onSystemUiVisibilityChange(int visibility) {

						// Hide the system bars again shortly after they become visible.
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									hideActionBar();
								}
							}, 2000);
						}
					}
				});

	}

	/**
	 * Labels the active network "W-LAN" for Wi-Fi or "LAN" for Ethernet and sets the icon
	 * background to match. Other types, or no active network, leave networkType unchanged. The
	 * status text comes from isConnectingToInternet, and any exception is only logged.
	 */
	private void setNetwork() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = "W-LAN";
					connectionIcon.setBackgroundResource(R.drawable.wifi_net);
				}

				if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					networkType = "LAN";
					connectionIcon.setBackgroundResource(R.drawable.ethernet_net);
				}
			}

			if (isConnectingToInternet(this)) {
				networkStatusIs = "Connected";
			} else {
				networkStatusIs = "Not Connected";
			}
			netStatus.setText("Network : " + networkStatusIs);
			netType.setText(networkType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static entry point for changing the icon from outside; it does nothing before onCreate has
	 * set connectionIcon. Matching is case-insensitive: "wifi", "eth", and anything else shows the
	 * no-network image.
	 */
	public static void changeNetworkImage(String networkStatus) {
		if(connectionIcon!=null) {
			if (networkStatus.equalsIgnoreCase("wifi")) {
				connectionIcon.setImageResource(R.drawable.wifi_net);
			} else {
				if (networkStatus.equalsIgnoreCase("eth")) {
					connectionIcon.setImageResource(R.drawable.ethernet_net);
				} else {
					connectionIcon.setImageResource(R.drawable.nonetwork);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown: "+keyCode);
		if(keyCode==KeyEvent.KEYCODE_MENU) {
			if (serverList.hasFocus()) {
				Log.d(TAG, "onKeyDown: upper "+stalkerPortalPos);
				if(stalkerPortalPos != 0) {
					showPortalsManageDialog();
				}
			}
			else if(playerServerList.hasFocus())
			{
				Log.d(TAG, "onKeyDown: downward "+m3uPortalPos);
				if(m3uPortalPos != 0) {
					showM3uPortalsManageDialog();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true if any network returned by getAllNetworkInfo is CONNECTED, not only the active
	 * one; a null manager or null array gives false.
	 */
	public boolean isConnectingToInternet(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	/**
	 * Runtime requests only exist from API 23; below that, nothing is asked.
	 */
	private void requestUpdatePerms() {
		if (Build.VERSION.SDK_INT >= 23) {
			String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
			requestPermissions(PERMISSIONS, UPDATE_REQUEST_CODE);
		}
	}

	/**
	 * Loops over the same single storage permission that requestUpdatePerms asks for, returning
	 * false on the first one not granted.
	 */
	private boolean hasPermissions() {
		String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		for (String permission : PERMISSIONS) {
			if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case UPDATE_REQUEST_CODE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					frontinstall = new frontInstallApplication(this);
					frontinstall.execute(updateApkUrl);
				} else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M &&
						shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * tabletSize is always true after onCreate, so this always delegates to HomeActivity.
	 */
	public void hideActionBar() {
		if (tabletSize) {
			HomeActivity.hideActionBar(this);
		}
	}

	/**
	 * Fills the bar to 100 first, then after 1000 ms hides the connecting indicator and resets the
	 * bar to 0, so the full bar shows for about a second.
	 */
	private void dismissLoadingDialog() {
		try {
			if(serverProgressbar != null)
			serverProgressbar.setProgress(100);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					View view = findViewById(R.id.connecting_indicator);
					view.setVisibility(View.GONE);
					if(serverProgressbar != null)
					serverProgressbar.setProgress(0);
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		destroying = true;
		connecting = false;
		if (client != null)
			client.stop();
		if (mRequestQueue != null)
			mRequestQueue.stop();

		super.onDestroy();
	}

	private void resetLoading() {
		retryAgain = false;
		retryCount = 0;
	}

	/**
	 * Polls the Stalker connect every 1000 ms while connecting is true or the client is still
	 * running. When both are done it persists the active entry and clears the previous one, then
	 * branches: on a nonzero last error, status 1 shows the expired dialog, an unused retry
	 * reconnects, and otherwise the error dialog appears; with no error, status 2 shows the
	 * inactive-account dialog and anything else counts as success.
	 */
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			try {
				if (connecting || client.isRunning()) {
					new Handler().postDelayed(timer, 1000);
				} else {
					adapter.notifyDataSetChanged();
					serverList.invalidateViews();

					// The active entry is written twice, to ServerDatabase with the booleans as
					// 1/0 and to the Server cache, so both stay in step.
					Server activeServer = StalkerThread.getActiveServer();
					activeServer.setActive(true);
					ServerDatabase.getInstance().updateStalkerServer(activeServer.getId(), activeServer.getHost(), activeServer.getServername(), activeServer.getMac(), activeServer.getUsername(), activeServer.getPassword(), activeServer.isCredetialUsed() ? 1 : 0, activeServer.isActive() ? 1 : 0);
					Server.updateServer(activeServer.getId(), activeServer.getHost(), activeServer.getServername(), activeServer.getMac(), activeServer.getUsername(), activeServer.getPassword(), activeServer.isCredetialUsed(), activeServer.isActive());
					// equals decides whether the previous entry is a different server; only then
					// is its active flag cleared in both stores.
					if (prevActiveServer !=null && !prevActiveServer.equals(activeServer)) {
						prevActiveServer.setActive(false);
						ServerDatabase.getInstance().updateStalkerServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed() ? 1 : 0, prevActiveServer.isActive() ? 1 : 0);
						Server.updateServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed(), prevActiveServer.isActive());
					}


					if (StalkerProtocol.getLastError() != 0) {
						// Status 1 skips retrying: the indicator is closed and the expired dialog
						// appears 1500 ms later.
						if (Constants.stalkerProtocolStatus==1){
							dismissLoadingDialog();
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										resetLoading();
										final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
										alertDialog.setTitle("Account Expired");
										alertDialog.setMessage("Please contact your provider."+"\nOR \n"+"Exit dialog and connect to your server again.");
										alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												});
										alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(DialogInterface dialog) {
											}
										});
										try {
											alertDialog.show();	}catch(Exception f){

										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}, 1500);
						}
						else if (!retryAgain ) {
							View view = findViewById(R.id.connecting_indicator);
							view.setVisibility(View.VISIBLE);

							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Counting trace: failures 1, 2 and 3 bring retryCount to 1, 2
									// and 3, and at 3 retryAgain is set. The fourth failure
									// (initial try plus three retries) then reaches the error
									// dialog branch.
									retryCount = retryCount+1;
									if(retryCount==3){
										retryAgain=true;
									}
									Log.d(TAG, "run: " +StalkerThread.getActiveServer().getHost());
									onConnecting(StalkerThread.getActiveServer());
								}
							}, 1000);
							Toast.makeText(SettingsActivity.this, "Please wait.", Toast.LENGTH_SHORT).show();
						} else {
							// Retries are used up. The 1500 ms delay lets the indicator close
							// first, and resetLoading gives the next manual connect a full set of
							// retries.
							dismissLoadingDialog();
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										resetLoading();
										final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
										alertDialog.setTitle("Error");
										alertDialog.setMessage("Please make sure that your device is properly connected to Internet."+"\nOR \n"+"Exit dialog and connect to your server again.");
										alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												});
										alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(DialogInterface dialog) {
											}
										});
										try {
											alertDialog.show();	}catch(Exception f){

										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}, 1500);
						}
					} else {
						// No error. The retry state is reset here, so a later failure starts
						// counting from zero again.
						dismissLoadingDialog();
						resetLoading();
						if (Constants.stalkerProtocolStatus==2){
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
										alertDialog.setTitle("You account is not active");
										alertDialog.setMessage("Please contact your provider."+"\nOR \n"+"Exit dialog and connect to your server again.");
										alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												});
										alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(DialogInterface dialog) {
											}
										});
                                        try {
                                            alertDialog.show();}catch(Exception f){

                                        }
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}, 1500);
						}
						else {
							// Success case: any stalkerProtocolStatus other than 2.
							Toast.makeText(SettingsActivity.this, "Server is loaded Successfully...", Toast.LENGTH_LONG).show();
							try {
								ServersDb serversDb = new ServersDb(SettingsActivity.this);
								// ServersDb remembers hosts already seen. For a host not yet in
								// it, favorites are sent with an empty argument and the host is
								// recorded, so this runs once per host.
								if (!serversDb.allServers().contains(activeServer.host)) {
									Log.d(TAG, "run: clear....... all favorite");
									new sendFavChannelsInfoTask().execute("");
									serversDb.addServer(activeServer.host);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// Starts the TV series category request in the background once the
								// connect has succeeded.
								new getTvSeriesInfo().execute();
							}
							catch (Exception e){
								e.printStackTrace();
							}
						}
					}
					// Runs on every finished connect, whether it failed, was retried or succeeded,
					// and records the host as the connected server.
					Constants.connectedServerName = activeServer.host;
					Constants.checkServerAdded=true;
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 88:
				if (resultCode == 1231) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onConnecting(connectingServer);
						}
					}, 700);
				}
				break;
			case 99:
				if (resultCode == 1232) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onConnecting(connectingPlayerServer);
						}
					}, 700);
				}
				break;

			case 111:
				Log.d(TAG, "onActivityResult: DONE " + requestCode + " " + resultCode);
				break;
		}
	}

	/**
	 * Kept as a field so the download dialog's Cancel button can cancel the running task.
	 */
	private frontInstallApplication frontinstall = null;
	/**
	 * Address the update download reads once the permission is granted; it stays "" unless
	 * assigned elsewhere.
	 */
	String updateApkUrl = "";

	@Override
	public void onConnecting(final Server server) {
		Log.d(TAG, "onConnecting: " + selectedPositionIs+" ");

		Constants.checkStalkerOrM3U = Constants.STALKER;

		// If no previous entry was recorded, the one StalkerThread currently holds is taken as the
		// previous entry to clear.
		if(prevActiveServer == null){
			prevActiveServer = StalkerThread.getActiveServer();
		}

		if(prevActiveServer != null) {
			prevActiveServer.setActive(false);
		}


		StalkerThread.setServer(server);
		server.setActive(true);
		// Clearing the channel stores before the client starts keeps channels of the old portal
		// from mixing with the new one.
		ChannelManager.clearAll();
		Channel.clear();
		// Set before start and before posting timer, so the first timer run keeps polling instead
		// of treating the connect as finished.
		connecting = true;
		client = new StalkerClient(this, this);
		client.start();

		Handler mHandler = new Handler();
		mHandler.postDelayed(timer, 1000);
		View view = findViewById(R.id.connecting_indicator);
		view.setVisibility(View.VISIBLE);

		server.setActive(true);
		ServerDatabase.getInstance().updateStalkerServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed() ? 1 : 0, server.isActive() ? 1 : 0);
		Server.updateServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed(), server.isActive());
		if (prevActiveServer !=null && !prevActiveServer.equals(server)) {
			prevActiveServer.setActive(false);
			ServerDatabase.getInstance().updateStalkerServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed() ? 1 : 0, prevActiveServer.isActive() ? 1 : 0);
			Server.updateServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed(), prevActiveServer.isActive());
		}
		// From here on the new server is the one a later switch will deactivate.
		prevActiveServer = server;

		activeServers.clear();
		activeServers.addAll(ServerDatabase.getInstance().getActiveServers());

		adapter.notifyDataSetChanged();
		serverList.invalidateViews();
		try {
			// Deactivating the player side happens inside its own try, so a failure there does not
			// skip the selection restore below.
			StalkerThread.setPlayerServerToNull();
			ServerPlayerDatabase.getInstance().inActivePlayerServers();
			playerAdapter.notifyDataSetChanged();
			playerServerList.invalidateViews();
		}
		catch (Exception e){
			e.printStackTrace();
		}


		try {
			serverList.setSelection(selectedPositionIs);
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onConnecting(final PlayerServer s) {
		try {
			Constants.checkStalkerOrM3U =Constants.M3U;

			Constants.ServerName = s.getHost();
			Constants.ServerUserName = s.getUsername();
			Constants.ServerPassword = s.getPassword();

			if(prevPlayerActiveServer == null){
				prevPlayerActiveServer = StalkerThread.getActivePlayerServer();
			}

			if(prevPlayerActiveServer != null) {
				prevPlayerActiveServer.setActive(false);
			}

			StalkerThread.setActivePlayerServer(s);
			s.setActive(true);

			// Empties the live, movie and series maps so content from the previous portal is gone
			// before the new login.
			clearEachAndEverything();

			Handler mHandler = new Handler();

			mHandler.postDelayed(playerTimer, 1000);

			View view = findViewById(R.id.connecting_indicator_player);
			view.setVisibility(View.VISIBLE);
			try {
				StalkerThread.setStalkerServerToNull();
				ServerDatabase.getInstance().inActiveStalkerServers();
				adapter.notifyDataSetChanged();
				serverList.invalidateViews();
			}
			catch (Exception e){
				e.printStackTrace();
			}
			// The flag is set again just before persisting, after the Stalker side has been
			// deactivated.
			s.setActive(true);
			ServerPlayerDatabase.getInstance().updatePlayerServer(s.getId(), s.getHost(), s.getServername(), s.getMac(), s.getUsername(), s.getPassword(), s.isCredetialUsed() ? 1 : 0, s.isActive() ? 1 : 0);
			PlayerServer.updateServer(s.getId(), s.getHost(), s.getServername(), s.getMac(), s.getUsername(), s.getPassword(), s.isCredetialUsed(), s.isActive());
			if (prevPlayerActiveServer !=null && !prevPlayerActiveServer.equals(s)) {
				prevPlayerActiveServer.setActive(false);
				ServerPlayerDatabase.getInstance().updatePlayerServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed() ? 1 : 0, prevPlayerActiveServer.isActive() ? 1 : 0);
				PlayerServer.updateServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed(), prevPlayerActiveServer.isActive());
			}
			prevPlayerActiveServer = s;

			activePlayerServers.clear();
			activePlayerServers.addAll(ServerPlayerDatabase.getInstance().getActiveServers());

			playerAdapter.notifyDataSetChanged();
			playerServerList.invalidateViews();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Runs once, with no re-post. It persists the active player entry, puts the credentials in
	 * paramHash, then starts the redirect probe, which in turn sends the login request.
	 */
	Runnable playerTimer = new Runnable() {
		@Override
		public void run() {
			try {
				PlayerServer activeServer = StalkerThread.getActivePlayerServer();
				activeServer.setActive(true);
				ServerPlayerDatabase.getInstance().updatePlayerServer(activeServer.getId(), activeServer.getHost(), activeServer.getServername(), activeServer.getMac(), activeServer.getUsername(), activeServer.getPassword(), activeServer.isCredetialUsed() ? 1 : 0, activeServer.isActive() ? 1 : 0);
				PlayerServer.updateServer(activeServer.getId(), activeServer.getHost(), activeServer.getServername(), activeServer.getMac(), activeServer.getUsername(), activeServer.getPassword(), activeServer.isCredetialUsed(), activeServer.isActive());
				if (prevPlayerActiveServer !=null && !prevPlayerActiveServer.equals(activeServer)) {
					prevPlayerActiveServer.setActive(false);
					ServerPlayerDatabase.getInstance().updatePlayerServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed() ? 1 : 0, prevPlayerActiveServer.isActive() ? 1 : 0);
					PlayerServer.updateServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed(), prevPlayerActiveServer.isActive());
				}
				// A new map on each run; getParams copies it when the login request is built.
				paramHash = new HashMap<>();
				paramHash.clear();
				Log.d(TAG, "onClick: " + Constants.ServerName);
				Log.d(TAG, "onClick: " + Constants.ServerUserName);

				paramHash.put("username", Constants.ServerUserName);
				paramHash.put("password", Constants.ServerPassword);
				new getPortalActualUrlTask().execute(Constants.ServerName);
				Constants.connectedServerName = Constants.ServerName;
				Constants.checkServerAdded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the player-grid indicator; cancelLoading hides it again when the login ends in any
	 * outcome.
	 */
	public void showLoading() {
		try {
			View view = findViewById(R.id.connecting_indicator_player);
			view.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelLoading() {
		try {
			View view = findViewById(R.id.connecting_indicator_player);
			view.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the redirect probe off the main thread. An empty result logs in with
	 * Constants.ServerName as typed; any other result replaces ServerName and connectedServerName
	 * with the redirect base before logging in.
	 */
	class getPortalActualUrlTask extends AsyncTask<String, String, String> {


		@Override
		protected String doInBackground(String... p) {
			try {
				return getPortalActualURL(p[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result == "") {
					checkOrgLoginVolley(Constants.ServerName);
				} else {
					Constants.ServerName = result;
					Constants.connectedServerName = result;
					checkOrgLoginVolley(result);
				}
			} catch (Exception e)

			{
				e.printStackTrace();
			}
		}

	}

	public String getPortalActualURL(String strURL) {
		portalHost = "";
		String redirectURL = "";
		try {
			if (!strURL.startsWith("http://") && !strURL.startsWith("https://")) {
				strURL = "http://" + strURL;
			}
			HttpURLConnection con = (HttpURLConnection) new URL(strURL).openConnection();
			con.setRequestMethod("GET");
			con.setReadTimeout(5000);
			con.setConnectTimeout(5000);
			con.setInstanceFollowRedirects(false);
			// The static setter turns off redirect following for HttpURLConnections opened
			// afterwards in the process, not just this one.
			HttpURLConnection.setFollowRedirects(false);
			int resCode = con.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				String Location = con.getHeaderField("Location");
				URL locUrl = new URL(Location);
				if (Location.startsWith("http://")) {
					if (locUrl.getPort() == -1) {
						redirectURL = "http://" + locUrl.getHost() + ":" + 80;
					} else {
						redirectURL = "http://" + locUrl.getHost() + ":" + locUrl.getPort();
					}

					portalHost = redirectURL;
				} else {
					if (locUrl.getPort() == -1) {
						redirectURL = "https://" + locUrl.getHost() + ":" + 443;
					} else {
						redirectURL = "https://" + locUrl.getHost() + ":" + locUrl.getPort();
					}
					portalHost = redirectURL;
				}
			} else {
				redirectURL = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return redirectURL;
	}

	/**
	 * Holds the same value that getPortalActualURL returns, or "" when there was no redirect.
	 */
	String portalHost;
	String deviceInfo = "";
	String marketTime = "";
	String marketDate = "";
	/**
	 * Login form fields, "username" and "password", filled by playerTimer.
	 */
	HashMap<String, String> paramHash;
	// One request queue for the screen: each new queue starts dispatcher threads of its own.
	RequestQueue mRequestQueue;
	/**
	 * Sends the player login as a form-encoded POST to portal plus Constants.loginOrgURL. From the
	 * JSON reply it sets baseM3uLink and timeZoneIs before the auth check, so these change even
	 * when the login is then refused. auth "0" means wrong credentials and status "Expired" (any
	 * case) means an expired account; otherwise the expiry is saved and the grid is redrawn.
	 */
	private void checkOrgLoginVolley(final String portal) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		Log.d(TAG, "login: " + portal + Constants.loginOrgURL);
		StringRequest mStringRequest = new StringRequest(StringRequest.Method.POST, portal + Constants.loginOrgURL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {

					JSONObject jsonObj = new JSONObject(response);
					JSONObject userInfo = jsonObj.getJSONObject("user_info");

					JSONObject serverInfo = jsonObj.getJSONObject("server_info");
					String serverProtocol = serverInfo.getString("server_protocol");
					// An "https" protocol uses the https_port field, while "http" and any other
					// value use port.
					if (serverProtocol.equals("http")) {
						Constants.baseM3uLink = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
					} else if (serverProtocol.equals("https")) {
						Constants.baseM3uLink = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
					} else {
						Constants.baseM3uLink = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");

					}

					Constants.timeZoneIs=serverInfo.getString("timezone");

					if (userInfo.getString("auth").equals("0")) {
						cancelLoading();
						Toast.makeText(SettingsActivity.this, "Incorrect Username Or Password...", Toast.LENGTH_LONG).show();
					} else if (userInfo.getString("status").equalsIgnoreCase("Expired")) {
						cancelLoading();
						Toast.makeText(SettingsActivity.this, "User Account Is Expired...", Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(SettingsActivity.this, "User Successfully Added...", Toast.LENGTH_LONG).show();
						try {
							// The expiry is stored in SharedPreferences "M3UPreferences", keyed by
							// the active player host. A JSON null is stored as "Unlimited". A
							// number is read as epoch seconds, multiplied by 1000 to get
							// milliseconds, and formatted as "dd/MM/yyyy EEEE".
							if (userInfo.has("exp_date")) {
								if (userInfo.isNull("exp_date")) {
									SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).edit();
									editor.putString(StalkerThread.getActivePlayerServer().getHost(), "Unlimited");
									editor.commit();

									Log.d(TAG, "onResponse: " + Constants.ServerName + " Unlimited");

								} else {
									Calendar cal = Calendar.getInstance(Locale.ENGLISH);
									cal.setTimeInMillis(Long.parseLong(userInfo.getString("exp_date")) * 1000);
									String dateFormat = "dd/MM/yyyy EEEE";
									String date = DateFormat.format(dateFormat, cal).toString();
									SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).edit();
									editor.putString(StalkerThread.getActivePlayerServer().getHost(), date);

									editor.commit();
									Log.d(TAG, "onResponse: " + Constants.ServerName + " " + date);
								}
							}

							// Redraws the player grid so its cells can show the expiry just saved.
							playerAdapter.notifyDataSetChanged();
							playerServerList.invalidateViews();

						} catch (Exception e) {
							cancelLoading();

							e.printStackTrace();
						}
						cancelLoading();
					}


				} catch (Exception e) {
					e.printStackTrace();
					cancelLoading();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelLoading();
				Toast.makeText(SettingsActivity.this, "Error Occurred...", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Returns a copy of paramHash; when paramHash is null, no body parameters are
				// sent.
				if (paramHash == null)
					return null;
				Map<String, String> params = new HashMap<>();
				for (String key : paramHash.keySet()) {
					params.put(key, paramHash.get(key));
				}
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/x-www-form-urlencoded");

				return params;
			}
		};
		// A 10 s first timeout, 2 retries and a backoff multiplier of 1, which in Volley doubles
		// the timeout on each retry (10 s, 20 s, 40 s) across at most three attempts.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1f));
		mStringRequest.setShouldCache(false);
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Clears the static maps of live channels, movies and series, plus ChannelManager1; any
	 * failure is logged and the connect goes on.
	 */
	private void clearEachAndEverything() {
		try {
			LiveCategory.numberMap.clear();
			LiveChannels.channelMap.clear();
			MovieCategory.numberMap.clear();
			MovieChannels.vodStreamIdMap.clear();
			TvSeriesCategory.numberMap.clear();
			TvSeriesChannels.seriesStreamIdMap.clear();
			ChannelManager1.clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * lastShowingNumber holds the uptime of the last digit or delete key; isShowingNumber and
	 * chNumber hold the typed channel number shown in numberView.
	 */
	long lastShowingNumber;
	boolean isShowingNumber;
	StringBuffer chNumber = new StringBuffer();

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode >=KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {

			if (chNumber.length() < 4) {
				// ch holds the digit's value 0 to 9, not its character; adding '0' turns it back
				// into the digit character.
				char ch = (char) (keyCode - KeyEvent.KEYCODE_0);
				if (ch == 0 && chNumber.length() == 0)
					return true;
				chNumber.append((char) ('0' + ch));
				numberView.setText(chNumber.toString());
				numberView.invalidate();
			}

			// The first digit makes numberView visible; later digits only update its text.
			if (!isShowingNumber && numberView != null && numberView.getVisibility() != View.VISIBLE) {
				isShowingNumber = true;
				numberView.setText(chNumber.toString());
				numberView.setVisibility(View.VISIBLE);
			}
			lastShowingNumber = SystemClock.uptimeMillis();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (chNumber.length() > 0) {
				chNumber.deleteCharAt(chNumber.length() - 1);
				numberView.setText(chNumber.toString());
				numberView.invalidate();
			}
			lastShowingNumber = SystemClock.uptimeMillis();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	public boolean isShowingChannelNumber() {
		// True only while numberView is showing and at least one digit is stored.
		return isShowingNumber && chNumber.length() > 0;
	}

	public String getChannelNumber() {
		return chNumber.toString();
	}

	/**
	 * Hides numberView and empties the buffer so the next digit starts a new number.
	 */
	public void clearChannelNumber() {
		isShowingNumber = false;
		numberView.setVisibility(View.GONE);
		if (chNumber.length() > 0) {
			chNumber.delete(0, chNumber.length());
		}
	}

	/**
	 * Sends the favorites call using the host, MAC and auth that StalkerThread holds, passing p[0]
	 * as the data; errors are logged and the result is always "".
	 */
	public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {


		@Override
		protected String doInBackground(String... p) {
			try {
				StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), p[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

	/**
	 * Requests the TV series categories using StalkerThread's current MAC, host and auth; errors
	 * are only logged.
	 */
	public class getTvSeriesInfo extends AsyncTask<Integer, String, String> {


		@Override
		protected String doInBackground(Integer... p) {
			try {
				StalkerProtocol.testTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

	public class getAccountInfoTask extends AsyncTask<Integer, String, String> {


		@Override
		protected String doInBackground(Integer... p) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
		}

	}

	/**
	 * Manage dialog for the focused Stalker entry, with edit, delete and cancel buttons. It is not
	 * cancelable, so only a button closes it, and every button resets onLongClick.
	 */
	private void showPortalsManageDialog() {
		try {
			final Dialog serverdialog = new Dialog(this);

			LayoutInflater inflater = getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.custom_server_dialog, null);

			Button edit = (Button) dialoglayout.findViewById(R.id.edit_button);
			Button delete = (Button) dialoglayout.findViewById(R.id.delete_button);
			Button cancel = (Button) dialoglayout.findViewById(R.id.cancel_button);

			serverdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			serverdialog.setContentView(dialoglayout);
			serverdialog.setCancelable(false);

			try {
				serverdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}catch(Exception f){
				f.printStackTrace();
			}


			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onLongClick = false;
					if (serverdialog.isShowing())
					{
						if (serverdialog != null) {
							serverdialog.dismiss();
						}

					}
				}
			});

			// Edit maps the grid position to Server index stalkerPortalPos minus one and reopens
			// PortalLoginActivity with code 88, so a successful return reconnects that entry
			// through onActivityResult.
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if(stalkerPortalPos != 0) {
							try {
                                int serverId = activeServers.size() -1;
                                int newServerId = stalkerPortalPos - 1;
								connectingServer = Server.getServer(newServerId);
								Log.d(TAG, "update server name: " + connectingServer.servername + " " + newServerId + " " + serverId);
								serverStatus = "existing";
								Intent intent = new Intent(SettingsActivity.this, PortalLoginActivity.class);
								intent.putExtra("serverPosition", stalkerPortalPos);
								intent.putExtra("serverIndex", newServerId);
								startActivityForResult(intent, 88);
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					onLongClick = false;
					if (serverdialog.isShowing())
					{
						if (serverdialog != null) {
							serverdialog.dismiss();
						}

					}

				}
			});


			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.d(TAG, "Delete Menu: " + stalkerPortalPos);
						if(stalkerPortalPos != 0) {
							removeServerPlease(stalkerPortalPos);
						}

						onLongClick = false;
						if (serverdialog.isShowing() && serverdialog!= null)
						{
							serverdialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			serverdialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the entry at the given index of activeServers from the database, then adds a blank
	 * "PORTAL" entry with id one above Server.getlastServerId. The blank entry keeps the old MAC,
	 * username and password, so the database gains an empty slot in place of the removed one. The
	 * grid is reloaded and the user is asked to restart.
	 */
	private void removeServerPlease(int position) {
		try {
			onLongClick = false;

			Server server = activeServers.get(position);
			Log.d(TAG, "update server name: " + server.servername);
			Log.d(TAG, "onItemLongClick: " + ServerDatabase.getInstance().getServers().size());

			Log.d(TAG, "onClick: " + server.isActive());

			ServerDatabase.getInstance().removeServer(server.getId());
			try {
				server.isActive();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "onItemLongClick: " + ServerDatabase.getInstance().getServers().size());
			int lastStalkerId = Server.getlastServerId();
			lastStalkerId = lastStalkerId + 1;
			Log.d(TAG, "onItemLongClick: " + lastStalkerId);
			ServerDatabase.getInstance().addStalkerServer(lastStalkerId, "", "PORTAL", server.getMac(), server.getUsername(), server.getPassword());
			Log.d(TAG, "onItemLongClick: " + ServerDatabase.getInstance().getServers().size());

			activeServers.clear();
			activeServers.addAll(ServerDatabase.getInstance().getActiveServers());
			ServerDatabase.getInstance().getServers();

			adapter.notifyDataSetChanged();
			serverList.invalidateViews();

			Toast.makeText(this, "Please Restart Your Application.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same manage dialog for the player grid; edit reopens M3uPortalLoginActivity with code 99 for
	 * PlayerServer index m3uPortalPos minus one.
	 */
	private void showM3uPortalsManageDialog() {
		try {
			final Dialog serverdialog = new Dialog(this);

			LayoutInflater inflater = getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.custom_server_dialog, null);

			Button edit = (Button) dialoglayout.findViewById(R.id.edit_button);
			Button delete = (Button) dialoglayout.findViewById(R.id.delete_button);
			Button cancel = (Button) dialoglayout.findViewById(R.id.cancel_button);

			serverdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			serverdialog.setContentView(dialoglayout);
			serverdialog.setCancelable(false);

			try {
				serverdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}catch(Exception f){
				f.printStackTrace();
			}
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onLongClick = false;
					if (serverdialog.isShowing())
					{
						if (serverdialog != null) {
							serverdialog.dismiss();
						}

					}

				}
			});

			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if(m3uPortalPos != 0) {
							int serverId = activePlayerServers.size() -1;
							int newServerId = m3uPortalPos - 1;
							connectingPlayerServer = PlayerServer.getServer(newServerId);
							Log.d(TAG, "add server name: " + connectingPlayerServer.servername + " " + newServerId + " " + serverId);
							Intent intent = new Intent(SettingsActivity.this, M3uPortalLoginActivity.class);
							intent.putExtra("serverPosition", m3uPortalPos);
							intent.putExtra("serverIndex", newServerId);
							startActivityForResult(intent, 99);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					onLongClick = false;
					if (serverdialog.isShowing())
					{
						if (serverdialog != null) {
							serverdialog.dismiss();
						}

					}

				}
			});

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if(m3uPortalPos != 0) {
							removeM3uServerPlease(m3uPortalPos);
						}
						onLongClick = false;
						if (serverdialog.isShowing() && serverdialog!=null)
						{
							serverdialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			serverdialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Player version of the removal. The blank replacement entry keeps only the old MAC, with
	 * empty username and password, and its id is one above PlayerServer.getlastPlayerServerId.
	 */
	private void removeM3uServerPlease(int position) {
		try {
			onLongClick = false;


			PlayerServer server = activePlayerServers.get(position);
			Log.d(TAG, "update server name: " + server.servername);
			Log.d(TAG, "onItemLongClick: " + ServerPlayerDatabase.getInstance().getServers().size());

			ServerPlayerDatabase.getInstance().removePlayerServer(server.getId());
			Log.d(TAG, "onItemLongClick: " + ServerPlayerDatabase.getInstance().getServers().size());
			int lastPlayerServerId = PlayerServer.getlastPlayerServerId();
			lastPlayerServerId = lastPlayerServerId + 1;
			Log.d(TAG, "onItemLongClick: " + lastPlayerServerId);
			ServerPlayerDatabase.getInstance().addPlayerServer(lastPlayerServerId, "", "PORTAL", server.getMac(), "", "");
			Log.d(TAG, "onItemLongClick: " + ServerPlayerDatabase.getInstance().getServers().size());

			activePlayerServers.clear();
			activePlayerServers.addAll(ServerPlayerDatabase.getInstance().getActiveServers());
			ServerPlayerDatabase.getInstance().getServers();

			playerAdapter.notifyDataSetChanged();
			playerServerList.invalidateViews();

			Toast.makeText(this, "Please Restart Your Application.", Toast.LENGTH_SHORT).show();
			Toast.makeText(this, "Recommended...", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Downloads an APK with a progress dialog and then opens the system installer. The path
	 * returned from the background step tells onPostExecute which toast, if any, to show.
	 */
	class frontInstallApplication extends AsyncTask<String, String, String> {

		Context context; ProgressDialog dialog;
		public frontInstallApplication(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Downloading Application..");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
			dialog.setCancelable(false);
			// The Cancel button reaches the task through the frontinstall field, which must be set
			// before execute is called.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					frontinstall.cancel(true);
				}
			});
			try {
				dialog.show();
			}catch(Exception e){

			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				URL url = new URL(aurl[0]);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				int lenghtOfFile = c.getContentLength();

				// Without a known content length no percentage can be computed, so the download is
				// refused and "shut" is returned.
				if (lenghtOfFile == -1) {
					return "shut"; // content length unknown
				}

				// The file always goes to download/app.apk on external storage, and an older copy
				// is deleted first.
				String PATH = Environment.getExternalStorageDirectory() + "/download/";
				Log.d("app Path", PATH);
				File file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, "app.apk");
				if (outputFile.exists()) {
					outputFile.delete();
				}

				try (FileOutputStream fos = new FileOutputStream(outputFile);
					 InputStream is = c.getInputStream()) {

					byte[] buffer = new byte[1024];
					int len1;
					long total = 0;
					while ((len1 = is.read(buffer)) != -1) {
						if (isCancelled())
							break;

						total += len1;

						// total is a long, so total*100 does not overflow for large files; for
						// example, 524288 bytes read of 2097152 gives 25.
						int progress_temp = (int) (total * 100 / lenghtOfFile);
						String prog = "" + progress_temp;
						publishProgress(prog);
						fos.write(buffer, 0, len1);
					}
				}

				if (!isCancelled()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri data = FileProvider.getUriForFile(SettingsActivity.this, "com.cyritor.appledecember.provider", new File(PATH + "app.apk"));
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(data, "application/vnd.android.package-archive");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						SettingsActivity.this.startActivity(i);
					} else {
						Uri uri = Uri.fromFile(new File(PATH, "app.apk"));
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(uri, "application/vnd.android.package-archive");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SettingsActivity.this.startActivity(i);
					}

				}
				// PATH is returned even after a cancel; only the installer launch is skipped.
				return PATH;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception ex) {
				Log.d("AppUpdate", "exception in oncancelled of asynk " + ex.getLocalizedMessage());
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			dialog.setProgress(Integer.parseInt(values[0]));

		}

		@Override
		protected void onPostExecute(String path) {

			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				Log.d("AppUpdate", "Exception in on post execute . " + e.getLocalizedMessage());
			}
			if (path == null || path.equalsIgnoreCase("null") || path.isEmpty()) {
				Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
			} else {
				if (path != null && path.equals("shut")) {
					Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
