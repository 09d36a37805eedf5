/*
 * Lets the user enter or edit a portal's name, host and optional username and password with the
 * on-screen FullKeyboard, then writes them into a Server slot. onCreate fills the fields from the
 * slot chosen by the "serverIndex" extra and creates one InputConnection per field. After that,
 * the focus listeners and the keyboard's next and prev callbacks each do the same three steps:
 * move the underline highlight, point the keyboard at that field's connection, and record the
 * matching focus key. onConnectButtonClick requires a non-blank name and host, checks the host
 * against a web URL pattern and, for serverPosition 0, against stored hosts. It then updates the
 * slot and finishes with a result; the package-private getSlot, getStoredHosts and getResultCode
 * supply the slot, the stored hosts and that result code.
 */
package com.cyritor.appledecember;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyritor.appledecember.Database.ServerDatabase;

import java.util.Vector;

public class PortalLoginActivity extends AppCompatActivity implements FullKeyboard.nextButtonClickListener, FullKeyboard.prevButtonClickListener, FullKeyboard.connectButtonClickListener, FullKeyboard.symbolsButtonClickListener {

    JSONParser jParser = new JSONParser();

    RelativeLayout mainBack;

    /**
     * The four fields are moved through in the fixed order name, host, username, password by
     * onNextButtonClick and onPrevButtonClick.
     */
    EditText portalName, portalHost, user, password;
    /**
     * Underline views, one per field; the focusPortal helpers tint exactly one of them with
     * colorTheme to show which field the keyboard is typing into.
     */
    View portalNameLine, portalHostLine, portalUsernameLine, portalPasswordLine;

    /**
     * Shown only while useCredential is checked; onNextButtonClick also reads its visibility to
     * decide whether navigation may go past the host field.
     */
    View credentialGroup;
    CheckBox useCredential;

    FullKeyboard full_keyboard;
    /**
     * One InputConnection per field, created once in onCreate and reused; the keyboard types into
     * whichever one was last passed to setInputConnection.
     */
    InputConnection icPortalName, icPortalHost, icPortalUsername, icPortalPassword;

    /**
     * Taken from the "serverIndex" extra and passed to getSlot; server is the returned slot
     * object, which onConnectButtonClick edits through its setters.
     */
    int indexPosition;
    Server server;
    /**
     * The first MAC address found, written onto the server when the user connects.
     */
    String macId;

    private static final String TAG = "PortalLoginActivity";

    /**
     * Values stored as the keyboard's current focus item; the next and prev handlers compare the
     * keyboard's item against them with equals to find the active field.
     */
    private static final String PORTAL_NAME = "PortalNameIs";
    private static final String PORTAL_HOST = "PortalHostIs";
    private static final String PORTAL_USERNAME = "PortalUsernameIs";
    private static final String PORTAL_PASSWORD = "PortalPasswordIs";

