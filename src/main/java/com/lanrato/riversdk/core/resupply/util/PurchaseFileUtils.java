/*
 * Persists pending purchase records as encrypted JSON, one file per record, in a cache
 * subdirectory, and reads them back. saveDataInFile serializes with a lenient Gson, encrypts with
 * AESUtils and writes on a new thread. The getPurchaseInfo overloads reverse these steps, and
 * getAllPurchaseInfo loads every file in the directory. Each path is the directory from getDirPath
 * plus the record's getFileName, so deleteFile removes the file that saveDataInFile wrote under
 * the same name.
 */
package com.lanrato.riversdk.core.resupply.util;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.AESUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PurchaseFileUtils {
    public static final String TAG = "PurchaseFileUtils";

    public static final String FILE_PATH = "resupply_purchase";

    /**
     * The trailing slash lets callers append a bare file name.
     */
    private static String getDirPath(Context context) {
        File tempFile = FileUtil.getCacheDirectory(context, FILE_PATH);
        return tempFile.getAbsolutePath() + "/";
    }

    /**
     * A null record is ignored. If serialization or encryption throws, encryptData stays empty and
     * nothing is written.
     */
    public static void saveDataInFile(Context context, ResupplyPurchaseInfo info) {
        if (info != null) {
            String encryptData = "";
            try {
                Gson gson = new GsonBuilder().setLenient().create();
                String data = gson.toJson(info);
                LogHelper.i(TAG, "saveDataInFile data=" + data);
                encryptData = AESUtils.aesEncrypt(data);
                LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
            } catch (Exception e) {
                LogHelper.e(TAG, "saveDataInFile error:" + e);
            }
            if (StringVerifyUtil.isNotEmpty(encryptData)) {
                String filePath = getDirPath(context) + info.getFileName();
                writeDataInThread(filePath, encryptData);
            }
        }
    }

    /**
     * The thread is never joined, so the file may not exist yet when saveDataInFile returns, and
     * two saves under one name run concurrently.
     */
    private static void writeDataInThread(String filePath, String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.save2File(filePath, data);
            }
        }).start();
    }

    /**
     * Returns null for an empty file. If decryption or parsing throws, the error is logged and
     * null is returned, since info was never assigned.
     */
    public static ResupplyPurchaseInfo getPurchaseInfo(String filePath) {
        ResupplyPurchaseInfo info = null;
        String data = FileUtil.readFile(filePath);
        if (StringVerifyUtil.isEmpty(data)) {
            return info;
        }
        try {
            String decryptData = AESUtils.aesDecrypt(data);
            Gson gson = new GsonBuilder().setLenient().create();
            info = gson.fromJson(decryptData, ResupplyPurchaseInfo.class);
            if (info == null) {
                return null;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return info;
    }

    /**
     * Decodes the same way as the path overload, and also logs the raw and decrypted text.
     */
    public static ResupplyPurchaseInfo getPurchaseInfo(File file) {
        LogHelper.i(TAG, "getPurchaseInfo");
        ResupplyPurchaseInfo info = null;
        String data = FileUtil.readFile(file);
        LogHelper.i(TAG, "getPurchaseInfo data=" + data);
        if (StringVerifyUtil.isEmpty(data)) {
            return info;
        }
        try {
            String decryptData = AESUtils.aesDecrypt(data);
            LogHelper.i(TAG, "getPurchaseInfo decryptData=" + decryptData);
            Gson gson = new GsonBuilder().setLenient().create();
            info = gson.fromJson(decryptData, ResupplyPurchaseInfo.class);
            if (info == null) {
                return null;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return info;
    }

    /**
     * A missing directory yields an empty list. Files that are empty or fail to decode are
     * skipped, so the list can be shorter than the file count.
     */
    public static List<ResupplyPurchaseInfo> getAllPurchaseInfo(Context context) {
        LogHelper.i(TAG, "getAllPurchaseInfo");
        List<ResupplyPurchaseInfo> infoList = new ArrayList<>();
        File rootFile = new File(getDirPath(context));
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            return infoList;
        }
        File[] files = rootFile.listFiles();
        if (files != null) {
            ResupplyPurchaseInfo purchaseInfo = null;
            for (File file : files) {
                purchaseInfo = getPurchaseInfo(file);
                if (purchaseInfo != null) {
                    infoList.add(purchaseInfo);
                }
            }
        }
        return infoList;
    }

    /**
     * Builds the path the same way as saveDataInFile, so the same file name targets the same file.
     */
    public static void deleteFile(Context context, String fileName) {
        String filePath = getDirPath(context) + fileName;
        LogHelper.i(TAG, "deleteFile filePath = " + filePath);
        FileUtil.deleteFile(filePath);
    }
}
