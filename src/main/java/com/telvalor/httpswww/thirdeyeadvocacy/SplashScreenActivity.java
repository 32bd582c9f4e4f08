/*
 * Shows a progress bar that fills over about three seconds on a background thread, then opens the
 * next screen. The registration ID saved in the "THIRDEYE" preferences store picks the screen:
 * MainActivity when none is stored, otherwise Main2Activity with a "sync" extra of false. If the
 * fill or the navigation throws, the bar is hidden and the exception text appears in a toast.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class SplashScreenActivity extends Activity {

    ProgressBar progressBar;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        sharedPreferences = getSharedPreferences(User.StoreKey, Context.MODE_PRIVATE);
        // When no registration ID is stored, this returns the "0" default, and the check before
        // navigation compares against that same value.
        final String userID = sharedPreferences.getString(User.RegistrationKey, "0");
        String name = sharedPreferences.getString(User.NameKey,"");
        String mobileNumber = sharedPreferences.getString(User.MobileNumberKey,"0");
        String email = sharedPreferences.getString(User.EmailKey, "");
        String dob = sharedPreferences.getString(User.DOBKey, "");
        String pin = sharedPreferences.getString(User.PinKey, "");
        // The fill runs on its own thread so the 30 ms sleeps do not block the main thread while
        // the splash layout is shown.
        Runnable runnable= new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                try {
                    // The bar starts at 0 with a maximum of 100 and gains 1 every 30 ms, so a full
                    // fill takes about 100 × 30 ms = 3000 ms.
                    while (progressBar.getProgress() < progressBar.getMax()){
                        Thread.sleep(30);
                        progressBar.incrementProgressBy(1);
                    }
                    if(progressBar.getProgress() == progressBar.getMax()){
                        if(userID=="0"){
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        }else{
                            // Main2Activity receives "sync" set to false.
                            startActivity(new Intent(SplashScreenActivity.this, Main2Activity.class).putExtra("sync",false));
                        }
                    }
                }catch (final Exception e){
                    // This thread has no looper and may not touch views, so the error is shown on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hiding the bar on failure keeps a half-filled bar from staying on
                            // screen next to the toast.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SplashScreenActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // onCreate returns right after this, while the thread keeps filling the bar.
        new Thread(runnable).start();

    }
}
