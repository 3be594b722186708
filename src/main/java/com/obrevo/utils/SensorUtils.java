/*
 * Reads the device gyroscope and rotation-vector sensors and forwards each reading to a GamePlugin
 * as three scaled integers. initSensor gets the SensorManager through GameSdkManager.application.
 * It reports a missing manager or each missing sensor through reportSensorDot, then calls
 * registerSensor. registerSensor and unRegisterSersor share one listener and an isRegistered flag,
 * so a repeated call is only logged. The listener tells the two sensor types apart and sends each
 * one with its own key code through setOnGyroscope.
 */
package com.obrevo.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.obrevo.WLCGReportFactory;
import com.obrevo.entities.BaseDot;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.service.GameSdkManager;
import com.eldanex.storage.GsonUtils;

public class SensorUtils {

    private static final String TAG = TAGUtils.buildLogTAG("SensorUtils");
    private SensorManager sensorManager;
    private Sensor mSensor;
    private Sensor mRotationSensor;
    /**
     * Receives every reading; when it is null, setOnGyroscope drops the readings.
     */
    private GamePlugin gameAdapter;


    public SensorUtils(GamePlugin adapter){
        this.gameAdapter = adapter;
    }


    /**
     * Does nothing when GameSdkManager.application is null. The manager and both sensors then stay
     * null, so a later registerSensor only sets the flag.
     */
    public void initSensor() {
        if(GameSdkManager.application!=null) {
            sensorManager = (SensorManager) GameSdkManager.application.getSystemService(Context.SENSOR_SERVICE);
            if(sensorManager!=null) {
                mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);//陀螺仪数据
                mRotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);//旋转向量
                // Each missing sensor is logged and reported, and registration still follows.
                if(mSensor==null){
                    Log.w(TAG,"设备["+Build.MODEL+"]不支持陀螺仪");
                    reportSensorDot(-1211,"设备["+Build.MODEL+"]不支持陀螺仪");
                }
                if(mRotationSensor==null){
                    Log.w(TAG,"设备["+Build.MODEL+"]不支持方向传感器");
                    reportSensorDot(-1212,"设备["+Build.MODEL+"]不支持方向传感器");
                }
                //注册感应器
                registerSensor();
            }else{
                reportSensorDot(-1210,"设备["+Build.MODEL+"]上获取的SensorManager为空");
                Log.e(TAG,"SensorManager is null---------");
            }
        }
    }

    /**
     * Flipped before the manager is checked, so it tracks the calls made rather than the listeners
     * actually attached.
     */
    private boolean isRegistered = false;
    public void  registerSensor(){
        if(isRegistered){
            Log.w(TAG,"already call registerSensor");
            return;
        }
        isRegistered = true;
        if(sensorManager!=null) {
            // Both sensors use the same listener at the game rate; the listener branches on the
            // event's sensor type.
            sensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(sensorEventListener, mRotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void  unRegisterSersor(){
        if(!isRegistered){
            Log.w(TAG,"already call unRegisterSersor");
            return;
        }
        isRegistered = false;
        if(sensorManager !=null&&sensorEventListener!=null){
            // Removing the listener without naming a sensor detaches it from both sensors in one
            // call.
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    public void setOnGyroscope(int keycode, int sensor_x, int sensor_y, int sensor_z) {
        if(gameAdapter!=null){
            gameAdapter.sendSensorData(keycode, sensor_x, sensor_y, sensor_z);
        }
    }


    public SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    // Scales by 100000 and truncates toward zero: a gyroscope value of 0.0123456
                    // rad/s becomes 1234.56 and is sent as 1234.
                    int sensor_x = (int) (event.values[0] * 100000);
                    int sensor_y = (int) (event.values[1] * 100000);
                    int sensor_z = (int) (event.values[2] * 100000);
                    // Gyroscope readings go out with 12289; rotation-vector readings below go out
                    // with 12290.
                    setOnGyroscope(12289, sensor_x, sensor_y, sensor_z);
                } else if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){
                    int sensor_x = (int) (event.values[0] * 100000);
                    int sensor_y = (int) (event.values[1] * 100000);
                    int sensor_z = (int) (event.values[2] * 100000);
                    setOnGyroscope(12290, sensor_x, sensor_y, sensor_z);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
    };

    /**
     * Wraps the code and message in a BaseDot, serializes it to JSON and sends it through
     * WLCGReportFactory.reportSdkInfo with the fixed value 6164.
     */
    private void reportSensorDot(int code,String msg){
        BaseDot msgDot = new BaseDot();
        msgDot.setCode(code);
        msgDot.setMsg(msg);
        WLCGReportFactory.getInstance().reportSdkInfo(GameSdkManager.application, 6164, GsonUtils.toJSONString(msgDot));
    }
}
