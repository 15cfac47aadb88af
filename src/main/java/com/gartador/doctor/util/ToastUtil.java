/*
 * Shows toasts through static helpers that check one shared switch, toastEnabled, at the moment a
 * toast would be shown. The helpers that take no Context use the application instance.
 * showLongToastOnMainThread hands its work to the main looper.
 */
package com.gartador.doctor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.gartador.doctor.DoctorApplication;

public class ToastUtil {

    /**
     * Public mutable switch; setting it false silences every helper here until it is set back.
     */
    public static boolean toastEnabled = true;

    public static void showToast( Context context, CharSequence text ) {
    	// Null or empty text is skipped without showing anything.
    	if(toastEnabled && !TextUtils.isEmpty(text)) {
	        Toast.makeText( context, text, Toast.LENGTH_SHORT ).show();
    	}
    }

    public static void showToast( Context context, CharSequence text, int duration ) {
        // Delegates directly, so this overload does not skip empty text.
        showToastWithDuration( context, text, duration );
    }

    public static void showLongToast( String text ) {
    	if(toastEnabled && !TextUtils.isEmpty(text)) {
	        Toast.makeText( DoctorApplication.getInstance(), text, Toast.LENGTH_LONG ).show();
    	}
    }

    /**
     * For worker threads (an upload's callback): the long toast is posted to the main thread.
     */
    public static void showLongToastOnMainThread( final String text ) {
        // Makes a new main-looper Handler on each call; the enabled and empty checks run only when
        // the posted Runnable executes.
        new Handler( Looper.getMainLooper() ).post( new Runnable() {
            @Override
            public void run() {
                showLongToast( text );
            }
        } );
    }

    public static void showShortToast( String text ) {
    	if(toastEnabled && !TextUtils.isEmpty(text)) {
	        Toast.makeText( DoctorApplication.getInstance(), text, Toast.LENGTH_SHORT ).show();
    	}
    }

    /**
     * Unlike the other helpers it has no empty-text check, and duration is passed straight to
     * Toast.
     */
    public static void showToastWithDuration( Context context, CharSequence text, int duration ) {
        if ( toastEnabled ) {
            Toast.makeText( context, text, duration ).show();
        }
    }
}
