/*
 * Reads and writes reader playback settings in the private SharedPreferences file play_setup,
 * under the key constants below. Each setter opens an editor, writes its keys and commits
 * synchronously, so the values are stored when the call returns. The one getter also stores its
 * default the first time it is asked.
 */
package com.torsavel.vcomic.util;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * 播放设置
 * 
 */
public class PlaySettings
{
    private static final String PREFS_NAME = "play_setup";
    private static final String SETTING_AUTOPLAY = "is_autoplay";
    private static final String SETTING_TUCAO = "show_tucao";
    private static final String SETTING_LOCK = "is_lock";
    private static final String SETTING_TUCAO_CTRL = "is_tucao_ctrl";
    private static final String SETTING_PAGE_MODE = "page_mode";
    private static final String SETTING_AUTO_TIME = "auto_time";
    private static final String SETTING_IS_SHOW_LASTPAGEALERT = "is_show_lastpagealert";

    public static final void setAutoPlay(Activity activity, boolean isAutoPlay)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(SETTING_AUTOPLAY, isAutoPlay);
        editor.commit();
    }

    /**
     * 保存阅读器观看设置
     * 
     * @param activity
     * @param isShowTucao
     */
    public static final void saveViewSettings(Activity activity, boolean isShowTucao,
            int pageMode, int auto_time)
    {
        // The three values go out in one commit, so they change together.
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(SETTING_TUCAO, isShowTucao);
        editor.putInt(SETTING_PAGE_MODE, pageMode);
        editor.putInt(SETTING_AUTO_TIME, auto_time);
        editor.commit();
    }

    /**
     * 设置是否控制吐槽
     * 
     * @param activity
     * @param isControl
     */
    public static final void setTucaoControl(Activity activity, boolean isControl)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(SETTING_TUCAO_CTRL, isControl);
        editor.commit();
    }

    /**
     * 保存是否锁屏的设置
     * 
     * @param activity
     * @param locked
     */
    public static final void setLock(Activity activity, boolean locked)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(SETTING_LOCK, locked);
        editor.commit();
    }
    
    /**
     * 获取是否显示最后一页提示
     * @param activity
     * @return
     */
    public static final boolean getShowLastPageAlert(Activity activity,boolean defaultShow){
        SharedPreferences preference = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        boolean contains = preference.contains(SETTING_IS_SHOW_LASTPAGEALERT);
        // The first call stores the given default, so later calls return that stored value
        // whatever defaultShow they pass. Example: a first call with true stores true, and a later
        // call with false still returns true.
        if(contains == false){
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean(SETTING_IS_SHOW_LASTPAGEALERT, defaultShow);
            editor.commit();
        }
        return preference.getBoolean(SETTING_IS_SHOW_LASTPAGEALERT, defaultShow);
    }
}
