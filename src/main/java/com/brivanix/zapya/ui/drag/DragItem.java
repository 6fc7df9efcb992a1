package com.brivanix.zapya.ui.drag;

/**
 * A view registered with DragController as a member of the drag scene (user heads, invite button).
 */
public interface DragItem {
}
