package com.cyritor.appledecember;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyritor.appledecember.Models.PlayerServer;

public class PurePlayerServerDialog extends Dialog {

    PlayerServer server;
    PlayerServerConnectListener listener;
    EditText portalHost;
    EditText user;
    EditText password;
    Button connect;

    TextView portlNameIs;
    boolean isEdit;

    CheckBox useCredential;
    View credentialGroup;

    RadioButton mac1;
    RadioButton mac2;

    String macStr;

    Context context;
    int position;
    /**
     * isEdit is used only in onCreate to choose the layout, so both layouts must contain every id
     * looked up there, or findViewById returns null and onCreate throws.
     */
    public PurePlayerServerDialog(Context context, PlayerServer server, PlayerServerConnectListener listener,boolean isEdit,int position) {
        super(context);
        this.server = server;
        this.listener = listener;
        this.isEdit = isEdit;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle){
        super.onCreate(savedInstanceBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (isEdit) {
            setContentView(R.layout.pure_player_server_dialog);
        }
        else{
            setContentView(R.layout.hide_player_server_dialog);

        }
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


            // The name goes into a TextView, so it is shown here but cannot be edited.
            portlNameIs = (TextView) findViewById(R.id.portal_name);
            portlNameIs.setText(server.getServername());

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

            user = (EditText) findViewById(R.id.portal_username);
            // getUsername and getPassword are used without null checks, unlike getHost below.
            if (!server.getUsername().isEmpty()){
                user.setText(server.getUsername());
            }
            user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            password = (EditText) findViewById(R.id.portal_pass);
            if (!server.getPassword().isEmpty()){
                password.setText(server.getPassword());
            }
            // The password variation masks the text, and NO_SUGGESTIONS stops the keyboard
            // offering completions for either credential.
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            portalHost = (EditText) findViewById(R.id.portal_host);
            if(server.getHost()!=null){
                if(!server.getHost().isEmpty()) {
                    portalHost.setText(server.getHost());
                }

                else
                {
                    portalHost.setText("http://");
                }
            }
            else
            {
                portalHost.setText("http://");
            }
            connect = (Button) findViewById(R.id.button_connect);
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        // Index 0 is read, so getMacAddresses must return at least one address or onCreate throws.
        macStr = NetworkUtility.getMacAddresses(getContext())[0];

    }

    private boolean isValidUrl(String serverurl)
    {
        return Patterns.WEB_URL.matcher(serverurl).matches();
    }

}
