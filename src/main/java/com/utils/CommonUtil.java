/*
 * Keeps small shared helpers for activities and fragments: a camera availability probe, a short
 * toast, and string storage under three keys in one private SharedPreferences file. The current
 * user and the saved-user list are kept as JSON text. The list helpers read the whole stored list,
 * parse it into UserInfo objects, change it in memory, and write the full list back, so each edit
 * rewrites the entire stored value.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.text.TextUtils;
import android.widget.Toast;

import com.talroria.aisotp.bean.UserInfo;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 功能说明 共有的方法，不用写在每一个Activity、Fragment里
 *
 */
public class CommonUtil {
    /**
     * All keys below live in this one preferences file, which each helper opens in private mode on
     * every call.
     */
    private static final String SP_NAME = "aisectoken";
    private static final String USER_INFO_DTO = "userInfoDto";
    private static final String USER_INFO_LIST = "userInfoList";
    private static final String PRIVACY = "privacy";

    /**
     * Probes by opening the default camera; an exception, such as when another app already holds
     * the camera, counts as unusable.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            // open returns null where the device has no back-facing camera.
            canUse = mCamera != null;
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            if (mCamera != null) {
                // Releasing at once frees the camera so the caller can open it next; without this
                // the probe would keep it held.
                mCamera.release();
            }
        }
        return canUse;
    }


    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }


    public static void setUserInfoList(Context context, String userInfoStr) {
        SharedPreferences pref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString(USER_INFO_LIST, userInfoStr);
        // commit writes synchronously, so a getUserInfoList call made right after sees the new
        // text.
        e.commit();
    }


    public static String getUserInfoList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Gives null when no list has been saved yet.
        return pref.getString(USER_INFO_LIST, null);
    }


    public static void setUserInfo(Context context, String userInfoStr) {
        SharedPreferences pref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString(USER_INFO_DTO, userInfoStr);
        e.commit();
    }


    public static String getUserInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return pref.getString(USER_INFO_DTO, null);
    }


    /**
     * Swaps oldInfo for newInfo using UserInfo's equals. Only the first equal entry is removed,
     * and newInfo is appended at the end rather than at oldInfo's position. Returns false without
     * writing when there is no stored list or oldInfo is absent.
     */
    public static boolean updateConfigForList(Context context, UserInfo oldInfo, UserInfo newInfo) {
        String infos = getUserInfoList(context);
        List<UserInfo> configInfoList = JSONObject.parseArray(infos, UserInfo.class);
        if (configInfoList != null) {
            if (configInfoList.contains(oldInfo)) {
                configInfoList.remove(oldInfo);
                configInfoList.add(newInfo);

                setUserInfoList(context, JSONObject.toJSONString(configInfoList));
                System.out.println("更新缓存对象成功！");
                return true;
            } else {
                System.out.println("更新缓存对象失败！缓存不包含老对象");
                return false;
            }
        } else {
            System.out.println("更新缓存对象失败！无缓存");
            return false;
        }
    }


    /**
     * Tries userId first and removes the first entry whose id matches. If the id is empty or
     * matches nothing, it falls back to removing userInfo by equality. For example, with a stored
     * list [A with id 1, B with id 2], userId "3" and userInfo B, the id loop finds nothing, B is
     * removed, and the method returns true.
     */
    public static boolean delUserForList(Context context, String userId, UserInfo userInfo) {
        String infos = getUserInfoList(context);
        List<UserInfo> configInfoList = JSONObject.parseArray(infos, UserInfo.class);
        if (configInfoList == null) {
            return false;
        }
        UserInfo delUserInfo = null;
        if (!TextUtils.isEmpty(userId)) {
            if (configInfoList.size() > 0) {
                for (int i = 0; i < configInfoList.size(); i++) {
                    UserInfo info = configInfoList.get(i);
                    if (info.getUserId().equals(userId)) {
                        delUserInfo = info;
                        break;
                    }
                }
            }

            if (delUserInfo != null) {
                configInfoList.remove(delUserInfo);
                setUserInfoList(context, JSONObject.toJSONString(configInfoList));
                return true;
            }
        }

        if (userInfo != null) {
            if (configInfoList.contains(userInfo)) {
                configInfoList.remove(userInfo);
                setUserInfoList(context, JSONObject.toJSONString(configInfoList));
                return true;
            }else {
                return false;
            }
        }

        // Reached when the id finds no match and userInfo is null, so nothing is written.
        return false;
    }


    /**
     * Stores the value as given, in the same file as the user data.
     */
    public static void setPrivacy(Context context, String str){
        SharedPreferences pref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString(PRIVACY, str);
        e.commit();
    }

    public static String getPrivacy(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return pref.getString(PRIVACY, null);
    }

}
