/*
 * Forwards each content provider call to a provider inside a plugin. Incoming URIs carry the
 * plugin name and the plugin's authority as their first two path segments. getPluginProvider uses
 * these to find or lazily create the plugin provider, and toPluginUri rewrites the URI into the
 * form that provider expects. resolveProvider pairs the two in a ProviderRef; query, getType,
 * insert, delete and update forward through it, or return null or 0 when resolution fails.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.dynamic.DynamicComponentInfo;
import com.calbetra.agileplugin.dynamic.PluginIntentRouter;
import com.calbetra.agileplugin.util.StringUtils;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicProxyProvider extends ContentProvider {

    private static String TAG = StringUtils.makeTag("DynamicProxyProvider");

    /**
     * Plugin providers keyed by "pluginName/authority"; read and written only inside the
     * synchronized getPluginProvider.
     */
    private Map<String, ContentProvider> providerCache = new HashMap<String, ContentProvider>();

    private synchronized ContentProvider getPluginProvider(Uri uri) {
        if(uri == null) {
            PluginLog.e(TAG, "getPluginProvider uri null!");
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if(pathSegments == null || pathSegments.size() < 2) {
            PluginLog.e(TAG, "getPluginProvider pathSegments null, uri:" + uri);
            return null;
        }
        String pluginName = pathSegments.get(0);
        String authority = pathSegments.get(1);
        if(TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(authority)) {
            PluginLog.e(TAG, "getPluginProvider pluginName or authority null, uri:" + uri);
            return null;
        }
        String key = pluginName + "/" + authority;
        ContentProvider provider = providerCache.get(key);
        if(provider != null) {
            return provider;
        }
        if(!AgilePluginManager.getInstance().isPluginReady(pluginName)) {
            PluginLog.e(TAG, "getPluginProvider plugin not ready!, uri:" + uri);
        }
        provider = createProvider(pluginName, authority);
        providerCache.put(key, provider);
        return provider;
    }

    /**
     * Loads the provider class through the plugin's class loader, creates it with its no-arg
     * constructor and attaches it to the plugin context and the component info found by the
     * router. Any exception while loading, instantiating or attaching is logged and yields null.
     */
    private static ContentProvider createProvider(String pluginName, String authority) {
        try {
            //this classloader & context is plugin's
            PluginClassLoader classLoader = AgilePluginManager.getInstance().getPlugin(pluginName).classLoader;
            PluginContext pluginContext = AgilePluginManager.getInstance().getPlugin(pluginName).pluginContext;

            DynamicComponentInfo componentInfo = PluginIntentRouter.findComponentInfo(pluginName, authority);
            if (componentInfo == null) {
                PluginLog.e(TAG, "init fail, DynamicComponentInfo null!");
                return null;
            }

            String className = componentInfo.componentInfo.name;
            Class<?> targetClass = null;

            // For plugins reporting a class suffix, the class is loaded through loadClass under
            // the component name plus "_"; for others it goes through loadOwnClass with the plain
            // name.
            if(AgilePluginManager.getInstance().getPlugin(pluginName).hasClassSuffix()) {
                className = className + "_";
                targetClass = classLoader.loadClass(className);
            } else {
                targetClass = classLoader.loadOwnClass(className);
            }

            ContentProvider realProvider = (ContentProvider) targetClass.newInstance();
            // If the router's component info for this authority is not a ProviderInfo, the cast
            // throws ClassCastException, which the catch below turns into null.
            realProvider.attachInfo(pluginContext, (ProviderInfo) componentInfo.componentInfo);
            return realProvider;
        } catch (Exception e) {
            PluginLog.e(TAG, "provider init fail: ", e);
        }
        return null;
    }

    /**
     * 解析出uri对应的插件provider
     */
    private ProviderRef resolveProvider(Uri uri) {
        ContentProvider provider = getPluginProvider(uri);
        if(null == provider) {
            return null;
        }
        Uri pluginUri = toPluginUri(uri);
        if(pluginUri == null) {
            return null;
        }
        return new ProviderRef(provider, pluginUri);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ProviderRef ref = resolveProvider(uri);
        if(ref != null) {
            return ref.provider.query(ref.uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        ProviderRef ref = resolveProvider(uri);
        if(ref != null) {
            return ref.provider.getType(ref.uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ProviderRef ref = resolveProvider(uri);
        if(ref != null) {
            return ref.provider.insert(ref.uri, values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProviderRef ref = resolveProvider(uri);
        if(ref != null) {
            return ref.provider.delete(ref.uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ProviderRef ref = resolveProvider(uri);
        if(ref != null) {
            return ref.provider.update(ref.uri, values, selection, selectionArgs);
        }
        return 0;
    }

    /**
     * No setup happens here; plugin providers are created on the first call that resolves to them.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * 替换成插件的uri
     */
    private static Uri toPluginUri(Uri uri) {
        if(uri == null) {
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if(pathSegments == null || pathSegments.size() < 2) {
            PluginLog.e(TAG, "getPluginProviderUri pathSegments null, uri:" + uri);
            return null;
        }
        String authority = pathSegments.get(1);
        String uriString = uri.toString();
        int index = uriString.indexOf(authority);
        uriString = uriString.substring(index);
        uriString = "content://" + uriString;
        return Uri.parse(uriString);
    }

    /**
     * Pairs the resolved plugin provider with the rewritten URI that must be passed to it.
     */
    static final class ProviderRef {
        ContentProvider provider;
        Uri uri;

        public ProviderRef(ContentProvider provider, Uri uri) {
            this.provider = provider;
            this.uri = uri;
        }
    }
}
