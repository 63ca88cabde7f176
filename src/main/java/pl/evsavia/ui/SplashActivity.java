/*
 * Shows a splash screen, then checks on a background thread whether a user is logged in and opens
 * the main or the welcome activity, in its phone or tablet form. Whichever comes first starts
 * this: a touch, or a timer that fires five seconds after each resume. The started flag lets only
 * the first trigger run the check. The progress dialog for the check is kept in a field so that
 * onDestroy can dismiss it, and the activity finishes itself as it opens the next screen.
 */
package pl.evsavia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.ui.phone.MainPhoneActivity;
import pl.evsavia.ui.phone.WelcomePhoneActivity;
import pl.evsavia.ui.tablet.MainTabletActivity;
import pl.evsavia.ui.tablet.WelcomeTabletActivity;

public class SplashActivity extends Activity {

    private boolean started;

    private ProgressDialog dial;
    
	Timer timer;

    public final boolean isPhone() {
        // Masks out the size bits of the screen layout. Small, normal and large all count as
        // phone, so only extra large or an undefined size gives false and selects the tablet
        // screens.
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return true;
        }
        return false;
    }

    public final boolean isTablet() {
        return !isPhone();
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.splash);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		 
		// The Handler is created on the main thread here, so the timer thread posts startBiznes
		// back to it and the UI work runs on the main thread.
		final Handler handler = new Handler();
		timer = new Timer();
		// Each resume schedules a new 5000 ms timer and pausing cancels it, so leaving before five
		// seconds starts nothing and returning restarts the full wait.
		timer.schedule(new TimerTask() {
		        public void run() {
		                handler.post(new Runnable() {
		                        public void run() {
		                                startBiznes();
		                        }
		                });
		        }
		}, 5000L);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The login check may still run; its dialog goes with this screen.
        if (dial != null) {
            dial.dismiss();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Any touch starts at once, and returning true consumes the event.
    	startBiznes();
        return true;
    }
    
    private void startBiznes() {
        // The flag is never reset, so later touches or timer firings in this instance do nothing.
        if (!started) {
        	started = true;
        	reloginAndStartBiznes();
        }
    }
    
    private void reloginAndStartBiznes() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                dial = ProgressDialog.show(SplashActivity.this, null, getResources().getString(R.string.please_wait));
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean logged;
                try {
                    // The result is true only when the check reports a logged user; any exception
                    // counts as not logged in and leads to the welcome screen.
                    if (!Data.isUserLogged()) {
                        logged = false;
                    } else {
                        logged = true;
                    }
                } catch (Exception e) {
                    Log.e("Biznes.pl", e.getMessage(), e);
                    logged = false;
                }
                return logged;
            }

            @Override
            protected void onPostExecute(Boolean logged) {
                // A splash destroyed meanwhile (rotated or left) opens nothing; a new one checks again.
                if (isDestroyed()) {
                    return;
                }
                dial.dismiss();
                startBiznes(logged);
            }

        };
        task.execute();
    }
    
    private void startBiznes(boolean logged) {
    	// finish() only schedules this activity's end, so the startActivity call below still runs
    	// and the splash closes once the next screen opens.
    	finish();
        if (logged) {
            startActivity(new Intent(this, isPhone() ? MainPhoneActivity.class : MainTabletActivity.class));
        } else {
            startActivity(new Intent(this, isPhone() ? WelcomePhoneActivity.class : WelcomeTabletActivity.class));
        }
    }
}
