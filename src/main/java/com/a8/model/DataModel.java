/*
 * Singleton that fixes two base paths, a QT folder on external storage and the app's files
 * directory, and creates the QT folder and its Config, imgCache and webCache subfolders when it is
 * constructed. Reads and writes by file name use only the app files directory, and reading a file
 * that does not exist returns null.
 */
package com.a8.model;

import android.content.Context;

import com.a8.utils.FileUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;

// 软件的数据管理模块
public class DataModel {
    private static DataModel instance;

    private String sdFilePath = "";
    private String dataFilePath = "";

    private DataModel() {
    }

    /**
     * The Context from the first getInstance call sets the paths; later contexts are ignored until
     * resetInstance.
     */
    private DataModel(Context mContext) {
        this();
        sdFilePath = Utils.getSDCardPath() + "/" + "QT" + "/";
        dataFilePath = Utils.getApplicationFilesPath(mContext) + "/";
        initSoftDir();
    }

    public static DataModel getInstance(Context context) {
        if (instance == null) {
            instance = new DataModel(context);
        }
        return instance;
    }

    /**
     * The next getInstance recomputes the paths and creates the folders again.
     */
    public static void resetInstance() {
        instance = null;
    }

    private void initSoftDir() {
        FileUtils.makeDir(sdFilePath);
        FileUtils.makeDir(sdFilePath + "Config/");
        FileUtils.makeDir(sdFilePath + "imgCache/");
        FileUtils.makeDir(sdFilePath + "webCache/");
    }

    public String readAndSynFile(String fileName) {
        String contentStr = null;

        if (!StringUtils.isEmpty(fileName)) {
            // 从软件数据目录中读取，文件不存在时返回null
            String patnOfSys = dataFilePath + fileName;
            if (isExistsInSys(fileName)) {
                contentStr = FileUtils.readFile(patnOfSys);
            }
        }
        return contentStr;
    }

    /**
     * An empty file name is ignored; otherwise the content is written as given.
     */
    public void writeAndSynFile(String fileName, String contentStr) {
        if (!StringUtils.isEmpty(fileName)) {
            String patnOfSys = dataFilePath + fileName;
            FileUtils.writeFile(patnOfSys, contentStr);
        }
    }

    // 判断文件是否存在
    private boolean isExistsInSys(String fileName) {
        boolean isExists;
        String filePath = dataFilePath + fileName;
        isExists = FileUtils.fileIsExists(filePath);
        return isExists;
    }
}
