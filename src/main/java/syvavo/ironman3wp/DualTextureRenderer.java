/*
 * Sets a tint and two textures for drawing the scene owner. Charging uses a fixed color; otherwise
 * the owner's intensity picks a red ramp at or below 0.25, or a white-to-gray ramp above it. Each
 * result is scaled by a sine wave over the owner's age.
 */
package syvavo.ironman3wp;

import valrarix._engine30.AttribBinder;
import valrarix._engine30.FrameTimer;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RenderContext;
import valrarix._engine30.ThingRenderer;

public class DualTextureRenderer extends ThingRenderer {

    final IronmanScene owner;
    protected Quaternion tint = new Quaternion(1.0f, 1.0f, 1.0f, 1.0f);

    private final String primaryTextureName;
    private final String secondaryTextureName;

    public DualTextureRenderer(IronmanScene owner, String primaryTextureName, String secondaryTextureName) {
        super(owner);
        this.owner = owner;
        this.primaryTextureName = primaryTextureName;
        this.secondaryTextureName = secondaryTextureName;
    }

    @Override
    public void draw(RenderContext c, AttribBinder binder) {
        // With neither flag set, tint keeps whatever value it last held before the brightness
        // multiply.
        if (owner.charging) {
            if (owner.markDefault) {
                tint.set(IronmanScene.LAVENDER);
            } else if (owner.ironPatriotActive) {
                tint.set(IronmanScene.SALMON);
            }
            float brightness = FrameTimer.sineWave(owner.age, 1.0f, 0.65f, 0.0f, 0.35f);
            tint.multiply(brightness);
        } else if (owner.intensity <= 0.25f) {
            // t runs from 1 at intensity 0 to 0 at intensity 0.25, so intensity 0.1 gives t 0.6.
            // delta grows as intensity falls, from 0.65 at 0.25 up to 1.025 at 0.
            float t = 1.0f - (owner.intensity / 0.25f);
            Quaternion.lerp(tint, IronmanScene.RED, IronmanScene.DIM_RED, t);
            float mul = 0.25f - owner.intensity;
            float delta = 0.65f + 1.5f * mul;
            float brightness = FrameTimer.sineWave(owner.age, 1.0f, delta, 0.0f, 4.0f);
            tint.multiply(brightness);
        } else {
            float t = (owner.intensity - 0.25f) / 0.75f;
            Quaternion.lerp(tint, IronmanScene.WHITE, IronmanScene.GRAY, t);
            float brightness = FrameTimer.sineWave(owner.age, 1.0f, 0.65f, 0.0f, 0.35f);
            tint.multiply(brightness);
        }
        // Each setTextureUnit is paired with the bind that follows it, using 0 then 1. Keep the
        // pairs together and in order.
        binder.setTextureUnit(15, 0);
        c.textures.bind(primaryTextureName);
        binder.setTextureUnit(20, 1);
        c.textures.bind(secondaryTextureName);
        binder.setColor(42, tint);
        binder.setColor(43, owner.glowColorB);
    }
}
