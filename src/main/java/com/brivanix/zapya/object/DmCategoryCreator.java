package com.brivanix.zapya.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a DmCategory from a parcel. The read order must follow DmCategory.writeToParcel
 * exactly.
 */
final class DmCategoryCreator implements Parcelable.Creator {
    DmCategoryCreator() {
    }

    public Object createFromParcel(Parcel parcel) {
        return readCategory(parcel);
    }

    public Object[] newArray(int i) {
        return newCategoryArray(i);
    }

    public DmCategory readCategory(Parcel parcel) {
        // The no-argument constructor is used, so the bit-128 visibility rule is not applied;
        // visibility is read back as written.
        DmCategory dmCategory = new DmCategory();
        dmCategory.type = parcel.readString();
        dmCategory.sortOrder = parcel.readInt();
        dmCategory.label = parcel.readString();
        dmCategory.count = parcel.readInt();
        dmCategory.visible = parcel.readInt() != 0;
        return dmCategory;
    }

    public DmCategory[] newCategoryArray(int i) {
        return new DmCategory[i];
    }
}
