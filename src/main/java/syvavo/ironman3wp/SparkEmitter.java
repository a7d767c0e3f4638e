/*
 * Bursts seven spark sprites that go from white to transparent orange over 0.7 seconds with
 * additive blending. resetParticle picks a random streak length for each particle, which sets both
 * its final z scale and its end z velocity, so longer sparks move faster. onPreDraw enables
 * blending and onPostDraw disables it.
 */
package syvavo.ironman3wp;

import valrarix._engine30.GL20;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderContext;
import valrarix._engine30.SegmentTransformer;
import valrarix._engine30.Vector3;

public class SparkEmitter extends ParticleEmitter {

    private static SegmentTransformer velocityDirection = new SegmentTransformer(
            -1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);

    public SparkEmitter() {
        burstCount = 7;
        modelName = "plane_16x16";
        textureName = "spark";
        startColor.set(1.0f, 1.0f, 1.0f, 1.5f);
        endColor.set(1.0f, 0.5f, 0.0f, 0.0f);
        spreadX = 0.01f;
        spreadY = 0.01f;
        spreadZ = 0.2f;
        baseDirection = new Vector3(0.0f, 0.0f, 1.0f);
    }

    @Override
    public void resetParticle(Particle p) {
        super.resetParticle(p);

        p.lifetime = 0.7f;
        float distance = RandomUtil.randomFloat(2.0f / 10000.0f, 3.0f / 1000.0f);
        p.startScale.setUniform(7.0f/10000.0f);
        p.endScale.set(5.0f/10000.0f, 7.0f/10000.0f, distance);
        velocityDirection.transform(p.startVelocity);
        // A distance of 0.002 gives an end z velocity of -1.0 and a z scale of 0.002. The full
        // range of 0.0002 to 0.003 gives velocities from -0.1 to -1.5.
        p.endVelocity.set(0.0f, 0.0f, distance * -500.0f);
    }

    @Override
    public void onPreDraw(RenderContext context) {
        GL20.gl.glEnable(GL20.GL_BLEND);
        GL20.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
    }

    @Override
    public void onPostDraw(RenderContext context) {
        GL20.gl.glDisable(GL20.GL_BLEND);
    }

}
