/*
 * Runnable posted by IoUtils.showToast that shows the message as a short toast centred on screen.
 * It shows only if GEInstance.isShowRemindScore is true at the moment it runs, not when it was
 * posted.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.mobile.app.main.GEInstance;

class ToastRunnable implements Runnable {
        private final Context context;
        private final String message;

        ToastRunnable(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void run() {
            if(GEInstance.isShowRemindScore){
                Toast toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
