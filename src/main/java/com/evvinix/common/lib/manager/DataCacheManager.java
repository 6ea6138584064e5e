/*
 * Holds process-wide, in-memory data: the template list, the category ids already recorded per
 * face, and a change-background config object. saveFaceCategory records a category in
 * categoryIdsByFace and persists that face's list through SPUtil under the faceId key, and
 * isAllowed consults the same map. loadChangeBgConfig fills changeBgConfig from the "change_bg_wh"
 * entry only while it is still null. saveChangeBgConfig writes it back and needs
 * loadChangeBgConfig to have run first, since the field starts out null.
 */
package com.evvinix.common.lib.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCacheManager {
    public static DataCacheManager instance;
    public static final Object lock = new Object();
    public List<TemplateBean> templates = new ArrayList<>();
    public Map<String, List<String>> categoryIdsByFace = new HashMap<>();
    public JSONObject changeBgConfig;

    public DataCacheManager() {

    }


    public static DataCacheManager getInstance() {

        // The instance is created lazily on first use, and the lock is taken only while it is
        // still null.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DataCacheManager();
                }
            }
        }
        return instance;
    }

    // 该 faceId 下已记录过此分类时返回 false
    public boolean isAllowed(String faceId, String categoryId) {
        // The "ai_change_face" id is allowed whatever has been recorded for it.
        if (TextUtils.equals("ai_change_face", faceId)) {
            return true;
        }

        List<String> categoryIds = categoryIdsByFace.get(faceId);
        // After saveFaceCategory("f1", "c2"), isAllowed("f1", "c2") is false and isAllowed("f1",
        // "c3") is true; a face with no record is always allowed.
        if (categoryIds != null && categoryIds.contains(categoryId)) {
            return false;
        }
        return true;
    }


    // 按分类筛选模板
    public List<TemplateBean> getTemplatesByCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            // A null or empty category returns the cached list itself, not a copy, so changes made
            // by the caller alter the cache.
            return templates;
        } else {
            ArrayList<TemplateBean> templateList = new ArrayList<>();
            if (templates != null && templates.size() > 0) {
                for (TemplateBean item : templates) {
                    // Each template must have a non-null category, because equals is called on it.
                    if (item.getCategory().equals(category)) {
                        templateList.add(item);
                    }
                }
            }
            return templateList;
        }
    }

    // 换背景
    public void loadChangeBgConfig() {
        if (changeBgConfig == null) {
            // The stored string is parsed only when no config is cached yet.
            String changeBgWHConfig = SPUtil.getInstance().getString("change_bg_wh");
            changeBgConfig = JSON.parseObject(changeBgWHConfig);
        }

        if (changeBgConfig == null) {
            // An empty object stands in when nothing could be parsed, so later reads and
            // saveChangeBgConfig find a non-null config.
            changeBgConfig = new JSONObject();
        }

    }

    public void saveFaceCategory(String faceId, String category) {
        List<String> categoryIds = categoryIdsByFace.get(faceId);
        if (categoryIds != null) {
            // Duplicates are not checked, so saving the same category twice stores it twice.
            categoryIds.add(category);
        } else {
            categoryIds = new ArrayList<>();
            categoryIds.add(category);
            categoryIdsByFace.put(faceId, categoryIds);
        }
        // The face's whole list is stored as a JSON array, e.g. ["c1","c2"], under the raw faceId
        // as key.
        SPUtil.getInstance().putString(faceId, JSON.toJSONString(categoryIds));
    }

    public void saveChangeBgConfig() {
        SPUtil.getInstance().putString("change_bg_wh", changeBgConfig.toJSONString());
    }


}
