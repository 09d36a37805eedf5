/*
 * Dialog for editing a Server's name, host and optional username and password, which reports the
 * edited server to a ServerConnectListener. onCreate fills every field from the server. It also
 * wires the credential checkbox to show or hide the credential group and to set the server's flag
 * at once. Connect requires a non-blank name and host, writes the values and the first MAC address
 * into the server, calls listener.onConnecting with it and dismisses. Otherwise the first blank
 * field gets an error, a hint and focus.
 */
package com.cyritor.appledecember;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

public class PureServerDialog extends Dialog {

    Server server;
    ServerConnectListener listener;
    EditText portalName;
    EditText portalHost;
    EditText user;
    EditText password;
    Button connect;

    CheckBox useCredential;
    View credentialGroup;

    RadioButton mac1;
    RadioButton mac2;

    String macStr;

    /**
     * The server is held by reference, and its setters are called directly on Connect and on
     * checkbox changes.
     */
    public PureServerDialog(Context context, Server server, ServerConnectListener listener) {
        super(context);
        this.server = server;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle){
        super.onCreate(savedInstanceBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pure_server_dialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        portalName = (EditText) findViewById(R.id.portal_name);
        portalHost = (EditText) findViewById(R.id.portal_host);

            // getServername and getHost are passed to setText as they are, with no fallback text
            // for a null or empty value.
            portalName.setText(server.getServername());
            portalHost.setText(server.getHost());
            useCredential = (CheckBox) findViewById(R.id.use_credential);

            // The box is set before its listener is attached, so this initial sync does not call
            // server.useCredential.
            if (server.isCredetialUsed()){
                useCredential.setChecked(true);
            }
            else{
                useCredential.setChecked(false);
            }

            credentialGroup = findViewById(R.id.credential_group);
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

                    server.useCredential(isChecked);
                }
            });

            user = (EditText) findViewById(R.id.portal_user);
            // getUsername and getPassword must be non-null here, since isEmpty is called on them
            // directly.
            if (!server.getUsername().isEmpty()){
                user.setText(server.getUsername());
            }
            user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            password = (EditText) findViewById(R.id.portal_password);
            if (!server.getPassword().isEmpty()){
                password.setText(server.getPassword());
            }
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            connect = (Button) findViewById(R.id.button_connect);
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try{
                        // Blankness is judged on trimmed text, but the untrimmed text is stored,
                        // so " Home " is saved with its spaces; no URL format check is made here.
                        if (!((portalHost.getText().toString().trim().isEmpty() || portalName.getText().toString().trim().isEmpty()))) {
                            String serverHost = portalHost.getText().toString();
                            String portalNameIs = portalName.getText().toString();

                            server.setHost(serverHost);
                            server.setServername(portalNameIs);
                            server.setMac(macStr);

                            // When unchecked, only the flag is cleared; the earlier username and
                            // password stay on the server.
                            if (useCredential.isChecked()) {
                                server.setCredential(user.getText().toString(), password.getText().toString());
                                server.useCredential(true);
                            }
                            else {
                                server.useCredential(false);
                            }

                            // A null listener still lets the server be updated and the dialog
                            // close.
                            if (listener != null){
                                listener.onConnecting(server);
                            }

                            dismiss();

                        }
                        else if(portalHost.getText().toString().trim().isEmpty()){
                            // Host is checked before name, so when both are blank only the host
                            // field shows an error and takes focus.
                            portalHost.setError("Portal address cannot be empty");
                            portalHost.setHint("Enter Portal Address");
                            portalHost.requestFocus();
                        }
                        else if(portalName.getText().toString().trim().isEmpty()){
                            portalName.setError("Portal name cannot be empty");
                            portalName.setHint("Enter Portal Name");
                            portalName.requestFocus();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });

        // macStr is assigned at the end of onCreate, before any click can run the Connect handler
        // that reads it; index 0 requires at least one address.
        macStr = NetworkUtility.getMacAddresses(getContext())[0];

    }

}
