/*
 * Picks one of three fixed pages from the "setWindow" intent extra and shows that page's title and
 * text in the layout's single TextView.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the page named by the "setWindow" extra: grammar, speaking or skills.
 */
public class StaticPagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_pages);
        TextView pageText = (TextView) findViewById(R.id.pageText);
        String page = getIntent().getStringExtra("setWindow");

        // The constant comes first in each equals call, so a missing extra (null) does not throw.
        // Any value other than "speaking" or "skills", null included, falls through to the grammar
        // page.
        if ("speaking".equals(page)) {
            setTitle(R.string.speakingTitle);
            pageText.setText(R.string.speakingText);
        } else if ("skills".equals(page)) {
            setTitle(R.string.skillsTitle);
            pageText.setText(R.string.skillsText);
        } else {
            setTitle(R.string.grammarTitle);
            pageText.setText(R.string.grammarText);
        }
    }
}
