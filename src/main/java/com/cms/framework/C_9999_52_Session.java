/*
 * Session inactivity timer built from static state shared across all screens, with a single
 * instance. getInstance replaces any running countdown with a new one of the configured length, in
 * minutes, but does not start it; check() (re)starts it, so screens call check() on each user
 * action. When the countdown ends, the screen registered through setContext is used to open the
 * session time-out activity.
 */
package com.cms.framework;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

public class C_9999_52_Session {

    public static final int DEFAULT_TOI = 5;

    private static Context context;
    private static CountDownTimer timer;
    /**
     * Timeout length in minutes; setTime affects only countdowns created by a later start().
     */
    private static Integer times = DEFAULT_TOI;

    private static C_9999_52_Session session;

    public static C_9999_52_Session getInstance() {


        if (null == session) {

            session = new C_9999_52_Session();

        }

        if (timer != null) {

            cancel();

        }

        // Each getInstance call discards the old countdown, so a new setTime value takes effect
        // here.
        start();

        return session;

    }



    public static void check() {

        Log.i("timing",String.valueOf(times));
        // Restarting counts the full interval again from now; CountDownTimer.start() begins from
        // the original duration.
        timer.cancel();

        timer.start();

        Log.i("is calling ","calling");


    }

    public static void setTime(Integer times) {

        C_9999_52_Session.times = times;

    }

    public void setContext(Context context) {

        C_9999_52_Session.context = context;

    }

    public static void timeOut() {

        timer.cancel();

        session.logout();

    }

    public void logout() {

        Log.i("seseeion","session");

        Intent intent = new Intent(context,C_9999_56_Session_Time_Out.class);

        // NEW_TASK lets the time-out screen start even when the stored context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

    public static void cancel() {

        timer.cancel();

    }

    // timeout is given in minutes
    public static void start() {

        // Minutes to milliseconds: the default 5 gives 5 × 60 × 1000 = 300000 ms, with a tick
        // every second that does nothing.
        timer = new CountDownTimer(times * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timeOut();
                Log.i("is working","working");


            }

        };
    }
}
