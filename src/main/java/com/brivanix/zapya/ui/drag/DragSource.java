package com.brivanix.zapya.ui.drag;

/**
 * A view that a drag starts from. DragController hands it to the drop targets with each drag event.
 */
public interface DragSource {
}
