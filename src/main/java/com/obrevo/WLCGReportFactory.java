/*
 * Routes SDK status codes, per-game detail lists and ping/bandwidth results to whatever
 * SdkReporter service ServiceManager returns, through static entry points that need no instance.
 * Each entry point checks the Context first and returns quietly when it is null. It then looks up
 * the reporter and drops the report when none is available, so callers get no signal that a report
 * was skipped. A lazily built singleton is also exposed, though the reporting methods never touch
 * it.
 */
package com.obrevo;

import android.content.Context;
import android.util.Log;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.GameData;
import com.obrevo.game.log.GameLog;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.SdkReporter;
import com.obrevo.service.ServiceManager;
import com.eldanex.storage.GsonUtils;

import java.util.List;

public final class WLCGReportFactory
{
    private static final String TAG = TAGUtils.buildLogTAG( "WLCGReportFactory" );

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the single instance, only
     * on the first getInstance call, with class loading giving thread-safe one-time creation.
     */
    static final class InstanceHolder
    {
        private static final WLCGReportFactory instance = new WLCGReportFactory();

        private InstanceHolder()
        {
        }
    }

    private WLCGReportFactory()
    {
    }

    public static final WLCGReportFactory getInstance()
    {
        return InstanceHolder.instance;
    }

    public static void reportSdkInfoBeforeStartGame( Context context, int code, String message )
    {
        new StringBuilder( "reportSdkInfoBeforStartGame: code=" ).append( code ).append( " " ).append( message );
        GameLog.getInstance();
        if( !isContextAvailable( context ) )
        {
            return;
        }

        // Looked up on every call rather than cached; a null result means no reporter is available
        // and the report is silently dropped.
        SdkReporter reporter = ServiceManager.getService( SdkReporter.class );
        if( reporter != null )
        {
            reporter.reportSdkInfo( context, code, message );
        }
    }

    public static void reportSdkInfo( Context context, int code, String message )
    {
        new StringBuilder( "reportSdkInfo: code=" ).append( code ).append( " " ).append( message );
        GameLog.getInstance();
        if( !isContextAvailable( context ) )
        {
            return;
        }

        SdkReporter reporter = ServiceManager.getService( SdkReporter.class );
        if( reporter != null )
        {
            reporter.reportSdkInfo( context, code, message );
        }
    }

    public static void reportSdkDetailInfo( Context context, List< GameData > data )
    {
        new StringBuilder( "reportSdkDetailInfo: " ).append( data != null ? data.size() : 0 );
        GameLog.getInstance();
        if( !isContextAvailable( context ) )
        {
            return;
        }

        SdkReporter reporter = ServiceManager.getService( SdkReporter.class );
        if( reporter != null )
        {
            reporter.reportSdkDetailInfo( context, data );
        }
    }

    public static void reportPingResult( Context context, String uuid, BandWidthEntity bandWidth, List
			pingInfos ) {
        new StringBuilder( "reportPingResult: uuid=" ).append( uuid ).append( " " ).append( GsonUtils.toJSONString( bandWidth ) );
        GameLog.getInstance();
        if( !isContextAvailable( context ) )
        {
            return;
        }

        SdkReporter reporter = ServiceManager.getService( SdkReporter.class );
        if( reporter != null )
        {
            reporter.reportPingResult( context, uuid, bandWidth, pingInfos );
        }
    }

    /**
     * Shared guard for all four entry points: a null Context is logged at error level under this
     * class's tag and reported back as false so the caller aborts.
     */
    private static boolean isContextAvailable( Context context )
    {
        if( context == null )
        {
            Log.e( TAG, "context is null" );
            return false;
        }
        return true;
    }

}
