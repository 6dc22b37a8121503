/*
 * Fragment that only inflates the activity_shopping_frament_pubu layout, with no data or listeners
 * of its own.
 */
package com.teltalio.union.Shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalio.union.yt.R;

public class ShoppingFramentPubu extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pubu = inflater.inflate(R.layout.activity_shopping_frament_pubu, container, false);
		return pubu;
	}
}
