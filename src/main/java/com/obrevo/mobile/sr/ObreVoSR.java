/*
 * Keeps one shared instance that holds a context, a library folder and a library file name, and
 * forwards them to static GameActivity calls. init stores all three and at once passes the folder
 * and name on through setAdspLibPath. ObreVoLoadSrEngine builds its library paths from the stored
 * folder and refuses to run while the stored context is null, so init must come first. onDestory
 * only forwards to GameActivity.destroySrEngine.
 */
package com.obrevo.mobile.sr;

import android.content.Context;
import android.util.Log;

import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.entity.ObrevoSRInitResult;
import com.obrevo.mobile.utils.TAGUtils;

public class ObreVoSR
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ObreVoSR sObreVoSR = null;
    private static final String TAG = TAGUtils.buildLogTAG("ObreVoSR");
    private String mLoadSoName;              // sr引擎的名字
    private String mSoParentPath;           // so动态库的路径
    private Context mContext;

    public static ObreVoSR getInstance()
    {
        if (sObreVoSR==null){
            sObreVoSR =new ObreVoSR();
        }
        return sObreVoSR;
    }

    // 初始化sr相关参数
    public ObrevoSRInitResult init(Context context, String soParentPath, String loadSoName){
        // Always marked successful, because nothing in init can set it to false.
        ObrevoSRInitResult obrevoInitResult = new ObrevoSRInitResult();
        mContext = context;
        mSoParentPath = soParentPath;
        mLoadSoName = loadSoName;
        // Goes through getInstance(), so the folder and name forwarded are those held by the
        // shared instance.
        ObreVoSR.getInstance().setAdspLibPath();
        obrevoInitResult.setInitSuccess(true);
        return obrevoInitResult;
    }

    public void onDestory(){
        GameActivity.destroySrEngine();
    }

    public void setAdspLibPath()
    {
        Log.i(TAG, "setAdspLibPath-->" + "path:" + mSoParentPath + " " + mLoadSoName);
        GameActivity.setAdspLibPath(mSoParentPath,mLoadSoName);
    }


    /**
     * Returns true only when GameActivity.loadSrEngine returns 0. A null context, as before init,
     * returns false without calling it.
     */
    public boolean ObreVoLoadSrEngine(String srEnginPath)
    {
        boolean res = false;
        if (mContext == null)
        {
            Log.i(TAG,"mGameActivity == null || mContext == null"+ (mContext == null) + "   " );
            res = false;
        }
        else{
            Log.i(TAG, "srEnginPath:" + srEnginPath);
            // Joins the init folder with fixed file names; for example, folder "/data/app/lib"
            // gives "/data/app/lib/libQnnSystem.so". The third path is a fixed absolute path that
            // does not depend on init.
            String qnnSystemPath = mSoParentPath + "/" + "libQnnSystem.so";
            String qnnHTPPath = mSoParentPath + "/" + "libQnnHtp.so";
            String cdsprpPpath = "/vendor/lib64/libcdsprpc.so";
            int ret = GameActivity.loadSrEngine(srEnginPath, qnnHTPPath, qnnSystemPath, cdsprpPpath);
            if (ret == 0 )
            {
                res = true;
            }
            else {
                res =  false;
            }
        }
        return res;
    }
}
