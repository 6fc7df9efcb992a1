package com.brivanix.zapya.fragment.resource;

import com.brivanix.zapya.ui.drag.DmDragView;
import com.brivanix.zapya.ui.drag.DragController;
import com.brivanix.zapya.ui.drag.DragSource;

/**
 * The resource pager as a drop target: an item dragged from it and let go over it goes back, so
 * nothing is accepted here.
 */
class DragListener implements DragController.DropTarget {
	private final ResourcesFragment fragment;

	DragListener(ResourcesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DmDragView dragView, Object dragInfo) {
		return false;
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DmDragView dragView, Object dragInfo, int dropAction) {
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DmDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DmDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DmDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
	}

	@Override
	public void onDragEnd() {
	}
}
