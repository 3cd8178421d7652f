/*
 * Singleton that holds the app settings in a ConfigData, loaded from and saved to config.json in
 * the app's data directory through DataModel. getConfigData parses the file lazily on first use,
 * and saveConfigData writes the same seven keys back. The Context from the first getInstance call
 * is kept and reused; later contexts are ignored until releaseObject clears the instance.
 */
package com.a8.model;

import android.content.Context;
import android.util.Log;

import com.a8.data.ConfigData;
import com.a8.utils.StringUtils;
import com.a8.utils.mConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ConfigModel {
    private static ConfigModel instance;

    private ConfigData configData = null;
    private Context context = null;
    private String tag = "ConfigModel";

    private ConfigModel() {
    }

    private ConfigModel(Context mContext) {
        this();
        context = mContext;
    }

    public static ConfigModel getInstance(Context context) {
        if ( instance == null ) {
            instance = new ConfigModel( context );
        }
        return instance;
    }

    /**
     * parseJson always assigns configData, even when parsing fails, so the file is read at most
     * once per instance.
     */
    public ConfigData getConfigData() {
        if ( configData == null ) {
            parseJson( context, "config.json" );
        }
        return configData;
    }

    public void parseJson(Context context, String fileName) {
        // A new ConfigData is created first, so a missing file or bad JSON still leaves a non-null
        // object holding ConfigData's defaults.
        configData = new ConfigData();
        String jsonData = DataModel.getInstance( context ).readAndSynFile( fileName );
        Log.i( tag, "" + jsonData );
        JSONObject json;
        try {
            json = JSON.parseObject( jsonData );
            if ( null != json && !json.isEmpty() ) {
                // Keys are read in order. An exception on any key skips the rest and goes to the
                // outer catch, which sets the version to mConfig.softVersion.
                configData.setAllowUpContact( json.getBoolean( "isAllowUpContact" ) );
                configData.setShowUpContactDialog( json.getBoolean( "showUpContactDialog" ) );
                configData.setShowGSoft( json.getBoolean( "showGSoft" ) );
                configData.setVersion( json.getString( "version" ) );
                configData.setShowGContact( json.getBoolean( "showGContact" ) );
                configData.setShowGState( json.getBoolean( "showGState" ) );
                // 旧的本地配置可能没有这个字段，单独捕获异常
                try {
                    // A failure here is swallowed, so the fields already set are kept and the
                    // version is not overwritten.
                    configData.setShowGDistinguish( json.getBoolean( "showGDistinguish" ) );
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            configData.setVersion( mConfig.softVersion );
        }
    }

    // 将用户设置写入配置文件
    public void saveConfigData() {
        writeJson( context, "config.json" );
    }

    /**
     * Nothing is written without a context, a file name or loaded configData; for example, saving
     * before getConfigData was ever called writes nothing.
     */
    private void writeJson(Context context, String fileName) {
        if ( StringUtils.isEmpty( fileName ) || null == context || null == configData ) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put( "isAllowUpContact", configData.getAllowUpContact() );
        json.put( "showUpContactDialog", configData.getShowUpContactDialog() );
        json.put( "showGSoft", configData.getShowGSoft() );
        json.put( "version", configData.getVersion() );
        json.put( "showGContact", configData.getShowGContact() );
        json.put( "showGState", configData.getShowGState() );
        json.put( "showGDistinguish", configData.getShowGDistinguish() );
        // Replaces the whole file with exactly the keys that parseJson reads.
        DataModel.getInstance( context ).writeAndSynFile( fileName, json.toJSONString() );
    }

    /**
     * After this call, the next getInstance builds a new instance that reloads config.json when
     * first asked.
     */
    public void releaseObject() {
        configData = null;
        instance = null;
    }

}
