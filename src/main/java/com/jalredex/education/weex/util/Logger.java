package com.jalredex.education.weex.util;

import android.util.Log;

/**
 * 日志类
 */
public class Logger
{
    public final static boolean DEBUG = true;

    /**
     * i日志
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    /**
     * d日志
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    /**
     * w日志
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    /**
     * e日志
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    /**
     * v日志
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg)
    {
        Log.v(tag, msg);
    }

    /**
     * i日志
     * @param obj
     * @param msg
     */
    public static void i(Object obj, String msg)
    {
        // The tag is the caller's simple class name, so an object of class LoginActivity logs
        // under "LoginActivity". A null object and an anonymous class both give an empty tag.
        Log.i(obj == null ? "" : obj.getClass().getSimpleName(), msg);
    }

    /**
     * d日志
     * @param obj
     * @param msg
     */
    public static void d(Object obj, String msg)
    {
        Log.d(obj == null ? "" : obj.getClass().getSimpleName(), msg);
    }

    /**
     * w日志
     * @param obj
     * @param msg
     */
    public static void w(Object obj, String msg)
    {
        Log.w(obj == null ? "" : obj.getClass().getSimpleName(), msg);
    }

    /**
     * e日志
     * @param obj
     * @param msg
     */
    public static void e(Object obj, String msg)
    {
        Log.e(obj == null ? "" : obj.getClass().getSimpleName(), msg);
    }

    /**
     * v日志
     * @param obj
     * @param msg
     */
    public static void v(Object obj, String msg)
    {
        Log.v(obj == null ? "" : obj.getClass().getSimpleName(), msg);
    }

    /**
     * 打印字符串
     * @param msg
     */
    public static void out(String msg)
    {
        // Goes to standard output rather than through Log, so it carries no tag or level.
        System.out.println(msg);
    }
}
