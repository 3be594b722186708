/*
 * A debug overlay panel inflates a layout of switches, spinners and buttons and wires each one to
 * a game SDK or configuration call, so settings can be changed while a game runs. A main-looper
 * Handler runs three self-rescheduling loops: playtime text every second, battery consumption text
 * every second, and a synthetic tap every two seconds while the keep switch is on. The host passes
 * in the provider, the game SurfaceView, the version text and the line types through setters, then
 * calls startGameTiming to start the two one-second loops. The popup test menu reads the shared
 * provider, mSurfaceView, scale and mGsIpTypes fields. Detaching from the window cancels every
 * loop and exits the battery protocol.
 */
package com.obrevo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obrevo.entities.WLCGGameConstants;
import com.obrevo.game.R;
import com.obrevo.game.input.DirectoryUtils;
import com.obrevo.game.wlcg.WLCGConfig;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.BatteryProtocol;
import com.obrevo.protocol.impl.GetBatteryImpl;
import com.obrevo.service.GameSdkManager;
import com.eldanex.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DevInfoLayout extends LinearLayout {

    private static final String TAG = TAGUtils.buildLogTAG("DevInfo");
    /**
     * Starts false, so the button first reads as the save label; each click flips it and pushes
     * the new value to WLinkConfig.
     */
    private boolean openSaveVideoStream = false;
    /**
     * The three message codes must stay distinct, because dispatchMessage picks its action from
     * msg.what alone.
     */
    private static final int START_GAME_TIMING = 35;
    private static final int GET_BATTERY_CONSUME = 36;
    private static final int LOOP_SEND_TOUCH = 34;
    /**
     * Delay in milliseconds between synthetic taps, and also before the first tap after the keep
     * switch turns on.
     */
    private static final long LOOP_SEND_TOUCH_TIME = 2000;
    /**
     * False means the function container is shown; each click on iv_fold flips it and reapplies it
     * through initFold.
     */
    private boolean isFold = false;
    /**
     * Counts clipboard test sends so each string differs, e.g. the third send carries "测试发送3".
     */
    private int sendStrCount = 0;
    /**
     * Lets the spinner's first onItemSelected pass without switching lines, since a spinner
     * reports its initial selection on layout without any tap. It is never reset, so this holds
     * only once per instance.
     */
    private boolean isFirstShow = true;
    /**
     * Stays null until setGsIpTypes gets a non-null list; mockDotOperate and the spinner listener
     * both read it.
     */
    private List<String> mGsIpTypes;


    private ImageView iv_fold;
    private LinearLayout ll_function_conatiner;
    private TextView tv_version_info;
    private TextView tv_battery_info;
    private TextView tv_superresolution_times;
    private Button btn_savevideostream;
    private Button btn_function_test;
    private Spinner spinner_change_operator;
    private Spinner spinner_extra_cache_num;
    private LinearLayout ll_use_newinputmethod;
    private Switch switch_use_newinputmethod;
    private Switch switch_keep;
    private Switch switch_opentouch_log;
    private Switch switch_super_resolution;
    private LinearLayout ll_opentouch_log;
    private LinearLayout ll_superresolution;

    /**
     * Wall-clock milliseconds recorded by startGameTiming; the playtime tick subtracts it from the
     * current time.
     */
    private long firstGameScreenTime = 0;
    private SurfaceView mSurfaceView;
    /**
     * Applied to both axes of the SurfaceView. Starts at 1, and each plus or minus menu tap adds
     * or subtracts 0.1, so two plus taps give about 1.2.
     */
    private float scale = 1;
    /**
     * Value 1 enables the decode error test in the menu; value 2 makes setProvider hide several
     * controls.
     */
    private int provider;
    /**
     * Base text for the version view; each playtime tick rebuilds the view from this plus one
     * playtime line.
     */
    private String versionInfo;
    private String superResolutionInfo;
    /**
     * Created in the constructor after the listeners are registered; it is safe only because the
     * super resolution listener that uses it fires on user toggles.
     */
    private BatteryProtocol mGetBatteryProtocol;


    /**
     * Bound to the main looper so every view update below runs on the UI thread; each case
     * requeues its own code to form a loop.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Every message, including posted Runnables, passes through normal dispatch first; the
            // switch acts only on the three codes.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case START_GAME_TIMING:
                    long currentTimeMillis = System.currentTimeMillis();
                    long diff = currentTimeMillis - firstGameScreenTime;
                    // Integer division truncates, e.g. 125,900 ms elapsed gives 125 s.
                    long timeS = diff / 1000;

                    if (tv_version_info != null) {
                        StringBuffer versionBuilder = new StringBuffer();
                        // Rebuilt from versionInfo on each tick, so the playtime line is replaced
                        // rather than appended again.
                        versionBuilder.append(versionInfo);
                        versionBuilder.append("\n游戏时长:" + WLCGConfigUtils.formatTimeSeconds(timeS));
                        tv_version_info.setText(versionBuilder);
                    }
                    sendEmptyMessageDelayed(START_GAME_TIMING, 1000);
                    break;
                case LOOP_SEND_TOUCH:
                    // A down and an up at (100,100) with the same timestamp make one tap; it
                    // repeats until the keep switch removes the pending message.
                    long touchTime = SystemClock.uptimeMillis();
                    WLCGConfig.onCustomTouchEvent(MotionEvent.obtain(touchTime, touchTime, MotionEvent.ACTION_DOWN, 100, 100, 0));
                    WLCGConfig.onCustomTouchEvent(MotionEvent.obtain(touchTime, touchTime, MotionEvent
                            .ACTION_UP, 100, 100, 0));
                    sendEmptyMessageDelayed(LOOP_SEND_TOUCH, LOOP_SEND_TOUCH_TIME);
                    break;
                case GET_BATTERY_CONSUME:
                    if (tv_battery_info != null){
                        String info = mGetBatteryProtocol.getConsumeBatteryInfo();
                        StringBuilder builder = new StringBuilder();
                        builder.append("耗电量：").append(info);
                        tv_battery_info.setText(builder.toString());
                    }
                    // Requeued even when the text view is null, so the loop only stops when the
                    // message is removed.
                    sendEmptyMessageDelayed(GET_BATTERY_CONSUME,1000);
                    break;
            }
        }
    };

    public DevInfoLayout(Context context) {
        this(context, null);
    }

    public DevInfoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The views must be looked up before initData, because it registers listeners on them.
     * mHandler is a field initializer and exists before this body runs.
     */
    public DevInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        // The first hex pair is alpha (0x86), giving a semi-transparent dark grey.
        setBackgroundColor(Color.parseColor("#86222222"));
        setPadding(20, 20, 20, 20);
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_dev_info, this, true);

        iv_fold = (ImageView) findViewById(R.id.iv_fold);
        ll_function_conatiner = (LinearLayout) findViewById(R.id.ll_function_conatiner);
        tv_version_info = (TextView) findViewById(R.id.tv_version_info);
        tv_battery_info = (TextView) findViewById(R.id.tv_battery_info);
        tv_superresolution_times = (TextView) findViewById(R.id.tv_superresolution_times);
        btn_savevideostream = (Button) findViewById(R.id.btn_savevideostream);
        btn_function_test = (Button) findViewById(R.id.btn_function_test);
        spinner_change_operator = (Spinner) findViewById(R.id.spinner_change_operator);
        spinner_extra_cache_num = (Spinner) findViewById(R.id.spinner_extra_cache_num);
        ll_use_newinputmethod = (LinearLayout) findViewById(R.id.ll_use_newinputmethod);
        switch_use_newinputmethod = (Switch) findViewById(R.id.switch_use_newinputmethod);
        switch_keep = (Switch) findViewById(R.id.switch_keep);
        switch_opentouch_log = (Switch) findViewById(R.id.switch_opentouch_log);
        switch_super_resolution = (Switch) findViewById(R.id.switch_super_resolution);
        ll_opentouch_log = (LinearLayout) findViewById(R.id.ll_opentouch_log);
        ll_superresolution = (LinearLayout) findViewById(R.id.ll_superresolution);

        initData();
        initExtraCacheNumSelect();
        initFold();

        mGetBatteryProtocol = new GetBatteryImpl();
        mGetBatteryProtocol.init(getContext());


        // Keeps the super resolution row hidden until the host calls swicthSuperResolution(true).
        swicthSuperResolution(false);

        btn_savevideostream.setVisibility(View.GONE);
        tv_superresolution_times.setVisibility(View.GONE);
    }

    /**
     * The list holds the values 0 to 10, 11 entries, so a position equals its value, e.g. position
     * 3 sets extra_cache_num to 3.
     */
    private void initExtraCacheNumSelect() {
        final List<Integer> extraCacheNumList = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            extraCacheNumList.add(i);
        }
        ArrayAdapter<Integer> integerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_gsiptypes_spinner_item, extraCacheNumList);
        spinner_extra_cache_num.setAdapter(integerArrayAdapter);

        spinner_extra_cache_num.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes a static field on GameActivity, so the choice applies to that class
                // rather than to this panel.
                GameActivity.extra_cache_num = extraCacheNumList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Each setChecked(false) comes after its listener is set. If the layout left a switch checked,
     * the call fires the listener with false and resets that setting.
     */
    private void initData() {
        switch_use_newinputmethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WLCGConfig.openNewInputMethod(isChecked);
            }
        });
        switch_use_newinputmethod.setChecked(false);

        switch_keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mHandler.sendEmptyMessageDelayed(LOOP_SEND_TOUCH, LOOP_SEND_TOUCH_TIME);
                } else {
                    mHandler.removeMessages(LOOP_SEND_TOUCH);
                }
            }
        });
        switch_keep.setChecked(false);

        switch_opentouch_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WLinkConfig.openOperateLog = isChecked;
            }
        });
        switch_opentouch_log.setChecked(false);

        btn_savevideostream.setText(openSaveVideoStream ? "关闭保存" : "保存视频流");
        btn_savevideostream.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first, so the label and the WLinkConfig call both use the new
                // state.
                openSaveVideoStream = !openSaveVideoStream;
                btn_savevideostream.setText(openSaveVideoStream ? "关闭保存" : "保存视频流");
                WLinkConfig.openSaveVideoStream(openSaveVideoStream);
            }
        });

        btn_function_test.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFunctionTestPopupMenu();
            }
        });

        iv_fold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isFold = !isFold;
                initFold();
            }
        });

        switch_super_resolution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calls reStart on the battery protocol before sending the new state to the SDK,
                // on every toggle in either direction.
                mGetBatteryProtocol.reStart();
                GameSdkManager.getInstance().openSuperResolution(isChecked);
            }
        });

    }


    /**
     * Builds a new popup anchored to the test button on each click. The mock crash item throws out
     * of the click listener on purpose, and every other item falls through to return false.
     */
    private void showFunctionTestPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), btn_function_test);
        popupMenu.getMenuInflater().inflate(R.menu.menu_game_api_test, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.sendStrToX86Clipboard) {
                    sendStrCount++;
                    WLCGConfig.sendStrToClipboard("测试发送" + sendStrCount);
                } else if (itemId == R.id.mock_crash) {
                    throw new MockCrashException("--------这是一个测试崩溃(请忽略)--------");
                } else if (itemId == R.id.dot_operate) {
                    mockDotOperate();
                } else if (itemId == R.id.dot_set) {
                    mockDotSet();
                } else if (itemId == R.id.fun_265_264) {
                    // The decode error test runs only for provider 1 and only when the SDK has a
                    // gameAdapter; other providers get a toast instead.
                    if (provider == 1) {
                        GameSdkManager instance = GameSdkManager.getInstance();
                        if (instance.gameAdapter != null) {
                            instance.gameAdapter.testDecodeError();
                        }

                    } else {
                        showToast("其他调度不支持");
                    }
                } else if (itemId == R.id.test_getbitmap) {
                    // PixelCopy needs Android 7.0 (API 24)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        testGameScreenshot();
                    } else {
                        showToast("尝试截图失败,reason=版本不支持，最低需要Android7.0");
                    }
                } else if (itemId == R.id.test_other) {

                } else if (itemId == R.id.scalePlus) {
                    if (mSurfaceView != null) {
                        // Scale changes only when a SurfaceView has been set; otherwise the tap
                        // does nothing.
                        scale += 0.1f;
                        mSurfaceView.setScaleX(scale);
                        mSurfaceView.setScaleY(scale);
                    }
                } else if (itemId == R.id.scaleMin) {
                    if (mSurfaceView != null){
                        scale -= 0.1f;
                        mSurfaceView.setScaleX(scale);
                        mSurfaceView.setScaleY(scale);
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void testGameScreenshot() {
        if (mSurfaceView != null) {
            final Bitmap bitmap = Bitmap.createBitmap(mSurfaceView.getWidth(), mSurfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            PixelCopy.request(mSurfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        FileOutputStream fos = null;
                        try {
                            File gameScreenDir = new File(getContext().getCacheDir(), "gameScreenshot");
                            DirectoryUtils.createDirs(gameScreenDir);
                            // Named from the current time; if a file with that name exists it is
                            // deleted and created again, then the bitmap is written as JPEG at
                            // quality 100.
                            File screenFile = new File(gameScreenDir, "游戏截屏_" +
                                    WLCGGameConstants.Format.timeFormat_full.format(System.currentTimeMillis())
                                    + ".jpg");
                            if (screenFile.exists()) {
                                screenFile.delete();
                            }
                            screenFile.createNewFile();
                            fos = new FileOutputStream(screenFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            showToast("尝试截图成功" + screenFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            showToast("尝试截图失败,reason=" + e.getLocalizedMessage());
                        } finally {
                            // Runs on success and on IOException; fos is still null if the failure
                            // came before the stream opened.
                            StorageUtils.closeIO(fos);
                        }
                    } else {
                        // Any result other than SUCCESS is shown as its raw PixelCopy code.
                        showToast("尝试截图失败,reason=" + copyResult);
                    }
                }
            }, mHandler);
        } else {
            showToast("尝试截图失败,reason=SurfaceView为空");
        }

    }

    /**
     * Fires several SDK calls once as a smoke test; the line switch uses the first type only when
     * a non-empty list has been set.
     */
    private void mockDotOperate() {
        GameSdkManager.getInstance().sendMSGToGame("测试");
        GameSdkManager.getInstance().openSensor(true);
        GameSdkManager.getInstance().recordKeepAlive();
        if (mGsIpTypes != null && !mGsIpTypes.isEmpty()) {
            GameSdkManager.getInstance().customOperatorForType(mGsIpTypes.get(0));
        }
    }

    /**
     * Pushes a fixed set of parameter values to the SDK in one pass; the later
     * openNewInputMethod(true) call does not change switch_use_newinputmethod's state.
     */
    private void mockDotSet() {
        GameSdkManager.getInstance().setBitrateByLevel(1);
        GameSdkManager.getInstance().setVideoSize(0);
        GameSdkManager.getInstance().autoBitrateAdjust(5000);
        GameSdkManager.getInstance().setAVLagThreshold(80, 80);
        GameSdkManager.getInstance().setDecodeFailedTime(15);
        GameSdkManager.getInstance().setBitrate(8000);
        GameSdkManager.getInstance().setFps(60);
        GameSdkManager.getInstance().setCustomSensorParameter(4.0, 6.0);
        GameSdkManager.getInstance().openNewInputMethod(true);
        GameSdkManager.getInstance().setCursorMode(0);
        GameSdkManager.getInstance().openAutoReconnectServer(true);
        GameSdkManager.getInstance().openVerificationForLastGameData(true);
        GameSdkManager.getInstance().setReceiveDateTime(2);
        GameSdkManager.getInstance().openTouchForSurfaceView(true);
        GameSdkManager.getInstance().openDebug(true);
    }


    /**
     * Only value 2 hides controls, and nothing shows them again, so setting a different provider
     * later leaves them hidden.
     */
    public void setProvider(int provider) {
        this.provider = provider;
        if (provider == 2) {
            btn_savevideostream.setVisibility(GONE);
            spinner_change_operator.setVisibility(GONE);
            ll_opentouch_log.setVisibility(GONE);
        }
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    /**
     * The text shows at once, but once timing has started the next tick replaces it with this text
     * plus the playtime line.
     */
    public void setVersionInfo(String info) {
        this.versionInfo = info;
        if (tv_version_info != null) {
            tv_version_info.setText(info);
        }

    }

    public void setSuperResolutionInfo(String superResolutionInfo) {
        this.superResolutionInfo = superResolutionInfo;
    }

    /**
     * Sets the text only; the view stays hidden unless something else makes it visible, because
     * the constructor sets it to GONE.
     */
    public void setSuperResolutionTime(String time) {
        if (tv_superresolution_times != null) {
            tv_superresolution_times.setText(time);
        }
    }

    public void removeSuperResolutionInfo() {
        this.superResolutionInfo = null;
    }

    public void swicthSuperResolution(boolean open) {
        ll_superresolution.setVisibility(open ? VISIBLE : GONE);
    }

    /**
     * Records the start time and starts both one-second loops at once. A second call resets the
     * start time and queues another message of each code, so two chains of each would then run.
     */
    public void startGameTiming() {
        this.firstGameScreenTime = System.currentTimeMillis();
        mHandler.sendEmptyMessage(START_GAME_TIMING);
        mHandler.sendEmptyMessage(GET_BATTERY_CONSUME);
    }

    /**
     * A null list is ignored and keeps any earlier list. The listener reads the mGsIpTypes field
     * when an item is selected, so the line type always comes from the latest list.
     */
    public void setGsIpTypes(List<String> gsIpTypes) {
        if (spinner_change_operator != null) {
            if (gsIpTypes != null) {
                this.mGsIpTypes = gsIpTypes;
                ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_gsiptypes_spinner_item, mGsIpTypes);
                spinner_change_operator.setAdapter(stringArrayAdapter);

                spinner_change_operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Swallows the first selection so setting the adapter does not switch
                        // lines; every later selection calls customOperatorForType with the chosen
                        // entry.
                        if (isFirstShow) {
                            isFirstShow = false;
                            showToast("第一次不执行切换线路，防止误触发导致切换线路！！！");
                            return;
                        }
                        String ipType = mGsIpTypes.get(position);
                        Log.w(TAG, "点击了" + ipType);
                        WLCGConfig.customOperatorForType(ipType);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }

    /**
     * Applies isFold to the container's visibility and the arrow icon; the constructor calls it
     * once to match the initial false value.
     */
    private void initFold() {
        if (isFold) {
            ll_function_conatiner.setVisibility(GONE);
            iv_fold.setImageResource(R.drawable.up_white);
        } else {
            ll_function_conatiner.setVisibility(VISIBLE);
            iv_fold.setImageResource(R.drawable.down_white);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the three loop codes and exits the battery protocol;
        // removeCallbacksAndMessages(null) then clears anything else pending, such as a PixelCopy
        // callback.
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeMessages(LOOP_SEND_TOUCH);
            mHandler.removeMessages(START_GAME_TIMING);
            mHandler.removeMessages(GET_BATTERY_CONSUME);
            mGetBatteryProtocol.exit();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Long duration, because some messages carry a full file path or an error reason.
     */
    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
