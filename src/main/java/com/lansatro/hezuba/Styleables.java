package com.lansatro.hezuba;

/**
 * Attribute sets of the project's own views, declared in res/values/attrs.xml.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class TagCloudStyleables {
        /**
         * TagCloudView reads these by index: 0 background, 1 selected background, 2 text colour,
         * 3 selected text colour, 4 tag padding, 5 text size, 6 selectable, 7 row spacing,
         * 8 item spacing, 9 collapsible, 10 show more text, 11 show arrow, 12 more text,
         * 13 arrow icon, 14 flow enabled, 15 item layout.
         */
        public static final int[] TAG_CLOUD_VIEW = R.styleable.TagCloudView;

        private TagCloudStyleables() {
        }
    }
}
