/*
 * Reads and writes single typed values in a named SharedPreferences file opened in private mode.
 * Every call fetches the preferences again by spName, so calls that pass the same name share one
 * store. Writes go through apply, and getters fall back to the default the caller passes in.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 本类用于提供基础共享存储操作
 * 
 */
public class SharePrefController 
{
    public static void putStringData(String spName, Context context,String key,String value) 
    {
		// apply updates the in-memory store at once and writes to disk in the background, so a
		// following get with the same spName already sees the new value.
		SharedPreferences.Editor sp=context.getSharedPreferences(spName,Context.MODE_PRIVATE).edit();
		sp.putString(key, value);
		sp.apply();
	}
    
    public static String getStringData(String spName, Context context,String key,String defaultString) 
    {
		SharedPreferences sharedPreferences = context.getSharedPreferences(spName,Context.MODE_PRIVATE);
		// Returns defaultString only when the key is absent. A key stored under another type, such
		// as an int, makes getString throw ClassCastException.
		return sharedPreferences.getString(key, defaultString);
	}
    
    public static void putBooleanData(String spName, Context context,String key,boolean value) 
    {
		SharedPreferences.Editor sp=context.getSharedPreferences(spName,Context.MODE_PRIVATE).edit();
		sp.putBoolean(key, value);
		sp.apply();
	}
    
    public static boolean getBooleanData(String spName, Context context,String key,boolean defaultBoolean) 
    {
		SharedPreferences sharedPreferences = context.getSharedPreferences(spName,Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defaultBoolean);
	}
    
    public static void putIntData(String spName, Context context,String key,int value) 
    {
		SharedPreferences.Editor sp=context.getSharedPreferences(spName,Context.MODE_PRIVATE).edit();
		sp.putInt(key, value);
		sp.apply();
	}
    
    public static int getIntData(String spName, Context context,String key,int defaultInt) 
    {
		SharedPreferences myPreferences = context.getSharedPreferences(spName,Context.MODE_PRIVATE);
		// Values written with putLongData are stored as long and are not readable with getIntData,
		// since SharedPreferences does not convert between types.
		return myPreferences.getInt(key, defaultInt);
	}
    
    public static long getLongData(String spName, Context context,String key,long defaultLong) 
    {
		SharedPreferences myPreferences = context.getSharedPreferences(spName,Context.MODE_PRIVATE);
		return myPreferences.getLong(key, defaultLong);
	}
    
    public static void putLongData(String spName, Context context,String key,long value) 
    {
		SharedPreferences.Editor sp=context.getSharedPreferences(spName,Context.MODE_PRIVATE).edit();
		sp.putLong(key, value);
		sp.apply();
	}


    public static boolean containsKey(String spName,Context context,String key){
        SharedPreferences myPreferences = context.getSharedPreferences(spName,Context.MODE_PRIVATE);
        // Reports presence under any type, so a key written by putIntData also counts here.
        return myPreferences.contains(key);
    }
    
}
