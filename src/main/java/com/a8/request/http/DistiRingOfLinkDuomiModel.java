/*
 * Identifies a song from a resource link through a separate recognition URL, without the HttpModel
 * base or a protocol header. postRequest sends the link as a raw UTF-8 POST body, DoThing reads
 * the reply, and parseItem fills result, musicTitle and artistsName for the getters. These fields
 * are only ever assigned during parsing and are never reset, so a failed call on a reused instance
 * leaves earlier values in place.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.Constants;
import com.a8.utils.UrlUtils;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多米识别接口(非彩铃接口)
 * 
 */
public class DistiRingOfLinkDuomiModel {
	
	private final String tag = "DistiRingOfLinkDuomiModel";
	private boolean result;
	
	private String musicTitle;
	private String artistsName;

	/**
	 * Returns false for a null link without touching the network. Also returns false, after
	 * reporting Constants.DISTIRING_DUOMI_LINK_EEROR through Utils.sendError, when any step
	 * throws. True only means a reply was read and parsed; getResult tells whether the song was
	 * recognized.
	 */
	public boolean postRequest(Context context, String resLink) {
		boolean retVal = false;
		if (null == resLink) {
			return retVal;
		}
		InputStream is = null;
		String params = getDownloadParmts(resLink);
		Log.i(tag, params);
		try {
			URL url = new URL(UrlUtils.getDistinguishMusicUrl());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();// 创建连接
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");// 请求方式为POST
			connection.setUseCaches(false);
			connection.setReadTimeout(60000);// 超时设置一分钟
			connection.connect();
			// params is the link itself, so it can only be null when resLink is, and that case was
			// already rejected above.
			if (null != params) {
				connection.getOutputStream().write(params.getBytes("UTF8"));
			}
			is = connection.getInputStream();
			DoThing(is);
			retVal = true;
		} catch (Exception e) {
			Utils.sendError(context, Constants.DISTIRING_DUOMI_LINK_EEROR);
			Log.i(tag, e.toString());
			e.printStackTrace();
			retVal = false;
		} finally {
			Utils.closeQuietly(is);
		}
		return retVal;
	}

	public void DoThing(InputStream is) throws Exception {
		StringBuilder result = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = br.readLine();
		while (null != line) {
			result.append(line);
			line = br.readLine();
		}
		String str = result.toString();
		Log.i(tag, str);
		parseItem(str);
	}

	private void parseItem(String str) throws Exception {
		JSONObject obj = JSON.parseObject(str);
		if(null != obj && !obj.isEmpty()){
			Integer des = obj.getInteger("dm_error");
			// Only a dm_error of 0 counts as success; any other value sets result false and leaves
			// the title and artist untouched.
			if(des.intValue() == 0){
				result = true;
				JSONArray tracks = obj.getJSONArray("tracks");
				if(null != tracks){
					// Each non-empty track overwrites musicTitle, so the last track's title wins.
					// artistsName takes a track's first non-null artist and is replaced by any
					// later track that has one.
					for(int i=0;i<tracks.size();++i){
						JSONObject item = tracks.getJSONObject(i);
						if(!item.isEmpty()){
							musicTitle = item.getString("title");
							JSONArray artists = item.getJSONArray("artists");
							if(null != artists){
								for(int j=0;j<artists.size();++j){
									JSONObject name = artists.getJSONObject(j);
									if(null!=name){
										artistsName = name.getString("name");
										break;
									}
								}
							}
						}
					}
				}
			}else{
				result = false;
			}
		}else{
			result = false;
		}
	}

	public boolean getResult() {
		return result;
	}
	
	/**
	 * 歌曲名称
	 * @return string
	 */
	public String getMusicName() {
		return musicTitle;
	}

	/**
	 * 歌手名称
	 * @return string
	 */
	public String getArtistsName() {
		return artistsName;
	}
	
	/**
	 * 多米音乐接口需要
	 */
	private String getDownloadParmts(String resLink) {
		// Returns the link unchanged, so the whole request body is the link.
		return resLink;
	}
}
