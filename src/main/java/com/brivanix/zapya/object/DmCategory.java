/*
 * A Parcelable value for one category of items: a type string, sort order, label and count, plus
 * an is-check for each known type string. Equality and hashing use only type and count, so
 * categories with different labels or sort orders compare equal. visible starts true. Only the
 * four-argument constructor, where bit 128 of count is set, or reading back from a parcel can make
 * it false.
 */
package com.brivanix.zapya.object;

import android.os.Parcel;
import android.os.Parcelable;

public class DmCategory implements Parcelable {
    public static final Creator<DmCategory> CREATOR = new DmCategoryCreator();
    int count = 0;
    boolean visible = true;
    String type;
    int sortOrder;
    String label;

    public DmCategory() {
    }

    public DmCategory(String type, int sortOrder, int count) {
        this.type = type;
        this.sortOrder = sortOrder;
        this.count = count;
    }

    public DmCategory(String type, int sortOrder, String label, int count) {
        this(type, sortOrder, count);
        this.label = label;
        // Bit 128 hides the category, but the full count keeps the flag. For example, count 130
        // gives visible false and getCount returns 130.
        if ((count & 128) == 128) {
            this.visible = false;
        }
    }

    public String toString() {
        return this.type + ", " + this.count;
    }

    public int hashCode() {
        // Built from the same fields as equals, so equal categories hash alike. A null type hashes
        // to the count alone.
        return this.type != null ? this.type.hashCode() + this.count : this.count;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DmCategory)) {
            return false;
        }
        DmCategory dmCategory = (DmCategory) obj;
        // When this category's type is null, it equals only a category with a null type and the same count.
        return (this.type == null ? dmCategory.type == null : this.type.equals(dmCategory.type)) && this.count == dmCategory.count;
    }

    public boolean isFolder() {
        // Each is-check calls equals on the literal, so a null type gives false instead of an
        // exception.
        return "folder".equals(this.type);
    }

    public boolean isImage() {
        return "image".equals(this.type);
    }

    public boolean isAudio() {
        return "audio".equals(this.type);
    }

    public boolean isApp() {
        return "app".equals(this.type);
    }

    public boolean isVideo() {
        return "video".equals(this.type);
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int i) {
        // Visibility is not recomputed here, so a count with bit 128 set leaves visible as it was.
        this.count = i;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match DmCategoryCreator.readCategory: type, sortOrder, label,
     * count, visible.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.type);
        parcel.writeInt(this.sortOrder);
        parcel.writeString(this.label);
        parcel.writeInt(this.count);
        parcel.writeInt(this.visible ? 1 : 0);
    }
}
