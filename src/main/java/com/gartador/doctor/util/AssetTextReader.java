/*
 * Reads a whole text file from the app's assets into one string, using the platform default
 * charset and joining lines with no separator between them.
 */
package com.gartador.doctor.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取本地的Asset文本文件
 */

public class AssetTextReader {

    /**
     * If an IOException occurs, this returns the text read up to that point, so an asset that
     * cannot be opened yields an empty string rather than an exception.
     */
    public String readAssetFile(Context activity, String filename) {
        String result = "";
        StringBuilder mContent = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            AssetManager am = activity.getAssets();
            bufferedReader = new BufferedReader(new InputStreamReader(am.open(filename)));
            String strLine = "";
            while ((strLine = bufferedReader.readLine()) != null) {
                mContent.append(strLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        result = mContent.toString();
        return result;
    }

}
