package syvavo.ironman3wp;

import valrarix._engine30.AttribBinder;
import valrarix._engine30.FrameTimer;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RenderContext;
import valrarix._engine30.ThingRenderer;

public class ReactorRenderer extends ThingRenderer {

	final IronmanScene owner;
	
	protected Quaternion tint = new Quaternion(1.0f, 1.0f, 1.0f, 1.0f);
	
	protected ReactorRenderer(IronmanScene owner) {
		super(owner);
		this.owner = owner;
	}
	
	@Override
	public void draw(RenderContext c, AttribBinder binder) {
		// charging forces a white pulse. Otherwise intensity up to 0.25 runs red toward
		// dim red, and higher values run white toward gray.
		if (owner.charging) {
			tint.set(IronmanScene.FULL_WHITE);
			float brightness = FrameTimer.sineWave(owner.age, 1.0f, 0.15f, 0.0f, 0.66f);
			tint.multiply(brightness);
		} else if (owner.intensity <= 0.25f) {
			// Maps intensity 0.25..0 onto t 0..1, so lower intensity is closer to DIM_RED.
			float t = 1.0f - (owner.intensity / 0.25f);
			Quaternion.lerp(tint, IronmanScene.RED, IronmanScene.DIM_RED, t);
			float mul = 0.25f - owner.intensity;
			// Flicker amount grows as intensity drops: 0.15 at 0.25, 0.525 at 0.
			float delta = 0.15f + 1.5f * mul;
			float brightness = FrameTimer.sineWave(owner.age, 1.0f, delta, 0.0f, 4.0f);
			tint.multiply(brightness);
		} else {
			// Maps 0.25..1 onto 0..1. For example, intensity 0.625 gives t = 0.5.
			float t = (owner.intensity - 0.25f) / 0.75f;
			Quaternion.lerp(tint, IronmanScene.WHITE, IronmanScene.GRAY, t);
			float brightness = FrameTimer.sineWave(owner.age, 1.0f, 0.15f, 0.0f, 0.66f);
			tint.multiply(brightness);
		}
		// Each setTextureUnit is paired with the bind that follows it, using 0 then 1. Keep the
		// pairs together and in order.
		binder.setTextureUnit(15, 0);
		c.textures.bind("reactor_diffuse");
		binder.setTextureUnit(20, 1);
		c.textures.bind("reactor_glow");
		binder.setColor(42, tint);
		binder.setColor(43, owner.glowColorB);
	}
}
