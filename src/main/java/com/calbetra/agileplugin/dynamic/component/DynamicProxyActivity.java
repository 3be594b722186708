/*
 * Stands in for a plugin activity. onCreate reads the plugin and component names from the
 * launching intent and, once the plugin is ready, swaps in the wrapped real intent before the
 * superclass initialises. The wrapper intent is kept in a field so recreate can restore it.
 * onDestroy reports the proxy's release to the dynamic plugin manager.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginListener;
import com.calbetra.agileplugin.R;
import com.calbetra.agileplugin.dynamic.DynamicPluginManager;
import com.calbetra.agileplugin.util.FileUtils;
import com.calbetra.agileplugin.proxy.PluginProxyActivity;

public class DynamicProxyActivity extends PluginProxyActivity {
    private String componentName;
    private String mPluginName;
    /**
     * The intent as launched, still carrying the agile_* extras; kept because setIntent replaces
     * what getIntent returns.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        intent = super.getIntent();
        componentName = intent.getStringExtra("agile_component_name");
        mPluginName = intent.getStringExtra("agile_plugin_name");
        // The swap must happen before super.onCreate so the superclass reads the real intent;
        // while the plugin is not ready the wrapper stays in place.
        if(isPluginReady()) {
            // 只有插件ready之后才替换为真实intent
            setIntent((Intent) intent.getParcelableExtra("agile_real_intent"));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 确保intent不被覆盖
     */
    @Override
    public void recreate() {
        // Restoring the wrapper lets the recreated activity find the plugin and component extras
        // again in onCreate; this is skipped when the superclass did not finish initialising.
        if(mInitSuccess) {
            setIntent(intent);
        }
        super.recreate();
    }

    @Override
    public void showLoadingView() {
        setContentView(com.calbetra.agileplugin.R.layout.agileplugin_activity_dynamic_proxy);

        // An invisible 1x1 SurfaceView is added to the parent; any failure while doing so is
        // printed and ignored, so the loading view is still set up.
        ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
        try {
            SurfaceView surfaceView = new SurfaceView(this);
            surfaceView.setVisibility(View.INVISIBLE);
            parent.addView(surfaceView, 1, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        PluginListener listener = AgilePluginManager.getInstance().pluginListener;
        if (listener != null) {
            getPluginName();
            View view = listener.getLoadingView();
            // A loading view from the listener is inserted as the parent's first child, and the
            // default hint is hidden.
            if(view != null) {
                findViewById(R.id.hint).setVisibility(View.GONE);
                parent.addView(view, 0);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and tells the recorder which plugin component left which
        // proxy, identified by the proxy key and this activity's launch mode.
        DynamicPluginManager.getInstance().proxyRecorder.onProxyDestroyed(this.mPluginName, this.componentName, FileUtils.getProxyKey(this), this.getActivityInfo().launchMode);
    }

    @Override
    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public String getActivityName() {
        return componentName;
    }
}
