/*
 * A tappable notification icon that moves from its given anchor to (-0.5, 0) over half a second,
 * growing to scale 2.5 and fading in. It then pulses for 1.5 seconds, stays solid, and destroys
 * itself after five seconds. A tap logs the click and opens mail.
 */
package syvavo.ironman3wp;

import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.MailLauncher;
import valrarix._engine30.AssetLoader;
import valrarix._engine30.FrameTimer;

public class MailIcon extends BaseIcon {
	
	protected final float startAnchorX;
	protected final float startAnchorY;

	public MailIcon(Tracker tracker, float anchorX, float anchorY, String variant) {
		super(tracker);
		
		// Any variant other than "markxlii" gets the alternate texture.
		if (variant.contentEquals("markxlii")) {
			textureName = "mail_icon";
		} else {
			textureName = "mail_icon_ip";
		}
		
		startAnchorX = anchorX;
		startAnchorY = anchorY;
		wideWidth = startAnchorX;
		narrowWidth = startAnchorX;
		wideHeight = startAnchorY;
		narrowHeight = startAnchorY;
		hitHalfSize = 0.25f;
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		if (age > 5.0f)
			destroy();
		
		if (age < 0.5f) {
			// At age 0.25, t is 0.5: the anchor is halfway to (-0.5, 0), the scale is 1.25 and the
			// alpha is 0.5. Both layouts share one anchor, so flipping changes only the
			// projection.
			float t = (age) / 0.5f;
			wideWidth = startAnchorX * (1.0f - t) + -0.5f * t;
			narrowWidth = startAnchorX * (1.0f - t) + -0.5f * t;
			wideHeight = startAnchorY * (1.0f - t) + 0.0f * t;
			narrowHeight = startAnchorY * (1.0f - t) + 0.0f * t;
			scale.set(t * 2.5f, t * 2.5f, t * 2.5f);
			setAlpha(t);
		} else {
			wideWidth = -0.5f;
			narrowWidth = -0.5f;
			wideHeight = 0.0f;
			narrowHeight = 0.0f;
			scale.set(2.5f, 2.5f, 2.5f);
			if ((age - 0.5f) < 1.5f) {
				float pulse = FrameTimer.sineWave(age - 0.5f, 0.5f, 0.5f, 0.125f, 4.0f);
				setAlpha(pulse);
			} else
				setAlpha(1.0f);
		}
	}

	@Override
	protected void onHit(float x, float y, float pressure, int id) {
		tracker.sendEvent("LWP_INTERACTION", "Click Notification", "Click Notification GMail", 0L);
		MailLauncher.open(AssetLoader.getContext());
	}
}
