/*
 * Opens a URL with whatever app handles ACTION_VIEW for it, by default starting from Unity's
 * current activity. Access goes through one lazily created shared instance, and a null activity
 * only logs an error.
 */
package com.dh.imba.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ViewUtils {
	/**
	 * 单例
	 */
	private static ViewUtils mInstatnce;
	
	/**
	 * Tag
	 */
	private final String TAG = "IMBA_ViewUtils";
	
	private ViewUtils(){ }
	
	/**
     * 获取实例对象
     * @return
     *     <code>ViewUtils</code>
     */
    public static ViewUtils getInstance(){
        if(mInstatnce == null){
        	mInstatnce = new ViewUtils();
        }
        return mInstatnce;
    }
    /**
     * 根据Url打开浏览器
     * @param mUrl
     */
	public void OpenDownloadUrl(String mUrl){
		OpenDownloadUrl(UnityPlayer.currentActivity,mUrl);
	}
	/**
     * 根据指定的Activity通过URL打开浏览器
     * @param mActivity
     * @param mUrl
     */
	public void OpenDownloadUrl(final Activity mActivity,final String mUrl){
		if(mActivity==null){
			Log.e(TAG, "没有指定activity");
			return;
		}
		
		// The intent is started on the UI thread. If no installed app handles the URI,
		// startActivity throws ActivityNotFoundException inside this Runnable.
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				// Uri.parse does no validation, so a malformed string still yields a Uri.
				Uri uri = Uri.parse(mUrl);
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

		});
	}
}
