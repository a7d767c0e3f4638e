/*
 * A tappable store icon that starts hidden at alpha 0. Once its alpha is raised, it stays for
 * three seconds and then fades at 0.66 per second. The timer resets to 3 whenever alpha is not
 * above zero. A tap logs the click and opens the settings activity in a new task.
 */
package syvavo.ironman3wp;

import android.content.Intent;

import com.google.analytics.tracking.android.Tracker;

import valrarix._engine30.AssetLoader;

public class StoreIcon extends BaseIcon {
	
	float promptTimer;

	public StoreIcon(Tracker tracker) {
		super(tracker);

		promptTimer = 3.0f;
		
		textureName = "promo_icon";
		wideWidth = 1.33f;
		narrowWidth = 0.75f;
		wideHeight = 0.58f;
		narrowHeight = 1.1f;
		
		scale.set(1.2f, 1.2f, 1.2f);
		
		alpha = 0.0f;
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		if (alpha > 0.0f) {
			promptTimer -= delta;
			if (promptTimer < 0.0f) {
				alpha -= 0.66f * delta;
			}
		}
		else
			promptTimer = 3.0f;
	}

	@Override
	protected void onHit(float x, float y, float pressure, int id) {
		tracker.sendEvent("LWP_INTERACTION", "Click Store Icon", "store", 0L);
		Intent intent;
		intent = new Intent(AssetLoader.getContext(), WallpaperSettings.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AssetLoader.getContext().startActivity(intent);
	}
}
