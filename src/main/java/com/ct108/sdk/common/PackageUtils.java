package com.ct108.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

    /**
     * 按名称取资源id，不存在时为0
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**
     * 游戏的推荐人（渠道）id，取自AndroidManifest.xml中meta-data的tcy_recommender_游戏id，没有时为空串
     */
    public static String getTcyRecommender(Context context, int gameId) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get("tcy_recommender_" + gameId);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
