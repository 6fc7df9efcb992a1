/*
 * Rebuilds DmRoomOp objects from a Parcel by reading four strings in the order roomId, opType,
 * userName, extra, which must match the order they were written.
 */
package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

final class DmRoomOpCreator implements Parcelable.Creator
{
	public DmRoomOp createFromParcel(Parcel source)
	{
		DmRoomOp ro = new DmRoomOp();

		ro.roomId = source.readString();
		ro.opType = source.readString();
		ro.userName = source.readString();
		ro.extra = source.readString();

		return ro;
	}

	public DmRoomOp[] newArray(int size)
	{
		return new DmRoomOp[size];
	}
}
