/*
 * Listens for connectivity broadcasts, sorts the active network into wifi, 5G, 4G, 3G, 2G, unknown
 * or none, and passes the result with a connected flag to the SDKNetListener set through
 * setListener. onReceive stamps each broadcast with a second-resolution number from getTime and
 * drops it if the stamp matches one already kept in the static fields. Otherwise it asks
 * getNetWorkState for the type, records the stamp for connected types and calls sendNetStatus. The
 * stamps are static, so every instance of the receiver shares them.
 */
package com.ralvenor.common.juhesdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralvenor.common.juhesdk.callback.SDKNetListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NetChangeReceiver extends BroadcastReceiver {
	private static String TAG = "tz-sdk";
	/**
	 * Stamps from getTime of the last forwarded wifi, 5G and cellular event; 4G, 3G and 2G all
	 * share mobileTime. Each is 0 until the first such event.
	 */
	private static long wifiTime = 0L;
	private static long fiveGTime = 0L;
	private static long mobileTime = 0L;
	/**
	 * Receives every status. While it is null, events are still classified and stamped but nothing
	 * is forwarded.
	 */
	private SDKNetListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Two broadcasts within the same wall-clock second both yield the same 14-digit value,
			// which is what makes the duplicate check below work.
			long time = getTime();
			// 同一秒内重复的广播不再处理
			if ((time == wifiTime) || (time == fiveGTime) || (time == mobileTime)) {
				// The check compares against all three stored stamps. A broadcast in the same
				// second as the last recorded wifi, 5G or mobile event is therefore dropped
				// whatever its own type.
				return;
			}

			String netWorkState = getNetWorkState(context);
			if (netWorkState.equals("wifi")) {
				wifiTime = time;
				sendNetStatus(true, netWorkState);
				return;

			}
			if (netWorkState.equals("5G")) {
				fiveGTime = time;
				sendNetStatus(true, netWorkState);
				return;
			}
			if (netWorkState.equals("4G")) {
				mobileTime = time;
				sendNetStatus(true, netWorkState);
				return;

			}

			if (netWorkState.equals("3G")) {
				mobileTime = time;
				sendNetStatus(true, netWorkState);
				return;
			}

			if (netWorkState.equals("2G")) {
				mobileTime = time;
				sendNetStatus(true, netWorkState);
				return;
			}

			// unknown and none leave every stamp untouched, so these are never filtered as
			// duplicates and each one is forwarded with false.
			if (netWorkState.equals("unknown")) {
				sendNetStatus(false, netWorkState);
				return;
			}
			if (netWorkState.equals("none")) {
				sendNetStatus(false, netWorkState);
				return;
			}

		} else {
			// Any action other than a connectivity change is reported as no network rather than
			// ignored.
			sendNetStatus(false, "none");
		}

	}

	/**
	 * 获取现在时间
	 *
	 * @return 数字形式的时间 yyyyMMddHHmmss
	 */
	public long getTime() {
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String str = simpledateformat.format(date);
		return Long.valueOf(str);
	}

	/**
	 * 判断网络类型
	 */
	public static String getNetWorkState(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取NetworkInfo对象
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// 通过对象判断是否存在当前网络
		if (networkInfo == null) {
			return "none";
		}
		// 检查网络连接类型
		int networkType = networkInfo.getType();
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (networkType == ConnectivityManager.TYPE_MOBILE) {
			// For mobile networks the subtype picks the generation; a subtype missing from the
			// lists below falls through to unknown.
			int networkClass = networkInfo.getSubtype();
			// 5G
			if (networkClass == TelephonyManager.NETWORK_TYPE_NR) {
				return "5G";
			}
			// 4G
			if (networkClass == TelephonyManager.NETWORK_TYPE_LTE) {
				return "4G";
			}
			// 3G
			if (networkClass == TelephonyManager.NETWORK_TYPE_HSDPA || networkClass == TelephonyManager.NETWORK_TYPE_UMTS
					|| networkClass == TelephonyManager.NETWORK_TYPE_HSUPA || networkClass == TelephonyManager.NETWORK_TYPE_HSPA
					|| networkClass == TelephonyManager.NETWORK_TYPE_HSPAP || networkClass == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| networkClass == TelephonyManager.NETWORK_TYPE_EVDO_A || networkClass == TelephonyManager.NETWORK_TYPE_EVDO_B
					|| networkClass == TelephonyManager.NETWORK_TYPE_EHRPD || networkClass == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
				return "3G";
			}
			// 2G
			if (networkClass == TelephonyManager.NETWORK_TYPE_EDGE
					|| networkClass == TelephonyManager.NETWORK_TYPE_GPRS
					|| networkClass == TelephonyManager.NETWORK_TYPE_CDMA || networkClass == TelephonyManager.NETWORK_TYPE_1xRTT
					|| networkClass == TelephonyManager.NETWORK_TYPE_IDEN || networkClass == TelephonyManager.NETWORK_TYPE_GSM) {
				return "2G";
			}
		}
		// Reached for mobile subtypes outside the lists and for transports other than wifi and
		// mobile.
		return "unknown";
	}

	private void sendNetStatus(boolean isSuccess, String netType) {
		if (listener == null) {
			return;
		}
		listener.sendNetStatus(isSuccess, netType);
	}

	public void setListener(SDKNetListener listener) {
		this.listener = listener;
	}

}
