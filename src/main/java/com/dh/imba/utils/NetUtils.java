/*
 * A lazily created shared instance that holds only a log tag and has no other methods.
 */
package com.dh.imba.utils;

public class NetUtils {
    /**
     * 单例
     */
    private static NetUtils mInstance;
    /**
     * Tag
     */
    private final String TAG = "IMBA_NetUtils";

    private NetUtils(){ }

    /**
     * 获取实例对象
     * @return
     *     <code>NetUtils</code>
     */
    public static NetUtils getInstance(){
        if(mInstance==null){
            mInstance = new NetUtils();
        }
        return mInstance;
    }

}
