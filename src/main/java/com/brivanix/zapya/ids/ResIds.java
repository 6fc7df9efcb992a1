/*
 * Groups fixed integer resource ids into nested holder classes by kind: colors, drawables and
 * views. Values.ColorIds gives some of the color slots names by role, so callers can use a
 * descriptive name while the raw slot holds the actual value. Every member is a compile-time
 * constant, and none of the classes has behaviour.
 */
package com.brivanix.zapya.ids;

public final class ResIds {

    public static final class ColorIds {
        /**
         * The slot values do not follow letter order; for example, slotE is larger than slotF, and
         * slotL is larger than slotM.
         */
        public static final int slotA = 2131165184;
        public static final int slotB = 2131165185;
        public static final int slotC = 2131165186;
        public static final int slotD = 2131165193;
        public static final int slotE = 2131165195;
        public static final int slotF = 2131165194;
        public static final int slotG = 2131165196;
        public static final int slotH = 2131165187;
        public static final int slotI = 2131165188;
        public static final int slotJ = 2131165189;
        public static final int slotK = 2131165190;
        public static final int slotM = 2131165192;
        public static final int slotL = 2131165191;
        public static final int slotN = 2131165197;
    }


    public static final class DrawableIds {
        public static final int iconA = 2130837592;
        public static final int iconB = 2130837593;
        public static final int iconC = 2130837594;
        public static final int iconD = 2130837595;
        public static final int iconE = 2130837596;
        public static final int iconF = 2130837597;
        public static final int iconG = 2130837598;
        public static final int iconH = 2130837600;
    }

    /**
     * The logout dialog's strings, by use; they are slots of ColorIds.
     */
    public static final class Values {
        public static final class ColorIds {
            /**
             * Each alias copies its slot's value at compile time. Changing slotH through slotL
             * changes these as well, and nothing else does.
             */
            public static final int logoutMessage = ResIds.ColorIds.slotH;
            public static final int bannedUserMessage = ResIds.ColorIds.slotI;
            public static final int logoutReasonFormat = ResIds.ColorIds.slotJ;
            public static final int logoutTitle = ResIds.ColorIds.slotK;
            public static final int okButton = ResIds.ColorIds.slotL;
        }
    }

    public static final class ViewIds {
        /**
         * These two view ids are consecutive integers, with secondary one greater than primary.
         */
        public static final int primary = 2131230720;
        public static final int secondary = 2131230721;
    }
}
