/*
 * Holds one particle's motion, scale, color and spin, moves it forward in time and gives its state
 * to a shader for drawing. The owning ParticleEmitter calls reset, then prepare, then advance on a
 * slot it spawns. After that it calls advance once per frame until advance returns false, and
 * setUniforms draws the particle while alive is true. Start and end values are blended by the
 * fraction of lifetime that has passed, and color settings are read from the owner, not stored per
 * particle.
 */
package valrarix._engine30;

public class Particle {
    public float startAngle;
    public float endAngle;
    public float angleRate;
    public float lifetime;
    public Vector3 startVelocity;
    public Vector3 endVelocity;
    public Vector3 startScale;
    public Vector3 endScale;
    /**
     * resetParticle sets this to true, and advance sets it to false once age passes lifetime. Both
     * update and drawAt skip slots where it is false.
     */
    public boolean alive;
    
    /**
     * Working state for advance: velocity and scale are overwritten on each call, while position
     * and, when not interpolating, angle build up over time.
     */
    protected Vector3 velocity;
    protected Vector3 scale;
    protected Quaternion color;
    protected Vector3 position;
    protected float angle;
    protected float age;
    /**
     * advance reads interpolateColor, startColor, endColor and colorRamp from the owner on every
     * call, so color changes on the emitter reach live particles at once.
     */
    final ParticleEmitter owner;
    
    /**
     * Only prepare sets these two flags, and reset leaves them alone, so prepare must run once the
     * start and end values are final.
     */
    private boolean interpolateAngle;
    private boolean hasScale;
    
    public Particle(ParticleEmitter owner) {
        super();
        this.owner = owner;
        this.startVelocity = new Vector3();
        this.endVelocity = new Vector3();
        this.startScale = new Vector3();
        this.endScale = new Vector3();
        this.alive = false;
        this.velocity = new Vector3(0, 0, 0);
        this.scale = new Vector3(1, 1, 1);
        this.color = new Quaternion(1, 1, 1, 1);
        this.position = new Vector3(0, 0, 0);
        this.angle = 0;
        this.interpolateAngle = false;
        this.hasScale = false;
        this.age = 0;
    }
    
    /**
     * Returns the particle to defaults before reuse: lifetime 1, zero position, zero velocities,
     * unit scales and zero start and end angles. Color, angle, angleRate and alive keep their
     * values; resetParticle sets alive afterwards.
     */
    void reset() {
        position.set(0, 0, 0);
        age = 0;
        startVelocity.set(0, 0, 0);
        endVelocity.set(0, 0, 0);
        startScale.set(1, 1, 1);
        endScale.set(1, 1, 1);
        scale.set(1, 1, 1);
        startAngle = 0;
        endAngle = 0;
        lifetime = 1f;
    }
    
    /**
     * Passes position, color, scale and angle to the shader in fixed numeric slots, then draws one
     * instance of the mesh. Each live particle therefore makes its own draw between drawAt's
     * beginDraw and endDraw.
     */
    public void setUniforms(RenderContext renderer, AttribBinder shader, Mesh mesh) {
        shader.setUniform(32, position);
        shader.setColor(42, color);
        shader.setUniform(34, scale);
        shader.setUniform(35, angle);
        mesh.drawInstance();
    }
    
    /**
     * Adds time to age and returns whether the particle is still alive. The local alive hides the
     * field, and the local position below is the lifetime fraction, not coordinates. Example:
     * lifetime 2 and age 0.5 give fraction 0.25 and weight 0.75, so start velocity x 4 and end 0
     * blend to 3.
     */
    public boolean advance(float time) {
        boolean alive = false;
        
        age += time;
        // The test is strictly greater, so a particle whose age equals lifetime is still advanced
        // one last time at fraction 1.
        if (age > lifetime) {
            this.alive = false;
        }
        else {
            float position = age / lifetime;
            float invPosition = 1 - position;
            
            // Velocity is blended at the new age before the move below, so this step moves by the
            // velocity at the end of the step.
            blendVelocity(time, position, invPosition);
            // With interpolateColor off, color keeps its last value, which starts as 1,1,1,1.
            if (owner.interpolateColor) {
                if (owner.colorRamp == null) {
                    float r = owner.startColor.x * invPosition + owner.endColor.x * position;
                    float g = owner.startColor.y * invPosition + owner.endColor.y * position;
                    float b = owner.startColor.z * invPosition + owner.endColor.z * position;
                    float a = owner.startColor.w * invPosition + owner.endColor.w * position;
                    color.set(r, g, b, a);
                }
                else {
                    ParticleEmitter.sampleRamp(color, position, owner.colorRamp);
                }
            }
            // When hasScale is false the blend is skipped and scale stays at the 1,1,1 that reset
            // set.
            if (hasScale) {
                float sx = startScale.x * invPosition + endScale.x * position;
                float sy = startScale.y * invPosition + endScale.y * position;
                float sz = startScale.z * invPosition + endScale.z * position;
                scale.set(sx, sy, sz);
            }
            // A fixed angle (start equal to end) spins at angleRate per second; when they differ
            // the angle is blended and angleRate is ignored.
            if (interpolateAngle) {
                angle = (startAngle * invPosition) + (endAngle * position);
            }
            else {
                angle += angleRate * time;
            }
            
            // Uses this.position because the local position holds the lifetime fraction. The move
            // adds velocity times the time step.
            this.position.add(velocity.x * time, velocity.y * time, velocity.z * time);
            alive = true;
        }
        
        return alive;
    }
    
    public Vector3 getPosition() {
        return this.position;
    }
    
    /**
     * Caches which blends advance needs. Equal angles fix angle to startAngle now. Scale blending
     * turns on only if some component of startScale or endScale differs from 1, so start 1,1,1
     * with end 2,1,1 turns it on.
     */
    public void prepare() {
        if (startAngle != endAngle) {
            interpolateAngle = true;
        }
        else {
            interpolateAngle = false;
            angle = startAngle;
        }
        
        boolean identityScale = true;
        if (startScale.x != 1 || startScale.y != 1 || startScale.z != 1) {
            identityScale = false;
        }
        if (endScale.x != 1 || endScale.y != 1 || endScale.z != 1) {
            identityScale = false;
        }
        if (identityScale) {
            hasScale = false;
        }
        else {
            hasScale = true;
        }
    }
    
    /**
     * Overwrites velocity with the blend of startVelocity and endVelocity by lifetime fraction;
     * for example, fraction 0.5 gives their midpoint.
     */
    public void blendVelocity(float timeStep, float position, float invPosition) {
        float x = startVelocity.x * invPosition + endVelocity.x * position;
        float y = startVelocity.y * invPosition + endVelocity.y * position;
        float z = startVelocity.z * invPosition + endVelocity.z * position;
        velocity.set(x, y, z);
    }
}
