package syvavo.ironman3wp;

import android.os.Bundle;

import valrarix._engine30.HowtoActivity;

/**
 * The app's launcher screen: the engine's how-to screen for this free app.
 */
public class HowtoLauncher extends HowtoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		appNameId = R.string.app_name;
		isFreeVersion = true;
		super.onCreate(savedInstanceState);
	}
}
