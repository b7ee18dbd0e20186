package com.norvivan.downloadvideoclips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The slide menu: the site spinner cboServer that MainActivity reads, and the control that
 * clears the search history.
 */
public class SlideMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_menu, container, false);

		view.findViewById(R.id.btnClearHistory).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).clearHistory();
			}
		});

		return view;
	}
}
