package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GeTui push SDK's entry point (its push cloud can't be had). initialize gives
 * this install a client id, kept in the app's preferences, and starts the push service;
 * registerPushIntentService starts the service that receives the SDK's callbacks.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class userServiceClass) {
        SharedPreferences sp = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).commit();
        }
        clientId = id;
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class intentServiceClass) {
        context.startService(new Intent(context, intentServiceClass));
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return clientId != null;
    }
}
