/*
 * Stands in for a content provider that lives inside a plugin. A subclass names the plugin and the
 * provider class; this proxy loads that class through the plugin's class loader, attaches it with
 * the plugin context and the proxy's own ProviderInfo, and forwards the data calls to it. Loading
 * happens in onCreate when the plugin is ready, or later on the main thread once PluginProxy
 * reports a successful install. Until then, or after a load failure, calls get neutral results
 * instead of being queued.
 */
package com.calbetra.agileplugin.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.config.RuntimeConfig;
import com.calbetra.agileplugin.util.StringUtils;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;

import java.io.FileNotFoundException;

public abstract class PluginProxyProvider extends ContentProvider {

    // real provider object in plugin.
    private ContentProvider mRealProviderObject;

    /**
     * Volatile because init may set it on the main thread while provider calls arrive on binder
     * threads. Every forwarding method reads it before touching mRealProviderObject.
     */
    private volatile boolean mInitSuccess = false;

    private ProviderInfo mProviderInfo = null;
    private PluginProxy mPluginProxy;

    //TAG
    private String TAG = "APlugin";

    /**
     * When the runtime is disabled, initBeforeConstructor is skipped and TAG keeps its default.
     */
    public PluginProxyProvider() {
        if (RuntimeConfig.isDisabled()) {
            return;
        }
        initBeforeConstructor();
        TAG = StringUtils.toTag(getPluginName());
    }
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Stored before super.attachInfo because the platform's attachInfo calls onCreate, which
        // may run init, and init needs this info for the real provider.
        mProviderInfo = info;
        super.attachInfo(context, info);
    }

    public abstract String getPluginName();

    public abstract String getProviderName();

    protected void initBeforeConstructor() {
    }

    public boolean isPluginReady() {
        return AgilePluginManager.getInstance().isPluginReady(getPluginName());
    }

    public void init() {
        try {
            // If getPlugin returns null, the resulting NullPointerException lands in the catch and
            // mInitSuccess stays false.
            PluginClassLoader classLoader = AgilePluginManager.getInstance().getPlugin(getPluginName()).classLoader;
            PluginContext pluginContext = AgilePluginManager.getInstance().getPlugin(getPluginName()).context;
            Class<?> loadClass = null;
            // Optimized plugins load the suffixed name from getOptComponentName through loadClass;
            // otherwise loadOwnClass takes the declared name.
            if (AgilePluginManager.getInstance().getPlugin(getPluginName()).isOptimized()) {
                loadClass = classLoader.loadClass(PluginProxy.getOptComponentName(getPluginName(), getProviderName()));
            } else {
                loadClass = classLoader.loadOwnClass(getProviderName());
            }
            mRealProviderObject = (ContentProvider) loadClass.newInstance();
            // The real provider is attached to the plugin context rather than the host context,
            // with the ProviderInfo captured in attachInfo.
            mRealProviderObject.attachInfo(pluginContext, mProviderInfo);
            mInitSuccess = true;
        } catch (Exception e) {
            Logger.error(TAG, "provider init fail: ", e);
            mInitSuccess = false;
        }
    }

    @Override
    public boolean onCreate() {
        // Returns true in every branch, so the platform sees a created provider even when loading
        // is deferred or later fails.
        if (RuntimeConfig.isDisabled()) {
            return true;
        }
        if (isPluginReady()) {
            init();
        } else {
            // The listener registered by startAndDoInit runs init on the main thread when the
            // plugin install succeeds.
            mPluginProxy = new PluginProxy(getPluginName());
            mPluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // Calls made before a successful init are dropped, not queued: query, getType and insert
        // return null, and delete and update return 0.
        if (mInitSuccess) {
            return mRealProviderObject.query(uri, strings, s, strings1, s1);
        } else {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        if (mInitSuccess) {
            return mRealProviderObject.getType(uri);
        } else {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (mInitSuccess) {
            return mRealProviderObject.insert(uri, contentValues);
        } else {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        if (mInitSuccess) {
            return mRealProviderObject.delete(uri, s, strings);
        } else {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        if (mInitSuccess) {
            return mRealProviderObject.update(uri, contentValues, s, strings);
        } else {
            return 0;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Both openFile variants throw FileNotFoundException, rather than returning null, while
        // the real provider is not ready.
        if (!mInitSuccess) {
            throw new FileNotFoundException("No files supported by provider at "
                    + uri);
        }
        return mRealProviderObject.openFile(uri, mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        if (!mInitSuccess) {
            throw new FileNotFoundException("No files supported by provider at "
                    + uri);
        }
        return mRealProviderObject.openFile(uri, mode, signal);
    }
}
