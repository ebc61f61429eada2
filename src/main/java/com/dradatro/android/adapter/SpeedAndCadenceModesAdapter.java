/*
 * Maps each connectivity mode to a list row showing its name, or a BLE icon and the cadence-sensor
 * label when the mode is BLE. getView inflates a row only when none is recycled, and the static
 * bindModeView fills it. getPosition finds a mode by identity.
 */
package com.dradatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.ConnectivitySettings.ConnectivityMode;

import java.util.List;

public class SpeedAndCadenceModesAdapter extends ArrayAdapter<ConnectivityMode> {

	LayoutInflater inflater;

	/**
	 * The layout argument is ignored; 0 goes to the superclass because getView inflates its own
	 * row layout.
	 */
	public SpeedAndCadenceModesAdapter(Context context, int ignore, List<ConnectivityMode> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflating with a null parent means the row's root layout parameters are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.list_item_heart_rate_mode, null);
		}

		bindModeView(getItem(position), convertView);

		return convertView;

	}

	@Override
	public int getPosition(ConnectivityMode item) {

		for (int i = 0; i < getCount(); i++) {
			if (getItem(i) == item) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Static and public so other views holding the same child ids can be filled without an
	 * adapter; a null mode throws a NullPointerException at the switch.
	 */
	public static void bindModeView(ConnectivityMode mode, View convertView) {
		TextView title = (TextView) convertView.findViewById(R.id.name);
		TextView modeName = (TextView) convertView.findViewById(R.id.name_sub);
		ImageView icon = (ImageView) convertView.findViewById(com.facebook.android.R.id.icon);

		// Every mode sets all views, so a recycled row shows no state from an earlier mode.
		switch(mode) {
			case BLE:
				title.setVisibility(View.GONE);
				modeName.setText(R.string.settings_cadence_sensor);
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_logo_ble);
				break;
			default:
				title.setVisibility(View.VISIBLE);
				modeName.setText(mode.toString());
				icon.setVisibility(View.GONE);
				break;
		}
	}

}
