/*
 * An icon with no shadow, placed at the mirror of the base corner through its negative widths.
 * Every update resets its alpha from a sine wave over its age, so it pulses continuously.
 */
package syvavo.ironman3wp;

import com.google.analytics.tracking.android.Tracker;

import valrarix._engine30.FrameTimer;

public class JarvisIcon extends BaseIcon {
	
	public JarvisIcon(Tracker tracker) {
		super(tracker);
		
		textureName = "jarvis_icon";
		wideWidth = -1.33f;
		narrowWidth = -0.75f;
		wideHeight = 0.58f;
		narrowHeight = 1.1f;
		hasShadow = false;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		float pulse = FrameTimer.sineWave(age, 0.5f, 0.5f, 0.125f, 1.5f);
		setAlpha(pulse);
	}
}