    boolean destroying = false;
    /**
     * Read from the "serverPosition" extra with default 0; only the value 0 turns on the
     * duplicate-host check in onConnectButtonClick.
     */
    int serverPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_login);

        // Wrapped so that a failed lookup or cast of the background layout only prints a stack
        // trace and onCreate carries on.
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            mainBack.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        TextView mac = findViewById(R.id.mac_text);

        // Index 0 is read, so getMacAddresses must return at least one entry or onCreate throws
        // here.
        String[] macs = NetworkUtility.getMacAddresses(this);
        if (macs.length > 1) {
            macId = macs[0];
            mac.setText("MAC ID: " + macs[0]);
        } else {
            macId = macs[0];
            mac.setText("MAC ID: " + macs[0]);
        }

        // getExtras() must be non-null, so the launching Intent has to carry extras; a missing key
        // falls back to 0.
        serverPosition = getIntent().getExtras().getInt("serverPosition", 0);
        indexPosition = getIntent().getExtras().getInt("serverIndex", 0);
        server = getSlot(indexPosition);

        portalNameLine = findViewById(R.id.portal_name_focus);
        portalHostLine = findViewById(R.id.portal_host_focus);
        portalUsernameLine = findViewById(R.id.portal_user_focus);
        portalPasswordLine = findViewById(R.id.portal_password_focus);

        credentialGroup = findViewById(R.id.credential_group);
        useCredential = (CheckBox) findViewById(R.id.use_credential);

        user = (EditText) findViewById(R.id.portal_user);
        password = (EditText) findViewById(R.id.portal_password);

        // The box is set before its listener is attached below, so this initial sync does not call
        // server.useCredential.
        if (server.isCredetialUsed()){
            useCredential.setChecked(true);
        }
        else{
            useCredential.setChecked(false);
        }

        // Only the visible case is set here; when unchecked, the group keeps whatever visibility
        // the layout gives it.
        if (useCredential.isChecked()){
            credentialGroup.setVisibility(View.VISIBLE);
        }

        useCredential.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    credentialGroup.setVisibility(View.VISIBLE);
                }
                else{
                    credentialGroup.setVisibility(View.GONE);
                }

                // Writes the flag to the slot as soon as the box is toggled, not only when Connect
                // is pressed.
                server.useCredential(isChecked);
            }
        });

        // Safe to call before portalName and the other fields are looked up, because
        // focusPortalName only touches the four underline views already assigned above.
        focusPortalName();

        portalName = (EditText) findViewById(R.id.portal_name);
        portalHost = (EditText) findViewById(R.id.portal_host);
        full_keyboard = (FullKeyboard) findViewById(R.id.full_keyboard);

        // setRawInputType sets only the content type, without the other changes setInputType
        // makes; setTextIsSelectable keeps a cursor and selection in the view.
        portalName.setRawInputType(InputType.TYPE_CLASS_TEXT);
        portalName.setTextIsSelectable(true);

        portalHost.setRawInputType(InputType.TYPE_CLASS_TEXT);
        portalHost.setTextIsSelectable(true);

        user.setRawInputType(InputType.TYPE_CLASS_TEXT);
        user.setTextIsSelectable(true);

        password.setRawInputType(InputType.TYPE_CLASS_TEXT);
        password.setTextIsSelectable(true);

        // getUsername and getPassword are used without null checks, unlike getServername and
        // getHost below; the cursor is moved to the end so typed text appends.
        if (!server.getUsername().isEmpty()){
            user.setText(server.getUsername());
            user.setSelection(user.getText().length());
        }
        if (!server.getPassword().isEmpty()){
            password.setText(server.getPassword());
            password.setSelection(password.getText().length());
        }

        // Each connection is built from a blank EditorInfo, so switching fields later only swaps
        // which connection the keyboard holds.
        icPortalName = portalName.onCreateInputConnection(new EditorInfo());
        icPortalHost = portalHost.onCreateInputConnection(new EditorInfo());
        icPortalUsername = user.onCreateInputConnection(new EditorInfo());
        icPortalPassword = password.onCreateInputConnection(new EditorInfo());


        // Starts on the name field, matching the highlight that focusPortalName set above.
        full_keyboard.setInputConnection(icPortalName);
        full_keyboard.setCurrentFocusItem(PORTAL_NAME);

        // Name and host are filled only when they are non-null and non-empty, with the cursor
        // placed at the end; otherwise the field stays empty.
        if (server != null){

            if (server.getServername() != null) {
                if (!server.getServername().isEmpty()) {
                    portalName.setText(server.getServername());
                    portalName.setSelection(portalName.getText().length());

                }
            }

            if (server.getHost()!=null) {
                if (!server.getHost().isEmpty()) {
                    portalHost.setText(server.getHost());
                    portalHost.setSelection(portalHost.getText().length());
                }
            }


        }


        // Touch focus runs the same steps as the next and prev buttons, so the highlight, the
        // keyboard's connection and its focus key stay in step whichever way a field is reached.
        portalName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.d(TAG, "onFocusChange: called");
                if (hasFocus){
                    Log.d(TAG, "onFocusChange: portal name pressed.");
                    focusPortalName();
                    full_keyboard.setInputConnection(icPortalName);
                    full_keyboard.setCurrentFocusItem(PORTAL_NAME);
                }
            }
        });

        portalHost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    focusPortalAddress();
                    full_keyboard.setInputConnection(icPortalHost);
                    full_keyboard.setCurrentFocusItem(PORTAL_HOST);
                }
            }
        });

        user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    focusPortalUsername();
                    full_keyboard.setInputConnection(icPortalUsername);
                    full_keyboard.setCurrentFocusItem(PORTAL_USERNAME);
                }
            }
        });

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    focusPortalPassword();
                    full_keyboard.setInputConnection(icPortalPassword);
                    full_keyboard.setCurrentFocusItem(PORTAL_PASSWORD);
                }
            }
        });
    }

    /**
     * Returns false at the first permission in the list that is not granted to the caller or this
     * app, so with the single entry it reports only whether WRITE_EXTERNAL_STORAGE is granted.
     */
    private boolean hasPermissions(){
        String[] permList = new String[]{WRITE_EXTERNAL_STORAGE};
        for (String perm : permList){
            if (checkCallingOrSelfPermission(perm)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any network known to ConnectivityManager is CONNECTED; it returns
     * false when the service or its list is null, or when none is connected.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroying = true;
    }

    /**
     * Moves forward one field. Name always goes to host, but host goes to username and username to
     * password only while credentialGroup is visible. On password the click does nothing.
     * Exceptions are printed and swallowed.
     */
    @Override
    public void onNextButtonClick() {
        try {
            if (full_keyboard!= null) {
                Log.d(TAG, "onNextButtonClick: ");

                if (full_keyboard.getCurrentFocusItem().equals(PORTAL_NAME)) {
                    focusPortalAddress();
                    full_keyboard.setInputConnection(icPortalHost);
                    full_keyboard.setCurrentFocusItem(PORTAL_HOST);
                }
                else if(full_keyboard.getCurrentFocusItem().equals(PORTAL_HOST)){
                    if (credentialGroup.getVisibility() == View.VISIBLE) {
                        focusPortalUsername();
                        full_keyboard.setInputConnection(icPortalUsername);
                        full_keyboard.setCurrentFocusItem(PORTAL_USERNAME);
                    }
                }
                else if(full_keyboard.getCurrentFocusItem().equals(PORTAL_USERNAME)){
                    if (credentialGroup.getVisibility() == View.VISIBLE) {
                        focusPortalPassword();
                        full_keyboard.setInputConnection(icPortalPassword);
                        full_keyboard.setCurrentFocusItem(PORTAL_PASSWORD);
                    }
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onNextButtonClick in reverse, password to username to host to name, without checking
     * credentialGroup; on the name field it does nothing.
     */
    @Override
    public void onPrevButtonClick() {
        try {
            if (full_keyboard!=null) {
                if (full_keyboard.getCurrentFocusItem().equals(PORTAL_HOST)) {
                    focusPortalName();
                    full_keyboard.setInputConnection(icPortalName);
                    full_keyboard.setCurrentFocusItem(PORTAL_NAME);
                }
                else if (full_keyboard.getCurrentFocusItem().equals(PORTAL_USERNAME)) {
                    focusPortalAddress();
                    full_keyboard.setInputConnection(icPortalHost);
                    full_keyboard.setCurrentFocusItem(PORTAL_HOST);
                }
                else if (full_keyboard.getCurrentFocusItem().equals(PORTAL_PASSWORD)) {
                    focusPortalUsername();
                    full_keyboard.setInputConnection(icPortalUsername);
                    full_keyboard.setCurrentFocusItem(PORTAL_USERNAME);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Emptiness is judged on trimmed text, but the untrimmed text is what gets validated and
     * stored.
     */
    @Override
    public void onConnectButtonClick() {
        try{
            if (!(portalName.getText().toString().trim().isEmpty()) && !(portalHost.getText().toString().trim().isEmpty())){
                String serverName = portalName.getText().toString();
                String serverHost = portalHost.getText().toString();

                Log.d("TAG", "onClick: " + serverPosition);

                if (isValidUrl(serverHost)){
                    // Any nonzero serverPosition skips this check, so the host may then equal one
                    // already stored.
                    if (serverPosition == 0 && checkServerAlreadyExists(serverHost)) {
                        Toast.makeText(this, "Portal Already Exists...", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        server.setServername(serverName);
                        server.setHost(serverHost);
                        server.setMac(macId);

                        // When unchecked, only the flag is cleared; the slot keeps whatever
                        // username and password it already had.
                        if (useCredential.isChecked()) {
                            server.setCredential(user.getText().toString(), password.getText().toString());
                            server.useCredential(true);
                        }
                        else{
                            server.useCredential(false);
                        }

                        // The entered values are not put in this Intent; they were written to the
                        // server slot above, and the Intent carries only the portalresult marker.
                        Intent intent = new Intent();
                        intent.putExtra("portalresult", "done");
                        setResult(getResultCode(), intent);
                        finish();
                    }
                }
                else{
                    Toast.makeText(this, "Please enter valid url...", Toast.LENGTH_SHORT).show();
                }
            }
            else if (portalName.getText().toString().trim().isEmpty() || portalHost.getText().toString().trim().isEmpty()){
                // Both checks run independently. For example, name "Home" with host "  " shows
                // only the host toast, while both blank shows two toasts.
                if (portalName.getText().toString().trim().isEmpty()){
                    Toast.makeText(this, "Portal Name Cannot Be Empty...", Toast.LENGTH_SHORT).show();
                }
                if (portalHost.getText().toString().trim().isEmpty()){
                    Toast.makeText(this, "Portal Host Cannot Be Empty...", Toast.LENGTH_SHORT).show();

                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches the whole string against Patterns.WEB_URL, and the host is not trimmed before this
     * call, so leading or trailing spaces make it fail.
     */
    private boolean isValidUrl(String url)
    {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    private boolean checkServerAlreadyExists(String serverurl){
        boolean exists = false;
        try{
            Vector<String> hosts = getStoredHosts();
            if (hosts != null) {
                if (!hosts.isEmpty()) {
                    if (hosts.contains(serverurl)){
                        exists = true;
                    }
                    else{
                        exists = false;
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            exists = false;
        }
        return exists;
    }

    /**
     * What M3uPortalLoginActivity, this screen for an Xtream account, overrides: the slot it edits,
     * the hosts a new one must not repeat, and the result code of a connect.
     */
    Server getSlot(int index) {
        return Server.getServer(index);
    }

    /**
     * Queried from the ServerDatabase singleton each time checkServerAlreadyExists runs.
     */
    Vector<String> getStoredHosts() {
        return ServerDatabase.getInstance().getAllServerHostNames();
    }

    /**
     * Passed to setResult together with the portalresult extra when a connect succeeds.
     */
    int getResultCode() {
        return 1231;
    }

    /**
     * Each focus helper tints one underline with colorTheme and the other three transparent, so
     * exactly one field looks active, set by whichever helper ran last.
     */
    private void focusPortalName(){
        portalNameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
        portalHostLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalUsernameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void focusPortalAddress(){
        portalNameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalHostLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
        portalUsernameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void focusPortalUsername(){
        portalNameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalHostLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalUsernameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
        portalPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void focusPortalPassword(){
        portalNameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalHostLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalUsernameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        portalPasswordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
    }

    /**
     * Sets all four fields' focusability together from the keyboard's symbols state; while false,
     * no field can gain focus by touch, and the keyboard keeps writing to its current connection.
     */
    @Override
    public void onSymbolsButtonClick(boolean status) {
        if (status){
            portalName.setFocusable(true);
            portalHost.setFocusable(true);
            user.setFocusable(true);
            password.setFocusable(true);
        }
        else{
            portalName.setFocusable(false);
            portalHost.setFocusable(false);
            user.setFocusable(false);
            password.setFocusable(false);
        }
    }
}
