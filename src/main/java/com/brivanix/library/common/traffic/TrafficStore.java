package com.brivanix.library.common.traffic;

import android.content.Context;
import android.database.Cursor;

import com.brivanix.library.common.transfer.TransferContract;

/**
 * The traffic counters DmTransferProvider keeps: bytes sent and received over mobile data, the
 * hotspot and Wi-Fi.
 */
public class TrafficStore {

	/**
	 * The traffic row, or null when the provider can't be reached.
	 */
	public static Cursor queryTraffic(Context context) {
		return context.getContentResolver().query(TransferContract.TRAFFIC_URI, null, null, null, null);
	}

	/** The place of each counter in a traffic cursor. */
	public static class ColumnIndex {
		public int time;
		public int mobileTx;
		public int mobileRx;
		public int hotspotTx;
		public int hotspotRx;
		public int wifiTx;
		public int wifiRx;
	}

	/** One traffic row's values. */
	public static class TrafficRecord {
		public long time;
		public long mobileTx;
		public long mobileRx;
		public long hotspotTx;
		public long hotspotRx;
		public long wifiTx;
		public long wifiRx;
	}
}
