package com.brivanix.zapya;

/**
 * The attribute arrays that custom views read from their layout, under the names of those views.
 * Index 0 of AutoLoadMoreListView is the header background, 1 the refresh mode; index 0 of
 * SharingViewGroup is the spotlight drawable.
 */
public final class Attrs {

    private Attrs() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        public static final int[] AutoLoadMoreListView = R.styleable.AutoLoadListView;

        public static final int[] SharingViewGroup = R.styleable.ShareGroup;
    }
}
