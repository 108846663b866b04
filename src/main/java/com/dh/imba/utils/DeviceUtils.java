/*
 * Reports device and network details as a JSON string and turns the keep-screen-on window flag on
 * or off, using Unity's current activity whenever no activity is passed. getDeviceInfo asks
 * getNetWorkType for a label. For a connected mobile network with no default proxy host,
 * getNetWorkType calls getMobileNetWork, which maps the telephony network type to the 2, 3 or 4
 * constants before they become "2G", "3G" or "4G". One lazily created instance is shared, and it
 * holds no state besides its log tag.
 */
package com.dh.imba.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DeviceUtils {
	/**
     * 单例
     */
    private static DeviceUtils mInstance;
    /**
     * 未知类型
     */
    public static final int NETWORKTYPE_UNKNOW = 0;
    /**
     * 2g类型
     */
    public static final int NETWORKTYPE_2G = 2;
    /**
     * 3g类型
     */
    public static final int NETWORKTYPE_3G = 3;
    /**
     * 4g类型
     */
    public static final int NETWORKTYPE_4G = 4;
    /**
     * WAP代理网络
     */
    public static final int NETWORKTYPE_WAP = 1;
    /**
     * WiFi连接
     */
    public static final int NETWORKTYPE_WIFI = 10;
	/**
     * Tag
     */
    private final String TAG = "IMBA_DeviceUtils";
    
    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private DeviceUtils(){ }

    /**
     * 获取实例对象
     * @return
     *     <code>DeviceUtils</code>
     */
    public static DeviceUtils getInstance(){
        // The instance is created on the first call, and every later call returns that same
        // object.
        if(mInstance==null){
            mInstance = new DeviceUtils();
        }
        return mInstance;
    }

    /**
	 * 设置Unity当前Activity是否常亮并不会锁屏 
	 * @param mState
     *      true-为常亮，false-通常时期
	 */
	public void SetScreenState(boolean mState){
		// UnityPlayer.currentActivity may be null, and in that case the overload below logs an
		// error and does nothing.
		SetScreenState(UnityPlayer.currentActivity,mState);
	}
	/**
	 * 设置指定Activity是否常亮
	 * @param mActivity
	 * 		被设置的Activity
	 * @param mState
     *      true-为常亮，false-通常时期
	 */
	@SuppressLint("InlinedApi")
	public void SetScreenState(final Activity mActivity,final boolean mState){
		if(mActivity==null){
			Log.e(TAG, "没有指定activity");
			return;
		}
		// Window flags are changed on the UI thread. runOnUiThread runs the task at once if the
		// caller is already on that thread, and otherwise posts it, so the flag may change after
		// this method returns.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mState){
					// FLAG_KEEP_SCREEN_ON holds the screen on only while this activity's window is
					// visible, and clearing it gives back normal screen timeout.
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else {
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	/**
	 * 获取当前设备信息
	 * @return
     *      返回信息为Json格式，以字符串的形式返回。
     *      键值如下
     *      NetWork - 网络类型
     *      NetISP - 运营商
     *      SimName - SIM卡名称
     *      Model - 设备型号
     *      System - 系统名称
     *      Version - 系统版本
	 */
	public String getDeviceInfo(){
		return getDeviceInfo(UnityPlayer.currentActivity);
	}
	/**
	 * 根据指定的Activity获取设备信息
	 * @param mActivity
	 *      被指定的Activity
	 * @return
     *      返回信息为Json格式，以字符串的形式返回。
     *      键值如下
     *      NetWork - 网络类型
     *      NetISP - 运营商
     *      SimName - SIM卡名称
     *      Model - 设备型号
     *      System - 系统名称
     *      Version - 系统版本
	 */
	public String getDeviceInfo(Activity mActivity){
		// If the activity is null, no keys are added and the caller gets the empty object "{}".
		JSONObject info = new JSONObject();
		if(mActivity!=null){
			String mNetWork = getNetWorkType(mActivity);
			TelephonyManager telephonyManager =  (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// The network operator is the carrier the device is registered on now, which can
			// differ from the SIM issuer read on the next line, for example while roaming.
			String mISP = telephonyManager.getNetworkOperatorName();
			String mSim = telephonyManager.getSimOperatorName();
			try {
				info.put("NetWork", mNetWork);
				info.put("NetISP", mISP);
				info.put("SimName", mSim);
				info.put("Model", Build.MODEL);
				info.put("System", "Android");
				info.put("Version", Build.VERSION.RELEASE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info.toString();
	}
	/**
	 * 获取当前设备的网络类型
	 * @return
     *      String “WIFI”-WiFi类型，“WAP”-代理网络，“2G”-2G网络，“3G”-3G网络，“4G”-4G网络，“NETWORKTYPE_INVALID”-无网络或未知类型
	 */
	public String getNetWorkType() {
		return getNetWorkType(UnityPlayer.currentActivity);
	}
	/**
	 * 根据指定的Activity获取当前设备的网络类型
	 * @param mActivity
	 *      被指定的Activity
	 * @return
     *      String “WIFI”-WiFi类型，“WAP”-代理网络，“2G”-2G网络，“3G”-3G网络，“4G”-4G网络，“NETWORKTYPE_INVALID”-无网络或未知类型
	 */
	public String getNetWorkType(Activity mActivity) {
		// This default label is returned for a null activity, for no connection, and for any type
		// that is not matched below.
		String mNetWorkType = "NETWORKTYPE_INVALID";
		
		if(mActivity==null){
			Log.e(TAG, "getNetWorkType activity为空");
			return mNetWorkType;
		}
		
		ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		// Only an active network that is connected is labelled. A network that is still connecting
		// keeps the default.
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();

			// Type names are compared ignoring case. Any name other than WIFI or MOBILE keeps
			// "NETWORKTYPE_INVALID".
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = "WIFI";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				// An empty default proxy host means no proxy, so the mobile generation is looked
				// up. When a proxy host is set, the result is "WAP" whatever the generation.
				if (TextUtils.isEmpty(Proxy.getDefaultHost())) {

					int mobileNetWork = getMobileNetWork(mActivity);
					// For example, HSPA maps to 3 and gives "3G". A result of 0 matches no branch
					// and leaves "NETWORKTYPE_INVALID".
					if (mobileNetWork == NETWORKTYPE_2G) {
						mNetWorkType = "2G";
					} else if (mobileNetWork == NETWORKTYPE_3G) {
						mNetWorkType = "3G";
					} else if(mobileNetWork == NETWORKTYPE_4G)
					{
						mNetWorkType = "4G";
					}

				} else {
					
					mNetWorkType = "WAP";
				}
			}
		}

		return mNetWorkType;
	}
	
    /**
     * 判断当前设备连接的移动网络类型
     * @return
     * 		2为2G，3为3G，4为4G，0为未知类型
     */
	public int getMobileNetWork(){
		return getMobileNetWork(UnityPlayer.currentActivity);
	}
	
    /**
     * 判断当前设备连接的移动网络类型
     * @param mActivity
     * 		被指定的Activity
     * @return
     * 		2为2G，3为3G，4为4G，0为未知类型
     */
    public int getMobileNetWork(Activity mActivity) {
    	
    	// A null activity gives 0 without calling the telephony service.
    	if(mActivity==null){
    		return NETWORKTYPE_UNKNOW;
    	}
		int mobileNetworkType = NETWORKTYPE_UNKNOW;
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		int network = tm.getNetworkType();
		// Each group of cases falls through to one assignment. EVDO, UMTS and the HSPA variants
		// count as 3G, and only LTE counts as 4G.
		switch (network) {
		// 2G
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			mobileNetworkType = NETWORKTYPE_2G;
			break;
		// 3G
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			mobileNetworkType = NETWORKTYPE_3G;
			break;
		// 4G
		case TelephonyManager.NETWORK_TYPE_LTE:
			mobileNetworkType = NETWORKTYPE_4G;
			break;
		// Any network type not listed above, including ones added in newer platform versions, maps
		// to 0.
		default:
			mobileNetworkType = NETWORKTYPE_UNKNOW;
			break;	
		}

		return mobileNetworkType;

	}
}
