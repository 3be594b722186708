/*
 * Writes incoming encoded video bytes to a file while recording is switched on. openOrClose(true)
 * enables recording and demands a key frame first; saveVideoStream then drops frames until
 * GameActivity.isFrame accepts one, opens a timestamp-named file on first use and appends every
 * later frame. openOrClose(false) or close stops recording, closes the file and shows its path in
 * a toast.
 */
package com.obrevo.mobile.protocol.impl;

import android.util.Log;
import android.widget.Toast;

import com.obrevo.game.media.FileUtils;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.protocol.SaveVideoStreamProtocol;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.service.GameSdkManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class SaveVideoStreamImpl implements SaveVideoStreamProtocol {
    private static final String TAG = TAGUtils.buildLogTAG("SaveVideoStream");
    private RandomAccessFile mRandomAccessFile;
    /**
     * Raised on every openOrClose(true) and cleared by the first accepted key frame, so each
     * recording starts at one.
     */
    private boolean saveNeedIframe = false;
    private boolean save = false;
    private String filePath;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SaveVideoStreamImpl() {
        MyLog.d(TAG, "默认是否savevideoStream:" + save);
    }

    @Override
    public void saveVideoStream(byte[] decodeData, GameActivity instance) {
        // Runs before the save check, so key frames are logged even when recording is off.
        if(instance.isFrame(decodeData)){
            MyLog.e(TAG, "----------------------is I frame:" + decodeData.length);
        }
        if(!save){
            return;
        }

            // Frames before the first key frame are dropped so the file opens on a frame isFrame
            // accepts; after that, frames pass without this check.
            if(saveNeedIframe){
                Log.w(TAG,"need Iframe to save");
                boolean i = instance.isFrame(decodeData);
                if (i) {
                    saveNeedIframe = false;
                }else{
                    return;
                }
            }

            if (mRandomAccessFile == null) {
                try {
                    File fileDir = FileUtils.getFileDir(GameSdkManager.application, "wl_plugins/saveVideoStream");
                    // 按视频编码格式选择文件后缀
                    String fileSuffix=".H264";
                    // Codec value 21 selects the .H265 suffix; any other value keeps .H264.
                    if(GameActivity.m_GameInfo.video_codec== 21){
                        fileSuffix=".H265";
                    }
                    // The name has one-second resolution, so a recording started in the same
                    // second as the previous one deletes and replaces that file.
                    File saveFile = new File(fileDir, mSimpleDateFormat.format(System.currentTimeMillis())+fileSuffix);
                    if(saveFile.exists()){
                        saveFile.delete();
                    }
                    saveFile.createNewFile();
                    filePath = saveFile.getAbsolutePath();
                    mRandomAccessFile = new RandomAccessFile(saveFile, "rw");
                } catch (Exception e) {
                    // With recording switched off, later frames return at the save check until
                    // openOrClose(true) is called again.
                    MyLog.e(TAG, "open save file failed, recording switched off: " + e);
                    e.printStackTrace();
                    save = false;
                    return;
                }
            }
            try {
                // If opening failed above, recording was switched off and this call returned
                // before reaching the write.
                mRandomAccessFile.write(Arrays.copyOf(decodeData,decodeData.length));
            } catch (Exception e) {
                e.printStackTrace();
            }

    }



    /**
     * 关闭RandomAccessFile
     */
    @Override
    public void close() {
        // Does nothing when recording is off; openOrClose(false) closes the file without checking
        // the flag.
        if(!save){
            return;
        }
        save = false;
        closeRandomAccessFile();
    }

    @Override
    public void openOrClose(boolean open){
        MyLog.d(TAG, "open="+open);
        save = open;
        if(!save){
            closeRandomAccessFile();
        }else{
            saveNeedIframe = true;
        }
    }

    private void closeRandomAccessFile() {
        try {
            if (mRandomAccessFile != null) {
                MyLog.d(TAG, "closeRandomAccessFile");
                mRandomAccessFile.close();
                mRandomAccessFile = null;
                // The toast appears only when a file was actually open, and it names the last file
                // opened.
                Toast.makeText(GameSdkManager.application,"保存到["+filePath+"]",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
