/*
 * In onCreate, queries the package manager for every launcher activity, shows their labels in a
 * simple list, and on a tap starts the activity at the tapped index. The apps field and the names
 * vector are filled in the same order, which is what lets a list position pick the right
 * ResolveInfo.
 */
package com.cyritor.appledecember;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

/**
 * The Apps tile's screen: lists the apps that can be launched and opens the one chosen.
 */
public class AppInstallListNewActivity extends Activity {

    /**
     * Launcher activities in query order; list positions index into it directly.
     */
    List<ResolveInfo> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_install_list);

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags of 0 return every activity matching MAIN plus LAUNCHER, one entry per activity, so
        // an app with two launcher entries appears twice.
        apps = pm.queryIntentActivities(mainIntent, 0);
        Vector<String> names = new Vector<>();
        for (ResolveInfo app : apps) {
            // Labels are added in the same order as apps, keeping each row's position equal to its
            // ResolveInfo index.
            names.add(app.loadLabel(pm).toString());
        }

        ListView appsList = (ListView) findViewById(R.id.apps_list);
        appsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityInfo info = apps.get(position).activityInfo;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Naming the exact package and class starts that one activity instead of letting
                // the system choose among matches.
                launchIntent.setClassName(info.packageName, info.name);
                startActivity(launchIntent);
            }
        });
    }
}
