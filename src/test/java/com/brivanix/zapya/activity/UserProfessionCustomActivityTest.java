package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.brivanix.zapya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A custom profession is one line: the line breaks of a pasted text are taken out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfessionCustomActivityTest {

    @Test
    public void pastedLineBreaksAreRemoved() {
        UserProfessionCustomActivity activity = Robolectric.buildActivity(UserProfessionCustomActivity.class).setup().get();
        EditText profession = (EditText) activity.findViewById(R.id.profession);
        profession.setText("Chef\n\n");
        assertEquals("Chef", profession.getText().toString());
    }
}
