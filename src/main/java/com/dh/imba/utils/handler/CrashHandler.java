package com.dh.imba.utils.handler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception's stack trace to a crash log file in the app's files, one file a
 * crash named by its time, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 单例
     */
    private static CrashHandler mInstance;
    /**
     * Tag
     */
    private final String TAG = "IMBA_CrashHandler";
    /**
     * 应用的上下文
     */
    private Context mContext;
    /**
     * 原有的异常处理器
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(){ }

    /**
     * 获取实例对象
     * @return
     *     <code>CrashHandler</code>
     */
    public static CrashHandler getInstance(){
        if(mInstance==null){
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    /**
     * 开启Log收集工具
     * @param context
     *      需要传入一个上下文
     */
    public void init(Context context){
        if(context==null){
            Log.e(TAG, "没有指定context");
            return;
        }
        mContext = context.getApplicationContext();
        // This keeps a second init from recording this object as its own earlier handler, which
        // would make uncaughtException call itself without end.
        if(Thread.getDefaultUncaughtExceptionHandler()!=this){
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Locale.US keeps the digits in the name ASCII whatever the device's locale.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        // FileWriter truncates, so two crashes in the same millisecond share one file and the
        // later one overwrites the earlier.
        File file = new File(mContext.getFilesDir(), "crash-" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("Thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "崩溃日志写入失败", e);
        }
        // Null when no handler was set before init; the exception then stops here once it has been
        // written.
        if(mDefaultHandler!=null){
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
