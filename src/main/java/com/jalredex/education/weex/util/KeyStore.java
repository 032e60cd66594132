/*
 * Caches key-value settings in Android SharedPreferences, with one private preferences file per
 * namespace. getInstance keeps one KeyStore per namespace name in a static map and creates it on
 * first request, so later calls with the same name share that object and its file. put and get
 * pick the typed SharedPreferences call from the runtime type of the value or default, and put
 * writes with a synchronous commit.
 */
package com.jalredex.education.weex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 数据缓存工具类
 */
public class KeyStore
{
    private SharedPreferences preferences;
    /**
     * Maps each namespace name to its KeyStore; it is created lazily by the first getInstance call
     * and is never emptied here.
     */
    private static Map<String, KeyStore> mapKeyStores;

    public static KeyStore getInstance(Context context)
    {
        return getInstance(context, null);
    }

    public static KeyStore getInstance(Context context, String namespace)
    {
        if (mapKeyStores == null)
        {
            mapKeyStores = new HashMap<String, KeyStore>();
        }

        // A null namespace falls back to the file named "KeyStore", so getInstance(context) and
        // getInstance(context, null) return the same object.
        if (namespace == null)
        {
            namespace = "KeyStore";
        }

        // The context is only used the first time a namespace is seen.
        if (mapKeyStores.get(namespace) == null)
        {
            mapKeyStores.put(namespace, new KeyStore(context, namespace));
        }

        return mapKeyStores.get(namespace);
    }

    private KeyStore(Context context, String namespace)
    {
        preferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor()
    {
        return preferences.edit();
    }

    public SharedPreferences getSharedPreferences()
    {
        return preferences;
    }

    public KeyStore put(String key, Object value)
    {
        SharedPreferences.Editor editor = getEditor();

        // A value matches at most one branch; a type not listed, such as Double, matches none and
        // the commit writes nothing.
        if (value == null || value instanceof String)
        {
            editor.putString(key, (String) value);
        }

        if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }

        if (value instanceof Float)
        {
            editor.putFloat(key, (Float) value);
        }

        if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }

        if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        }

        if (value instanceof Set<?>)
        {
            editor.putStringSet(key, (Set<String>) value);
        }

        editor.commit();
        return this;
    }

    public <T> T get(String key, T defValue)
    {
        Object value = null;
        // The default's type picks the getter: get("age", 0) boxes 0 as Integer and calls getInt,
        // a null default reads a String, and an unlisted type returns null.
        if (defValue == null || defValue instanceof String)
        {
            value = preferences.getString(key, (String) defValue);
        }

        if (defValue instanceof Boolean)
        {
            value = preferences.getBoolean(key, (Boolean) defValue);
        }

        if (defValue instanceof Float)
        {
            value = preferences.getFloat(key, (Float) defValue);
        }

        if (defValue instanceof Integer)
        {
            value = preferences.getInt(key, (Integer) defValue);
        }

        if (defValue instanceof Long)
        {
            value = preferences.getLong(key, (Long) defValue);
        }

        if (defValue instanceof Set)
        {
            value = preferences.getStringSet(key, (Set<String>) defValue);
        }

        return (T) value;
    }

    public void clear()
    {
        if (preferences != null)
        {
            preferences.edit().clear().commit();
        }
    }
}
