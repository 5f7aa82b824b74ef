/*
 * Checks that an EglsProgress dialog built on a Robolectric activity displays a title and message
 * set before its first show in its title and message TextViews.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.widget.TextView;

import com.norlavex.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EglsProgressTest {

    @Test
    public void aTitleAndMessageSetBeforeTheFirstShowAreShown() {
        // setup() takes the activity through create, start and resume, so the dialog has a resumed
        // activity to show over.
        EglsProgress progress = new EglsProgress(Robolectric.buildActivity(Activity.class).setup().get());
        progress.setTitle("Paying");
        progress.setMessage("Waiting for the store");
        progress.show();
        assertEquals("Paying", ((TextView) progress.findViewById(R.id.title)).getText().toString());
        assertEquals("Waiting for the store", ((TextView) progress.findViewById(R.id.message)).getText().toString());
    }
}
