/*
 * Tracks how often and when each guide type was shown, storing all records as one JSON list under
 * a single preference key. recordShown loads the list, finds or appends the record for a type,
 * bumps its count and timestamp, and writes the whole list back. findConfig loads from preferences
 * itself when passed a null list.
 */
package app.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import prefs.PreferenceHelper;

import common.CollectionUtil;
import json.JsonHelper;

public class GuideConfig {
    @SerializedName("type")
    public String type;
    @SerializedName("count")
    public int count = 0;
    @SerializedName("timestamp")
    public long timestamp;

    public String getType() {
        return type;
    }

    public static GuideConfig findConfig(List<GuideConfig> list, String type) {
        if (list == null) {
            list = loadConfigs();
        }
        if (CollectionUtil.isEmpty(list)) {
            return null;
        }
        for(int i =0;i<list.size();i++){
            // Matching uses TextUtils.equals, so a null type matches a record whose type is null,
            // and the first match wins when types repeat.
            if(TextUtils.equals(list.get(i).type,type)){
                return list.get(i);
            }
        }
        return null;
    }

    public static List<GuideConfig> loadConfigs() {
        String info = PreferenceHelper.getInstance().getString("GuideConfigData", "");
        if (TextUtils.isEmpty(info)) {
            return new ArrayList<>();
        }
        return JsonHelper.getInstance().fromJsonList(info, GuideConfig.class);

    }

    public static GuideConfig recordShown(String type) {
        List<GuideConfig> configs = loadConfigs();
        GuideConfig config = GuideConfig.findConfig(configs, type);
        if (config == null) {
            config = new GuideConfig();
            config.type = type;
            configs.add(config);
        }
        config.count++;
        config.timestamp = System.currentTimeMillis();
        PreferenceHelper.getInstance().putString("GuideConfigData", JsonHelper.getInstance().toJson(configs));
        return config;

    }

}
