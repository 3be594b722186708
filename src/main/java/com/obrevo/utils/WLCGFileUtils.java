/*
 * Persists small text blobs in app-private storage and copies bundled assets to disk.
 * saveAliInitInfo and readAliInfo both target initAli.dat under the app's files directory, going
 * through writeInfo2File and readInfoFromFile. Those two log and swallow IO errors, reporting
 * failure as false or an empty string. copyAssets streams one asset into a directory via copyFile,
 * and closeIO is the shared null-tolerant closer.
 */
package com.obrevo.utils;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WLCGFileUtils {
    private static final String TAG = "WLCGFileUtils";

    /**
     * 保存初始化阿里信息
     */
    public static final void saveAliInitInfo(Application application,String asningle) {
        // Without an application there is no files directory, so the save is skipped with only a
        // log entry.
        if(application == null){
            Log.e(TAG,"saveAliInitInfo fail: application is null");
            return;
        }
        File file = new File(application.getFilesDir(),"initAli.dat");
        if(writeInfo2File(file, asningle)){
            Log.v(TAG,"saveAliInitInfo success:");
        }else {
            Log.e(TAG,"saveAliInitInfo fail: ----");
        }
    }

    /**
     * 读初始化阿里信息
     */
    public static final String readAliInfo(Application application) {
        File file = new File(application.getFilesDir(),"initAli.dat");
        return readInfoFromFile(file);
    }


    /**
     * 写入信息
     */
    public static final boolean writeInfo2File(File file,String info){
        // FileWriter opens without append, so each call replaces the whole file; true is returned
        // only after write and flush succeed, and closeIO runs either way.
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));//获取文件对象;
            writer.write(info);//写入数据;
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"writeInfo2File fail:"+e.getMessage());
        }finally {
            closeIO(writer);
        }
        return false;
    }

    /**
     * 读取信息
     */
    public static final String readInfoFromFile(File file){
        // A missing file raises FileNotFoundException, an IOException, so it yields the same empty
        // string as an empty file.
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new FileReader(file));
            char[] buffer = new char[1024];
            int read;
            StringBuilder content = new StringBuilder();
            // Only the first read characters of each chunk are appended, so a 2500-char file is
            // taken as 1024 + 1024 + 452.
            while ((read = reader.read(buffer)) != -1) {
                content.append(buffer, 0, read);
            }
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"readInfoFromFile fail:"+e.getMessage());
        }finally {
            closeIO(reader);
        }
        return "";
    }
    /**
     * Copy the asset at the specified path into the given directory.
     *
     * @param fromAssetPath Path to the asset to copy.
     * @param toPath Directory to copy the asset to.
     * @return If copy succeeds,the asset file path is returned; otherwise null is returned.
     */
    public static String copyAssets(AssetManager assetManager, String fromAssetPath, String toPath){
        try {
            // Listing the asset root only checks that the asset manager is readable; whether
            // fromAssetPath exists is found out later by open.
            String[] files = assetManager.list("");
            if (files == null) return null;
        } catch (IOException e) {
            Log.e("TAG", "Failed to get asset file list.", e);
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        String result = null;
        try {
            Log.d("TAG","Copying asset file: " + fromAssetPath + " to cacheDir: "+ toPath);
            in = assetManager.open(fromAssetPath);
            // The asset path stays relative under toPath, so an asset like fonts/a.ttf needs
            // toPath/fonts to exist, or FileOutputStream throws and null is returned.
            File outFile = new File(toPath, fromAssetPath);
            out = new FileOutputStream(outFile);
            copyFile(in, out);

            // Set only after the copy finishes, so any earlier IOException leaves result null.
            result = outFile.getAbsolutePath();
            Log.i("ZQ","file:::"+outFile.getAbsolutePath()+"   "+outFile.exists()+"");
        } catch(IOException e) {
            Log.e("TAG", "Failed to copy asset file: " + fromAssetPath, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }

        return result;
    }

    /**
     * Copies until EOF in 1024-byte chunks and closes neither stream; the caller owns both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * 关闭IO流
     */
    public static void closeIO(Closeable c){
        // Accepts null so finally blocks can pass a stream that was never opened; close errors are
        // printed and swallowed.
        if(null != c){
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
