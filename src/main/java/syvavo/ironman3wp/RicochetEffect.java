/*
 * A one-second impact flash driven by an animator. Once it is past 0.1 seconds it adds a spark
 * emitter as its model. Each update samples a fading curve by age into both intensity and an
 * all-channel tint.
 */
package syvavo.ironman3wp;

import valrarix._engine30.Animator;
import valrarix._engine30.Quaternion;
import valrarix._engine30.Thing;
import valrarix._engine30.Utility;

public class RicochetEffect extends Thing {

    private static final float[] fadeCurve = {
            1.25f, 0.75f, 0.25f, 0.125f, 0.0f, 0.0f, 0.0f, 0.0f
    };

    float intensity = 0.0f;
    Quaternion colorTint = new Quaternion();

    public RicochetEffect() {
        meshName = "ricochet";
        textureName = "ricochet";
        shaderName = "tint";
        scale.setUniform(0.05f);
        animator = new Animator(0, 19, 0.3f, false);
        renderer = new RicochetRenderer(this, this);
    }

    @Override
    public void update(float time) {
        super.update(time);
        if (age > 1.0f)
            destroy();
        // The null check keeps it to a single spark emitter.
        if (model == null && age > 0.1f) {
            model = new SparkEmitter();
        }
        intensity = Utility.sampleCurve(age / 1.0f, fadeCurve, true);
        colorTint.set(intensity, intensity, intensity, intensity);
    }
}
