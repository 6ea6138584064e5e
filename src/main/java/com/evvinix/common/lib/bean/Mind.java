/*
 * Gson model of two mind-service answers: the tabs answer with its four lists, and, inside
 * Content, the list detail answer. Fields are private with getters only, so values arrive only
 * through deserialization. Populars reuses the Qualities fields and adds home_url and testid.
 * MindListBean reuses Populars unchanged, so list entries have the same shape as popular entries.
 */
package com.evvinix.common.lib.bean;

import java.util.List;

/**
 * The mind service's tabs answer ({code, data: {recommends, categories, populars, qualities}})
 * and the beans of its parts and of its lists. Gson beans: JSON keys are the field names.
 */
public class Mind {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Recommends> recommends;
        private List<Categories> categories;
        private List<Populars> populars;
        private List<Qualities> qualities;

        public List<Recommends> getRecommends() {
            return recommends;
        }

        public List<Categories> getCategories() {
            return categories;
        }

        public List<Populars> getPopulars() {
            return populars;
        }

        public List<Qualities> getQualities() {
            return qualities;
        }
    }

    /**
     * One recommend entry: title, home_url, testid and banner_url.
     */
    public static class Recommends {
        private String title;
        private String home_url;
        private int testid;
        private String banner_url;

        public String getTitle() {
            return title;
        }

        public String getHome_url() {
            return home_url;
        }

        public int getTestid() {
            return testid;
        }

        public String getBanner_url() {
            return banner_url;
        }
    }

    public static class Categories {
        private int id;
        private String name;
        private String icon_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }

    /**
     * Base shape shared by qualities, populars and list entries: name, title, players and
     * title_img_url.
     */
    public static class Qualities {
        private String name;
        private String title;
        private int players;
        private String title_img_url;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public int getPlayers() {
            return players;
        }

        public String getTitle_img_url() {
            return title_img_url;
        }
    }

    /**
     * Adds home_url and testid to the Qualities fields. Gson also fills inherited private fields,
     * so one JSON object maps onto both levels.
     */
    public static class Populars extends Qualities {
        private String home_url;
        private int testid;

        public String getHome_url() {
            return home_url;
        }

        public int getTestid() {
            return testid;
        }
    }

    public static class Content {
        /**
         * Empty subclass: a list entry has exactly the Populars fields, under its own type name.
         */
        public static class MindListBean extends Populars {
        }

        /**
         * One answer page of entries: list, total and bg_url, exactly as the service sends them.
         */
        public static class MindData {
            private List<MindListBean> list;
            private int total;
            private String bg_url;

            public List<MindListBean> getList() {
                return list;
            }

            public int getTotal() {
                return total;
            }

            public String getBg_url() {
                return bg_url;
            }
        }

        /**
         * Top-level detail answer. Only data is mapped, and Gson skips any other keys in the JSON.
         */
        public static class MindListDetailBean {
            private MindData data;

            public MindData getData() {
                return data;
            }
        }
    }
}
