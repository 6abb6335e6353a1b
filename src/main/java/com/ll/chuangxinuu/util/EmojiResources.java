package com.ll.chuangxinuu.util;

import com.ll.chuangxinuu.R;

public class EmojiResources {
    /**
     * The emoji table, by page: each picture with the label that a message carries for it.
     */
    public static class EmojiResourceSet {
        private static final int[][] RESOURCE_IDS = {
                {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4},
                {R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8}
        };
        private static final String[][] LABELS = {
                {"[微笑]", "[大笑]", "[害羞]", "[流泪]"},
                {"[生气]", "[惊讶]", "[再见]", "[点赞]"}
        };

        public static int[][] getResourceIds() {
            return RESOURCE_IDS;
        }

        public static String[][] getLabels() {
            return LABELS;
        }
    }
}
