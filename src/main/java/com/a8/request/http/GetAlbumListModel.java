/*
 * Loads a paged album list for one id and keeps every page received so far in the inherited data
 * list. createPostReqData asks for the page after cpage. DoThing hands the reply to parseItem,
 * which records cpage, tpage and timeStamp, clears the list on page 1 and appends each item.
 * prestrainData uses these fields with isPosted to stop once the last page is loaded. The whole
 * list is then saved through saveWebStr in the same JSON shape as a reply.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.AlbumData;
import com.a8.data.HttpData;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetAlbumList;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.NetworkUtils;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAlbumListModel extends HttpModel {
	/**
	 * Last page number the server reported; it is 0 until a reply is parsed, so the first request
	 * asks for page 1.
	 */
	private int cpage = 0;
	private int tpage = 0;
	private long timeStamp;
	private String id;
	private boolean result;
	private boolean isPosted;
	private int isAlbum;

	public GetAlbumListModel(Context context, String id, int isAlbum) {
		super(context, true, "GetAlbumListModel" + id, UrlUtils.getGetAlbumListUrl(), "GetAlbumListModel");
		this.id = id;
		this.isAlbum = isAlbum;
		isPosted = false;
	}

	public boolean postRequest() {
		boolean b = false;
		// With no connection the status is set to ERROR_OF_NET and false is returned without
		// sending anything.
		if (!NetworkUtils.isConn(context)) {
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
		} else {
			b = super.postRequest();
		}
		return b;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfGetAlbumList body = new BodyOfGetAlbumList();
		body.setId(id);
		// Requests the next page: after a reply with cpage 2 and tpage 5, the next body carries
		// page 3.
		body.setCpage(cpage + 1);
		body.setTimeStamp(timeStamp);
		body.setIsAlbum(isAlbum);
		String s = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, s);
		return s;
	}

	@Override
	public boolean DoThing(InputStream istr) {
		try {
			StringBuilder str = new StringBuilder();
			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(istr));
			while ((line = in.readLine()) != null) {
				str.append(line);
			}
			String s = str.toString();
			Log.i(tag, s);
			parseItem(s,false);
			// Set only when parseItem returns without throwing; prestrainData needs it before it
			// will stop paging.
			isPosted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	@Override
	public void parseItem(String s,boolean isSdStr) throws Exception {
		// If the reply is not a success, tpage stays equal to cpage, so once a page has loaded,
		// prestrainData reports no further pages.
		this.resetFlag();
		JSONObject jsonObject = JSON.parseObject(s);
		if (jsonObject != null && !jsonObject.isEmpty()) {
			String error_code = jsonObject.getString("error_code");
			if ("0000".equals(error_code)) {
				JSONObject retJo = jsonObject.getJSONObject("result");
				if (retJo != null) {
					this.timeStamp = retJo.getLongValue("timeStamp");
					this.cpage = retJo.getInteger("cpage");
					// Page 1 starts a fresh list; any later page is appended to what is already
					// held.
					if (this.cpage == 1) {
						this.ClearData();
					}
			        this.tpage = retJo.getInteger("tpage");
					JSONArray ja = retJo.getJSONArray("content");
					if (ja != null) {
						for (int i = 0; i < ja.size(); i++) {
							JSONObject item = ja.getJSONObject(i);
							if (!item.isEmpty()) {
								AlbumData singerData = new AlbumData();
								singerData.setSingerName(item.getString("singerName"));
								singerData.setAlbumName(item.getString("albumName"));
								singerData.setId(item.getString("id"));
								singerData.setImgUrl(item.getString("imgUrl"));
								singerData.setDesc(item.getString("desc"));
								// A contentType that cannot be read as an int is ignored and the
								// item is still added.
								try{
									singerData.setContentType(item.getIntValue("contentType"));
								}catch(Exception e){
								}
								singerData.setIsAlbum(isAlbum);
								this.AddData(singerData);
							}

						}
					}
					this.result = true;
					if(!isSdStr){
						this.saveWebStr(context);
					}
				}

			}
		}
	}

	private void resetFlag() {
		this.result = false;
		this.tpage = this.cpage;
	}

	public boolean prestrainData() {
		boolean isSuper=true;
		// Paging stops only when a reply was posted, a page is loaded and it is the last one:
		// cpage 3 with tpage 3 returns false without calling the base method.
		if (cpage >= tpage && cpage != 0&&isPosted) {
			isSuper=false;
		}
		if(isSuper){
			isSuper= super.prestrainData();	
		}
		
		return isSuper;
	}
	
	public boolean getResult() {
		return this.result;
	}

	/**
	 * @return the isPosted
	 */
	public boolean getIsPosted() {
		return isPosted;
	}

	public void releaseObject() {
		super.releaseObject();
		
	}

	public void saveWebStr(Context context) {
		String s=getJsonStr();
		super.saveWebStr(context, s);
	}

	/**
	 * 输出成字符串
	 * @return
	 */
	public String getJsonStr() {
		// Wraps the held items in a result object with error_code "0000", so parseItem can read
		// the saved string back.
		JSONObject retJo = new JSONObject();;
		retJo.put("cpage", cpage);
		retJo.put("tpage", tpage);
		retJo.put("timeStamp", timeStamp);
		JSONArray ja = new JSONArray();
		for (int i = 0; i < this.Count(); i++) {
			AlbumData albumData = (AlbumData) this.GetData(i);
			ja.add(albumData.getJSONObject());
		}
		retJo.put("content",ja);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("error_code", "0000");
		jsonObject.put("result", retJo);
		
		return jsonObject.toJSONString();
	}
}
