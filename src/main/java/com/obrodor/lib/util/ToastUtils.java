/*
 * Builds toasts from a custom centered layout in the library resources and shows them at once. The
 * Toast is returned so the caller can cancel it.
 */
package com.obrodor.lib.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrodor.lib.AppContext;
import com.obrodor.lib.AppResources;

public class ToastUtils {

	public static Toast makeToast(int resid) {
		return makeToast(AppContext.get().getString(resid));
	}

	public static Toast makeToast(String text) {
		// Duration 0 is the value of Toast.LENGTH_SHORT.
		return makeToastWithDuration(0, text);
	}
	
	private static Toast makeToastWithDuration(int duration, String text) {
		// This uses the application context, so no Activity is needed to make a toast.
		Toast toast = new Toast(AppContext.get());
		toast.setDuration(duration);
		
		LayoutInflater inflater = LayoutInflater.from(AppContext.get());
		View v = inflater.inflate(AppResources.layout.lib_layout_toast, null);
		TextView message = (TextView) v.findViewById(AppResources.id.msg);
		message.setText(text);
		
		toast.setView(v);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return toast;
	}
}
