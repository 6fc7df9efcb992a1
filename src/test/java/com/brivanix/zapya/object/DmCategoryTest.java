package com.brivanix.zapya.object;

import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A hidden category stays hidden when it is passed on as a parcel. */
@RunWith(RobolectricTestRunner.class)
public class DmCategoryTest {

    @Test
    public void hiddenCategoryStaysHiddenThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new DmCategory("folder", 0, "/sdcard/app", 128).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertFalse(DmCategory.CREATOR.createFromParcel(parcel).isVisible());
        parcel.recycle();
    }
}
