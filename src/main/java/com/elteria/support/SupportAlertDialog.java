/*
 * Builds an alert dialog with a title, a message, a custom view and up to three buttons,
 * configured through chained setters before show. On Lollipop and later it passes these values to
 * the platform AlertDialog.Builder. On older releases, or after setForceSupport(true), it inflates
 * a light or dark layout, wires the buttons itself and routes their clicks through onClick. The
 * fragment is retained across configuration changes, so the stored fields, including the custom
 * view and listeners, outlive the activity and are applied again each time onCreateDialog runs.
 * Setters that take a resource id resolve it through the stored context, so setContext must come
 * first.
 */
package com.elteria.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SupportAlertDialog extends DialogFragment implements View.OnClickListener {
	public static final String TAG = "SUPPORT_ALERT_DIALOG";
	/**
	 * Only these two values are accepted. initVariables turns any other theme passed to the
	 * constructor or setTheme, for example 5, into THEME_LIGHT.
	 */
	public static final int THEME_LIGHT = 2;
	public static final int THEME_DARK = 1;
	/**
	 * Resolves resource ids in the setters and backs the builders. It stays null until setContext
	 * is called or onCreateDialog fills it.
	 */
	private Context context = null;
	private int theme = 0;
	private int accentColor = 0;
	/**
	 * A separate flag is needed because any int, including 0, is a valid color; without the flag
	 * no accent is applied.
	 */
	private boolean hasAccentColor = false;
	private boolean forceSupport = false;
	private CharSequence title = null;
	private CharSequence message = null;
	private View customView = null;
	private boolean hasPositiveButton = false;
	private DialogInterface.OnClickListener positiveListener = null;
	private CharSequence positiveTitle = null;
	private boolean hasNeutralButton = false;
	private DialogInterface.OnClickListener neutralListener = null;
	private CharSequence neutralTitle = null;
	private boolean hasNegativeButton = false;
	private DialogInterface.OnClickListener negativeListener = null;
	private CharSequence negativeTitle = null;

	/**
	 * The theme value is checked only when the dialog is built, not here.
	 */
	public SupportAlertDialog(int theme) {
		this.theme = theme;
	}

	public SupportAlertDialog() {
		this(THEME_LIGHT);
	}

	// Uses the platform dialog on Lollipop and later unless the custom layout is forced
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retaining keeps every configured field alive through rotation, since the setters' values
		// live only in this instance and are not saved to a Bundle.
		setRetainInstance(true);
		initVariables();
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || this.forceSupport) ? getSupportDialog() : getLollipopDialog();
	}

	/**
	 * Runs at the start of every onCreateDialog. A null context is filled from the activity, while
	 * a non-Activity context passed to setContext is kept as it is.
	 */
	protected void initVariables() {
		// A retained dialog is rebuilt on the new activity, not the destroyed one, after a
		// configuration change.
		if (this.context == null || (this.context instanceof Activity && this.context != getActivity()))
			this.context = getActivity();
		if (this.theme != THEME_LIGHT && this.theme != THEME_DARK)
			this.theme = THEME_LIGHT;
	}

	protected Dialog getLollipopDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// Reads the fragment's own cancelable flag, which setCancelableState sets.
		builder.setCancelable(isCancelable());
		if (this.title != null)
			builder.setTitle(this.title);
		if (this.message != null)
			builder.setMessage(this.message);
		if (this.customView != null) {
			// A View can have only one parent. After rotation the retained custom view is still
			// attached to the old dialog's layout, and adding it again without detaching would
			// throw IllegalStateException.
			ViewGroup parent = (ViewGroup) this.customView.getParent();
			if (parent != null)
				parent.removeView(this.customView);
			builder.setView(this.customView);
		}
		// Only buttons whose setter was called are added. A listener may be null, in which case
		// the platform button just dismisses the dialog.
		if (this.hasPositiveButton)
			builder.setPositiveButton(this.positiveTitle, this.positiveListener);
		if (this.hasNeutralButton)
			builder.setNeutralButton(this.neutralTitle, this.neutralListener);
		if (this.hasNegativeButton)
			builder.setNegativeButton(this.negativeTitle, this.negativeListener);
		return builder.create();
	}

	protected Dialog getSupportDialog() {
		View dialogView;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setCancelable(isCancelable());
		// The theme picks which of the two layouts is inflated, and both must provide the ids
		// looked up below.
		switch (this.theme) {
			case THEME_LIGHT:
				dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_support_alert_dialog_light, null);
				break;
			case THEME_DARK:
				dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_support_alert_dialog_dark, null);
				break;
			default:
				// On the onCreateDialog path, initVariables has already narrowed theme to the two
				// handled values, so this branch is not reached from there.
				return null;
		}
		builder.setView(dialogView);
		TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
		TextView message = (TextView) dialogView.findViewById(R.id.dialog_message);
		FrameLayout customViewFrame = (FrameLayout) dialogView.findViewById(R.id.dialog_custom_view);
		LinearLayout actions = (LinearLayout) dialogView.findViewById(R.id.dialog_actions);
		FrameLayout positiveButton = (FrameLayout) dialogView.findViewById(R.id.dialog_positive_btn);
		TextView positiveButtonText = (TextView) dialogView.findViewById(R.id.dialog_positive);
		FrameLayout neutralButton = (FrameLayout) dialogView.findViewById(R.id.dialog_neutral_btn);
		TextView neutralButtonText = (TextView) dialogView.findViewById(R.id.dialog_neutral);
		FrameLayout negativeButton = (FrameLayout) dialogView.findViewById(R.id.dialog_negative_btn);
		TextView negativeButtonText = (TextView) dialogView.findViewById(R.id.dialog_negative);
		// A missing title or message is set to GONE so it takes no space.
		if (this.title != null) {
			title.setText(this.title);
		} else {
			title.setVisibility(View.GONE);
		}
		if (this.message != null) {
			message.setText(this.message);
		} else {
			message.setVisibility(View.GONE);
		}
		if (this.customView != null) {
			ViewGroup parent = (ViewGroup) this.customView.getParent();
			if (parent != null)
				parent.removeView(this.customView);
			// The view is detached first for the same single-parent reason as in
			// getLollipopDialog.
			customViewFrame.addView(this.customView);
		}
		// The accent color is applied only in this layout path, and getLollipopDialog ignores it.
		// It colors all three button labels, whether or not they are shown.
		if (this.hasAccentColor) {
			positiveButtonText.setTextColor(this.accentColor);
			neutralButtonText.setTextColor(this.accentColor);
			negativeButtonText.setTextColor(this.accentColor);
		}
		// Each button that was set is made visible and routed to onClick, which identifies it by
		// view id.
		if (this.hasPositiveButton) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setOnClickListener(this);
			positiveButtonText.setText(this.positiveTitle);
		}
		if (this.hasNeutralButton) {
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setOnClickListener(this);
			neutralButtonText.setText(this.neutralTitle);
		}
		if (this.hasNegativeButton) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(this);
			negativeButtonText.setText(this.negativeTitle);
		}
		// The action row is made visible only when at least one button was set.
		if (hasButtons())
			actions.setVisibility(View.VISIBLE);
		return builder.create();
	}

	protected boolean hasButtons() {
		return this.hasPositiveButton || this.hasNeutralButton || this.hasNegativeButton;
	}

	/**
	 * Click handler for the custom layout's buttons; passes the dialog as null with which set to
	 * DialogInterface's BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE, and always dismisses
	 * afterwards.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_positive_btn) {
			if (this.positiveListener != null)
				this.positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
			dismiss();
		} else if (id == R.id.dialog_neutral_btn) {
			if (this.neutralListener != null)
				this.neutralListener.onClick(null, DialogInterface.BUTTON_NEUTRAL);
			dismiss();
		} else if (id == R.id.dialog_negative_btn) {
			if (this.negativeListener != null)
				this.negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
			dismiss();
		}
	}

	public void onDestroyView() {
		// Clearing the dismiss message stops the dialog, when super.onDestroyView tears it down,
		// from sending its dismiss callback to this retained fragment. onCreateDialog then
		// rebuilds the dialog for the new activity.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	public void show(FragmentManager manager) {
		// Uses the fixed TAG, so every dialog shown this way shares that fragment tag.
		show(manager, TAG);
	}

	public SupportAlertDialog setContext(Context context) {
		this.context = context;
		return this;
	}

	public SupportAlertDialog setTheme(int theme) {
		this.theme = theme;
		return this;
	}

	public SupportAlertDialog setCancelableState(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public SupportAlertDialog setForceSupport(boolean forceSupport) {
		this.forceSupport = forceSupport;
		return this;
	}

	public SupportAlertDialog setTitle(int resId) {
		// The string is resolved immediately through this.context, which must already be set by
		// setContext; with a null context this throws NullPointerException.
		return setTitle(this.context.getResources().getString(resId));
	}

	public SupportAlertDialog setTitle(@Nullable CharSequence title) {
		this.title = title;
		return this;
	}

	public SupportAlertDialog setMessage(int resId) {
		return setMessage(this.context.getResources().getString(resId));
	}

	public SupportAlertDialog setMessage(@Nullable CharSequence message) {
		this.message = message;
		return this;
	}

	public SupportAlertDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(this.context.getResources().getString(resId), listener);
	}

	/**
	 * Calling this again replaces the title and listener. A null listener still shows the button,
	 * which then only dismisses the dialog.
	 */
	public SupportAlertDialog setPositiveButton(CharSequence title, DialogInterface.OnClickListener listener) {
		this.hasPositiveButton = true;
		this.positiveListener = listener;
		this.positiveTitle = title;
		return this;
	}

	public SupportAlertDialog setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
		return setNeutralButton(this.context.getResources().getString(resId), listener);
	}

	public SupportAlertDialog setNeutralButton(CharSequence title, DialogInterface.OnClickListener listener) {
		this.hasNeutralButton = true;
		this.neutralListener = listener;
		this.neutralTitle = title;
		return this;
	}

	public SupportAlertDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(this.context.getResources().getString(resId), listener);
	}

	public SupportAlertDialog setNegativeButton(CharSequence title, DialogInterface.OnClickListener listener) {
		this.hasNegativeButton = true;
		this.negativeListener = listener;
		this.negativeTitle = title;
		return this;
	}

	public SupportAlertDialog setCustomView(View view) {
		this.customView = view;
		return this;
	}

	/**
	 * Clears only the stored reference. A view already placed in a shown dialog stays there until
	 * the dialog is rebuilt.
	 */
	public SupportAlertDialog disableCustomView() {
		this.customView = null;
		return this;
	}

	public SupportAlertDialog setAccentColor(int color) {
		this.accentColor = color;
		this.hasAccentColor = true;
		return this;
	}

	public SupportAlertDialog setAccentColorFromResource(int colorId) {
		// The color is resolved at call time, so setContext must come first. The value is fixed
		// then and is not read again on later theme or configuration changes.
		this.accentColor = this.context.getResources().getColor(colorId);
		this.hasAccentColor = true;
		return this;
	}
}
