/*
 * Callback interface that receives a DmProfile when a profile change is reported.
 */
package com.brivanix.library.callback;

import com.brivanix.library.object.DmProfile;

public interface ProfileChangeListener {
    void onProfileChanged(DmProfile dmProfile);
}
