/*
 * Handles a click on the tutorial's listen button by asking the hosting TutorialActivity to play
 * the clock sample, doing nothing while the fragment has no activity.
 */
package syvavo.ironman3wp;

import android.view.View;

class TutorialPageClickListener implements View.OnClickListener {

	final TutorialPageFragment fragment;

	TutorialPageClickListener(TutorialPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		TutorialActivity activity = (TutorialActivity)fragment.getActivity();
		if (null != activity) {
			activity.playClockSample();
		}
	}

}
