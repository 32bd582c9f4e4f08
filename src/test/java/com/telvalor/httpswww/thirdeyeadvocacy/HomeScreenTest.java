/*
 * Checks the home screen's buttons and the static page screen they open. Home is built with the
 * "sync" extra set to false. Each click's intent is taken off the shadow's queue before the next
 * click, so every assertion reads only the intent of the button just clicked.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void buttonsOpenContactsAndTheStaticPages() {
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class,
                new Intent().putExtra("sync", false)).setup().get();
        home.findViewById(R.id.contactsButton).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Buttons and expected "setWindow" values are paired by index.
        int[] buttons = {R.id.grammerButton, R.id.speakingButton, R.id.skillsButton};
        String[] pages = {"grammar", "speaking", "skills"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(StaticPagesActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("setWindow"));
        }
    }

    @Test
    public void staticPageShowsThePageItWasAskedFor() {
        // Pages, titles and texts are paired by index. Each page value must set both the screen
        // title and the text of pageText.
        String[] pages = {"grammar", "speaking", "skills"};
        int[] titles = {R.string.grammarTitle, R.string.speakingTitle, R.string.skillsTitle};
        int[] texts = {R.string.grammarText, R.string.speakingText, R.string.skillsText};
        for (int i = 0; i < pages.length; i++) {
            StaticPagesActivity page = Robolectric.buildActivity(StaticPagesActivity.class,
                    new Intent().putExtra("setWindow", pages[i])).setup().get();
            assertEquals(page.getString(titles[i]), page.getTitle().toString());
            assertEquals(page.getString(texts[i]), ((TextView) page.findViewById(R.id.pageText)).getText().toString());
        }
    }
}
