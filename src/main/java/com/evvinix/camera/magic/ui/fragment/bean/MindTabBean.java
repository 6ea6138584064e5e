package com.evvinix.camera.magic.ui.fragment.bean;

import com.evvinix.common.lib.bean.Mind.Categories;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;
import com.evvinix.common.lib.bean.Mind.Populars;
import com.evvinix.common.lib.bean.Mind.Recommends;

import java.util.List;

/**
 * One row of the mind feed. itemType picks the row layout in MindAdapter: 0 banner, 1 categories,
 * 2/4/6 titles, 3 populars, 5 horizontal list, 7 the "more" list. MindFragment calls itemType
 * "type" and content "dataList"; the accessors below make both names one.
 */
public class MindTabBean {
    public int itemType;
    public String text;
    public List<Recommends> bannerList;
    public List<Categories> categoriesList;
    public List<Populars> popularsList;
    public List<MindListBean> content;

    public MindTabBean(int itemType, String text) {
        this.itemType = itemType;
        this.text = text;
    }

    public int getType() {
        return itemType;
    }

    public List<MindListBean> getDataList() {
        return content;
    }

    public void setDataList(List<MindListBean> dataList) {
        content = dataList;
    }
}
