/*
 * Shows a dialog about the draw-over-other-apps permission, using a layout chosen by resource name
 * when the dialog is created. Buttons found by id name either dismiss the dialog or open the
 * system overlay-permission screen for this package. A checkbox saves a
 * "permission_dialog_disabled" flag through PrefsCache. Any of these views that the layout lacks
 * is left without a listener.
 */
package com.quasatia.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.quasatia.sdk.utils.callback.Callback;

public class PermissionDialog extends Dialog {
	
	private Callback callback;
	private Context context;
	/**
	 * 0 means no layout was given, and onCreate then picks one by name.
	 */
	private int layoutId;

	public PermissionDialog(@NonNull Context context, int layoutId) {
		super(context);
		this.context = context;
		this.layoutId = layoutId;
	}
	
	/**
	 * The id is resolved by name at runtime; 0 means this package has no view id with that name,
	 * so nothing is wired.
	 */
	private void setClickListenerByName(Context ctx, String viewIdName, View.OnClickListener listener) {
		
		int viewId = ResourceIds.getViewId(ctx, viewIdName);
		if (viewId == 0) {
			return;
		}
		
		View view = findViewById(viewId);
		setClickListenerIfPresent(view, listener);
	}
	
	private void setClickListenerIfPresent(View view, View.OnClickListener listener) {
		
		// A layout without this view is allowed; the listener is just not attached.
		if (view == null) {
			return;
		}
		
		view.setOnClickListener(listener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A transparent window background lets only the layout's own drawing show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An app-supplied "permission_popup" layout takes precedence over
		// "default_permission_popup".
		if (layoutId == 0) {
			layoutId 	= ResourceIds.getLayoutId(context, "permission_popup");
			if (layoutId == 0) {
				layoutId 	= ResourceIds.getLayoutId(context, "default_permission_popup");
			}
		}
		
		setContentView(layoutId);
		
		setClickListenerByName(context, "close_button", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionDialog.this.dismiss();
			}
		});
		
		setClickListenerByName(context, "ok_button", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The dialog is dismissed first so it is not left on screen behind the settings
				// activity.
				PermissionDialog.this.dismiss();
				
				try {
					// The "package:" URI opens the overlay settings page for this app rather than
					// the general list.
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
					intent.setData(Uri.parse("package:" + context.getPackageName()));
					context.startActivity(intent);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// The checkbox is looked up directly; when it is not found, setClickListenerIfPresent gets
		// null and skips it.
		final CheckBox checkBox = (CheckBox) findViewById(ResourceIds.getViewId(context, "dont_show_again_cb"));
		setClickListenerIfPresent(checkBox, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored as the string "true" or "false", so readers must compare
				// strings.
				if (checkBox.isChecked()) {
					PrefsCache.getInstance().putValue(context, "permission_dialog_disabled", "true");
				} else {
					PrefsCache.getInstance().putValue(context, "permission_dialog_disabled", "false");
				}
			}
		});
		
	}
	
}
