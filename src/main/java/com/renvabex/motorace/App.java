/*
 * Initializes the Parse SDK once per process when the Application is created, reading the app id
 * and server from string resources.
 */
package com.renvabex.motorace;

import android.app.Application;

import com.parse.Parse;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server))
                .build());
    }
}
