/*
 * Sends a GET request, with empty params and no callback, to each URL in Global's links array in
 * order. Each request is issued without waiting for the previous response.
 */
package com.ralvenor.common.juhesdk.module.login;

import android.content.Context;

import com.ralvenor.common.juhesdk.base.http.client.TZHttpClient;
import com.ralvenor.channel.ralvenor.module.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class LinksRequest {

	public static LinksRequest instance;
	private ArrayList<String> linkList;

	public static LinksRequest getInstance() {
		if (instance == null) {
			synchronized (LinksRequest.class) {
				if (instance == null) {
					instance = new LinksRequest();
				}
			}
		}
		return instance;
	}

	/**
	 * Does nothing when the links are null or empty; otherwise it rebuilds linkList, dropping URLs
	 * left over from an earlier call.
	 */
	public void specifyHttp(Context context) {
		JSONArray linksJsons = Global.getInstance().getLinks();
		if (linksJsons != null && linksJsons.length() != 0) {
			linkList = new ArrayList<String>();
			for (int i = 0; i < linksJsons.length(); i++) {
				linkList.add(linksJsons.optString(i));
			}
			startGet(context);
		}
	}

	private void startGet(Context context) {
		if (linkList == null || linkList.size() == 0)
			return;
		// Removing the head before requesting shrinks the list at every step, which ends the
		// startGet and httpGet recursion once it is empty.
		String url = linkList.remove(0);
		httpGet(context, url);
	}

	public void httpGet(Context context, String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		TZHttpClient.getInstance().get(context, url, params, null);
		startGet(context);

	}

}
