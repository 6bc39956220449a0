/*
 * Wraps the private "session" SharedPreferences file, which holds the logged-in id and the
 * remembered username and password as strings. Every getter returns an empty string for a key
 * never set, and every setter writes asynchronously with apply.
 */
package com.example.bradl.trinoxtechnology;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    SharedPreferences prefs;

    public Session(Context context){
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public String getID(){ return prefs.getString("id", ""); }

    public String getUsername(){ return prefs.getString("username", ""); }

    public String getPassword(){ return prefs.getString("password", ""); }

    public void setID(String id){ prefs.edit().putString("id", id).apply(); }

    public void setUsername(String username){ prefs.edit().putString("username", username).apply(); }

    public void setPassword(String password){ prefs.edit().putString("password", password).apply(); }
}
