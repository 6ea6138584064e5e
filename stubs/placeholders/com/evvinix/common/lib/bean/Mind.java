// Placeholder, used only while the real class (another area's, in src/main/java) is left out of the compile set:
// the build copies stubs/placeholders first and src/main/java over it. Delete once the real class compiles.
package com.evvinix.common.lib.bean;

public class Mind {
    public static class Content {
        public static class MindData {
        }

        public static class MindListDetailBean {
            public MindData data;
        }
    }
}
