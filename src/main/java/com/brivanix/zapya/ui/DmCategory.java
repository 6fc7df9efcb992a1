package com.brivanix.zapya.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.zapya.R;

public class DmCategory implements Parcelable {
	private String type;
	private int index = 0;
	private int count = 0;
	private String extra;
	public static final android.os.Parcelable.Creator<DmCategory> CREATOR = new DmCategoryCreator();
	private boolean visible = true;

	public DmCategory(String type, int index, int count) {
		this.type = type;
		this.index = index;
		this.count = count;
	}

	public DmCategory(String type, int index, String extra, int flags) {
		this(type, index, flags);
		this.extra = extra;
		// Flag bit 128 hides the category. The same flags value is also stored as count by the
		// other constructor.
		if ((flags & 128) == 128) {
			this.visible = false;
		}

	}

	public String toString() {
		return new StringBuilder(String.valueOf(this.type) + ", " + this.count).toString();
	}

	public int hashCode() {
		int hash = this.count;
		if (this.type != null)
			hash += this.type.hashCode();

		return hash;
	}

	/**
	 * A null type matches only a null type; count must always match.
	 */
	public boolean equals(Object o) {
		boolean equal = false;
		if (o instanceof DmCategory) {
			DmCategory other = (DmCategory) o;
			if ((this.type == null ? other.type == null : this.type.equals(other.type)) && this.count == other.count) {
				equal = true;
			}

		}

		return equal;
	}

	public final boolean isFolder() {
		return "folder".equals(this.type);
	}

	public final boolean isImage() {
		return "image".equals(this.type);
	}

	public final boolean isAudio() {
		return "audio".equals(this.type);
	}

	public final boolean isApp() {
		return "app".equals(this.type);
	}

	public final boolean isVideo() {
		return "video".equals(this.type);
	}

	/**
	 * A folder category carries its folder path as extra.
	 */
	public final boolean hasPath() {
		return this.extra != null;
	}

	/**
	 * The flags given at construction (stored as count), which the file queries take as the ids
	 * of the entries to leave out.
	 */
	public final int getRemoveId() {
		return this.count;
	}

	/**
	 * The tab title, a format with the file count.
	 */
	public final int getTitleResId() {
		if (isApp()) {
			return R.string.resource_cate_apps;
		} else if (isImage()) {
			return R.string.resource_cate_photos;
		} else if (isAudio() || isVideo()) {
			return R.string.resource_cate_media;
		}
		return R.string.resource_cate_file;
	}

	/**
	 * Pictures, videos and apps show best as a grid of thumbnails; other files as a list.
	 */
	public final boolean isListPreferred() {
		return !isImage() && !isVideo() && !isApp();
	}

	public final String getExtra() {
		return this.extra;
	}

	public final void setExtra(String s) {
		this.extra = s;
	}

	public final String getType() {
		return this.type;
	}

	public final int getCount() {
		return this.count;
	}

	public int describeContents() {

		return 0;
	}

	/**
	 * Writes type, index, extra and count in this order, so CREATOR must read them back in the
	 * same order. visible is not written.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.type);
		parcel.writeInt(this.index);
		parcel.writeString(this.extra);
		parcel.writeInt(this.count);
	}
}
