package com.dh.imba.utils;

import android.content.Context;

import com.dh.imba.utils.handler.CrashHandler;
import com.unity3d.player.UnityPlayer;

/**
 * Facade over DeviceUtils, ViewUtils and CrashHandler; every call without an explicit Context or
 * Activity falls back to UnityPlayer.currentActivity.
 */
public class DHIMBAUtils {
    /**
     * 单例
     */
    private static DHIMBAUtils mInstance;

    private DHIMBAUtils(){ }

    /**
     * 获取实例对象
     * @return
     *      DHIMBAUtils实例对象
     */
    public static DHIMBAUtils getInstance(){
        // Lazy singleton with no locking, so concurrent first calls from different threads may
        // each build an instance.
        if(mInstance==null){
            mInstance = new DHIMBAUtils();
        }
        return mInstance;
    }

    /**
     * 根据URL打开Web页面
     * @param url
     */
    public void openUrl(String url){
        ViewUtils.getInstance().OpenDownloadUrl(url);
    }

    /**
     * 设置屏幕是否保持常亮，不会锁屏
     * @param mState
     *      true-为常亮，false-通常时期
     */
    public void keepScreenOn(boolean mState){
        DeviceUtils.getInstance().SetScreenState(mState);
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
        return DeviceUtils.getInstance().getDeviceInfo();
    }

    /**
     * 开启Log收集工具
     */
    public void startCrashLog(){
        // If no Unity activity is current, a null context is passed on to CrashHandler.init.
        CrashHandler.getInstance().init(UnityPlayer.currentActivity);
    }

    /**
     * 开启Log收集工具
     * @param mContext
     *      需要传入一个上下文
     */
    public void startCrashLog(Context mContext) {
        CrashHandler.getInstance().init(mContext);
    }
}
