/*
 * A drop target that turns a dropped JSON payload into a Handler message tagged with this button's
 * imei. The owner must call setHandler before any drop, because onDrop posts to the handler
 * without checking it. setImei decides which device the message names and also drives equals and
 * hashCode. Drag enter and drag exit swap the background between a pressed and a normal drawable,
 * and acceptDrop takes every drop.
 */
package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.brivanix.zapya.R;

import org.json.JSONObject;

public class DmInviteButton extends DmDropTargetView {
	/**
	 * Message code for the what field of drop messages, kept apart from the user head's codes 4424
	 * and 4427 so one Handler can tell the sources apart.
	 */
	public static final int USER_ADD_ON_DROP = 4425;
	private String imei;

	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public DmInviteButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DmInviteButton(Context context) {
		this(context, null, 0);
	}

	public DmInviteButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDragStart(DragSource source, Object info,
			int dragAction) {
	}


	@Override
	public void onDragEnd() {
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
	                   int yOffset, DmDragView dragView, Object dragInfo, int dragOperation) {
		super.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo,
				dragOperation);
		// dragInfo must be a JSONObject, since any other type fails the cast. The bundle carries
		// the imei (null if setImei was never called) and the payload as a JSON string under
		// "info".
		JSONObject info = (JSONObject) dragInfo;
		Bundle bundle=new Bundle();
		bundle.putString("imei", imei);
		bundle.putString("info", info.toString());
		Message msg=new Message();
		msg.what = USER_ADD_ON_DROP;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DmDragView dragView, Object dragInfo) {
		return true;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DmDragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
	                        int yOffset, DmDragView dragView, Object dragInfo) {
		super.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
		this.setBackgroundResource(R.drawable.zapya_group_landing_head_right_pressed);
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DmDragView dragView, Object dragInfo) {
		super.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
		this.setBackgroundResource(R.drawable.button_right);

	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
	@Override
	public int hashCode() {
		return (imei == null) ? 0 : imei.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// A null imei makes this button unequal to everything, itself included, while hashCode
		// still returns 0 for it.
		if (obj instanceof DmInviteButton && imei != null) {
			DmInviteButton other = (DmInviteButton) obj;
			return imei.equals(other.imei);
		} else
			return false;
	}
}
