/*
 * A brief flash effect that spins to a random angle about the y axis. Each update samples a pulse
 * curve by age to drive both its tint and its uniform scale, and the effect destroys itself after
 * half a second.
 */
package syvavo.ironman3wp;

import valrarix._engine30.Quaternion;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.Thing;
import valrarix._engine30.Utility;

public class BStrikeEffect extends Thing {

    private static final float[] strikeCurve = {
            0.0f, 0.0f, 1.0f, 0.75f, 0.25f, 0.0f
    };

    Quaternion colorTint = new Quaternion();

    public BStrikeEffect() {
        meshName = "bstrike";
        textureName = "bstrike";
        shaderName = "tint";
        colorTint = new Quaternion();
        float orient = RandomUtil.randomFloat(-180.0f, 180.0f);
        orientation.set(0.0f, 1.0f, 0.0f, orient);
        renderer = new BStrikeRenderer(this, this);
    }

    @Override
    public void update(float time) {
        super.update(time);
        if (age > 0.5f)
            destroy();
        // Dividing by 0.5 maps the half-second life onto the whole curve; the curve's peak of 1.0
        // gives a scale of 0.05.
        float intensity = Utility.sampleCurve(age / 0.5f, strikeCurve, true);
        colorTint.set(intensity, intensity, intensity, intensity);
        scale.setUniform(intensity * 0.05f);
    }
}
