/*
 * Groups fixed integer resource ids into nested classes by kind.
 */
package com.brivanix.zapya.res;

public final class ResourceIds {

    public static final class ResourceIds_Dummy {
        public static final int primaryId = 2131230720;
        public static final int secondaryId = 2131230721;
    }

    public static final class ColorRes {
        public static final int defaultColor = 2131165184;
        public static final int dimenLarge;
        public static final int dimenSmall;

        /**
         * Fields assigned in a static block are not compile-time constants, so users read them at
         * run time instead of copying the values in.
         */
        static
        {
            dimenLarge = 2131165185;
            dimenSmall = 2131165186;
        }
    }

    public static final class DrawableRes {
        public static final int iconStart = 2130837592;
        public static final int iconEnd = 2130837600;
    }
}
