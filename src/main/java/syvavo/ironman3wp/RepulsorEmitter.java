/*
 * A burst of up to 16 additive sprites that spread from a ring and fade through a fixed alpha
 * ramp. resetParticle gives each particle a 0.2 second life, a start velocity from the ring, an
 * end velocity that drops along y, and a random rotation that never changes. setupShader turns
 * depth writes off and onPostDraw turns them back on, so the two run as a pair.
 */
package syvavo.ironman3wp;

import valrarix._engine30.AttribBinder;
import valrarix._engine30.DomainRing;
import valrarix._engine30.GL20;
import valrarix._engine30.Mesh;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

public class RepulsorEmitter extends ParticleEmitter {

    protected static DomainRing spawnArea = new DomainRing(new Vector3(0.0f, 0.0f, 0.0f),
            new Vector3(0.0f, -1.0f, 0.0f), 12.0f, 16.0f);

    private static final Quaternion[] fadeColors = {
            new Quaternion(1.0f, 1.0f, 1.0f, 0.25f),
            new Quaternion(1.0f, 1.0f, 1.0f, 0.5f),
            new Quaternion(1.0f, 1.0f, 1.0f, 0.45f),
            new Quaternion(1.0f, 1.0f, 1.0f, 0.35f),
            new Quaternion(1.0f, 1.0f, 1.0f, 0.2f),
            new Quaternion(1.0f, 1.0f, 1.0f, 0.0f)
    };

    public RepulsorEmitter() {
        burstCount = 16;
        spreadX = 0.01f;
        spreadY = 0.01f;
        spreadZ = 0.01f;
        textureName = "p_repulsor";
        colorRamp = fadeColors;
    }

    @Override
    protected int getMaxParticles() {
        return 16;
    }

    @Override
    public void resetParticle(Particle p) {
        super.resetParticle(p);

        // Both bounds are 0.2, so the lifetime is in effect fixed.
        p.lifetime = RandomUtil.randomFloat(0.2f, 0.2f);
        spawnArea.transform(p.startVelocity);
        // A drop of 20 with a start y velocity of -3 gives an end y of -23, while x and z keep
        // their start values.
        float drop = RandomUtil.randomFloat(5.0f, 45.0f);
        p.endVelocity.set(p.startVelocity.x, p.startVelocity.y - drop, p.startVelocity.z);
        p.startScale.set(0.35f, 0.35f, 0.35f);
        p.endScale.set(0.7f, 0.7f, 0.7f);

        { p.endAngle = p.startAngle = RandomUtil.randomFloat(-180.0f, 180.0f); }
    }

    @Override
    public void setupShader(RenderContext context, AttribBinder binder, Mesh mesh) {
        GL20.gl.glEnable(GL20.GL_BLEND);
        GL20.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        GL20.gl.glDepthMask(false);
    }

    @Override
    public void onPostDraw(RenderContext context) {
        GL20.gl.glDepthMask(true);
    }
}
