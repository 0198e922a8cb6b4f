/*
 * Static helpers that build and show Android dialogs and toasts from a caller's Context, with no
 * shared state. The show methods call show() themselves and return the dialog so the caller can
 * dismiss it later. buildViewDialog and createContentDialog return a dialog that is not yet shown.
 * The String overload of showMessageDialog forwards to showTitledDialog, which refuses to show
 * over an Activity that is finishing.
 */
package com.control.oil.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

public class DialogUtils {
	
	/**
	 * The returned dialog is already on screen, so the caller owns it and must dismiss it.
	 */
	public static ProgressDialog showProgressDialog(Context context,
			CharSequence title, CharSequence message, boolean cancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * The caller must call show() on the result.
	 */
	public static Dialog buildViewDialog(Context context, View view) {
		return new AlertDialog.Builder(context).setCustomTitle(null)
				.setView(view).create();
	}

	public static Dialog createContentDialog(Context context, View view) {
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Unlike the String overload, this one does not check whether the Activity is finishing.
	 */
	public static Dialog showMessageDialog(Context context, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageId);
		builder.setPositiveButton("确定", null);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static Dialog showMessageDialog(Context context, String message) {
		return showTitledDialog(context, null, message);
	}

	/**
	 * Only an Activity can be finishing, so any other Context, such as an Application, gives false
	 * and the dialog is attempted.
	 */
	static private boolean isActivityFinishing(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return activity.isFinishing();
		}
		return false;
	}

	/**
	 * Returns null when the Activity is finishing, so callers must check the result before using
	 * it. A null or empty title leaves the dialog without a title row.
	 */
	public static Dialog showTitledDialog(Context context, String title,
			String message) {
		if (isActivityFinishing(context)) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);

		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static Dialog showContentDialog(Context context, View view) {
		Dialog dialog = new AlertDialog.Builder(context).create();

		// show() runs first because AlertDialog installs its own layout on first show. Setting the
		// window content afterwards replaces that layout with the given view. Any exception is
		// swallowed, and the dialog is still returned.
		try {
			dialog.show();
			dialog.getWindow().setContentView(view);
		} catch (Exception e) {

		}
		return dialog;
	}

	public static void showToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showViewToast(Context context, View view) {
		// The toast is created with null text only to get an instance, and setView then replaces
		// its default view.
		Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showToastCentered(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Zero x and y offsets keep the toast exactly at the screen center.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToastCentered(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// Sets the dialog's private mShowing flag through reflection
	private static void setDialogShowing(DialogInterface dialog,
			boolean isShowing) {
		try {
			// The field is looked up on the direct superclass of the runtime type. If that class
			// does not declare mShowing, the exception is caught and only printed.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isShowing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
