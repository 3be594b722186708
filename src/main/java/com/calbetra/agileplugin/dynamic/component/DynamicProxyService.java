/*
 * Proxy service for plugin services. Each lifecycle entry point unwraps the real intent carried in
 * the agile_real_intent extra before handing it to PluginProxyService, so the superclass sees only
 * the plugin's own intent. The first wrapped intent also supplies the plugin and service names
 * returned by getPluginName and getServiceName.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calbetra.agileplugin.util.StringUtils;
import com.calbetra.agileplugin.proxy.PluginProxyService;

public class DynamicProxyService extends PluginProxyService {

    private String componentName = null; // service name
    private String pluginName = null; // plugin name
    private String TAG = StringUtils.makeTag("DynamicProxyService");

    /**
     * A null intent stays null, and an intent without the extra passes through unchanged. The
     * names are read only while componentName is still null, so later intents cannot change them;
     * until a wrapped intent arrives, both getters return null.
     */
    private Intent unwrapIntent(Intent intent) {
        if(intent == null) {
            return null;
        }
        Intent realIntent = (Intent) intent.getParcelableExtra("agile_real_intent");
        if(realIntent != null) {
            // 只在首次记录组件名和插件名
            if(componentName == null) {
                componentName = intent.getStringExtra("agile_component_name");
                pluginName = intent.getStringExtra("agile_plugin_name");
            }
            intent = realIntent;
        }
        return intent;
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String getServiceName() {
        return componentName;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intent = unwrapIntent(intent);
        // The service name logged here is null if no wrapped intent has arrived yet.
        Log.e(TAG, "service onStartCommand, service is " + getServiceName());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        intent = unwrapIntent(intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        intent = unwrapIntent(intent);
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        intent = unwrapIntent(intent);
        Log.e(TAG, "service onBind, service is " + getServiceName());
        return super.onBind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        intent = unwrapIntent(intent);
        super.onStart(intent, startId);
    }
}
