/*
 * Owns a fixed pool of particles, spawns them over time or in one burst, ages them each frame and
 * draws the live ones with one mesh, shader and texture looked up by name. update works out how
 * many to spawn and fills dead slots through resetParticle, prepare and advance, keeping liveCount
 * and the animation frame current. drawAt then sets the transform, binds the resources and lets
 * each live particle draw itself. Particles read this emitter's color fields while advancing, so
 * the two share that state. Subclasses can change the pool size, the particle type and the pre-
 * and post-draw steps.
 */
package valrarix._engine30;

public class ParticleEmitter {
    /**
     * Cleared after a burst fires; while it is false, update only ages existing particles.
     */
    public boolean spawning;
    boolean interpolateColor;
    /**
     * Spawn interval for continuous spawning and the unit for staggering new particles. Each
     * particle's own lifetime is reset to 1 by Particle.reset.
     */
    protected float lifetime;
    protected int burstCount;
    protected float spreadX;
    protected float spreadY;
    protected float spreadZ;
    protected Vector3 baseDirection;
    /**
     * Half-width of the random offset added to each spawn interval.
     */
    protected float jitterSpread;
    protected String modelName;
    protected String shaderName;
    protected String textureName;
    protected Transformer pathModifier;
    /**
     * Sized once from getMaxParticles; update reuses the slots and never reallocates them.
     */
    protected final Particle[] particles;
    /**
     * When above 0, frameIndex cycles from 0 through cycleLength inclusive at cycleRate frames per
     * second.
     */
    protected int cycleLength;
    protected float cycleRate;
    protected int cycleOffset;
    protected int frameIndex;
    protected float elapsedTime;
    protected final Quaternion startColor;
    protected final Quaternion endColor;
    /**
     * When not null, particles sample this ramp instead of blending startColor into endColor.
     */
    protected Quaternion[] colorRamp;
    protected boolean rotateUpright;
    private int liveCount;
    private Vector3 rotationAxis;
    private float cycleTime;
    /**
     * spawnAccumulator collects frame time, and nextSpawnTime holds the jitter for the next
     * interval.
     */
    private float spawnAccumulator;
    private float nextSpawnTime;
    
    /**
     * Maps ramp in 0..1 onto two neighbouring keys and a weight for Quaternion.lerp. With 3 keys,
     * ramp 0.75 gives position 1.5, keys 1 and 2, and weight 0.5. Ramp 1 gives position 2, both
     * indices clamped to 2, and weight 0. A single key gives indices 0 and 0. An empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void sampleRamp(Quaternion result, float ramp, Quaternion[] colorKeys) {
        int lastKey = colorKeys.length - 1;
        float position = ramp * lastKey;
        int start = (int)position;
        int end = ((int)position) + 1;
        if (start >= lastKey) {
            start = lastKey;
        }
        end = end < lastKey ? end : lastKey;
        float fract = position - start;
        
        Quaternion.lerp(result, colorKeys[start], colorKeys[end], fract);
    }
    
    public ParticleEmitter() {
        super();
        this.startColor = new Quaternion(1, 1, 1, 1);
        this.endColor = new Quaternion(1, 1, 1, 1);
        this.colorRamp = null;
        this.modelName = "plane_16x16";
        this.shaderName = "p_basic";
        this.textureName = "white_dot";
        this.baseDirection = null;
        this.lifetime = 1f;
        this.jitterSpread = 0.2f;
        this.burstCount = 0;
        this.spreadX = 0f;
        this.spreadY = 0f;
        this.spreadZ = 0f;
        this.pathModifier = null;
        this.cycleLength = 0;
        this.cycleRate = 20f;
        this.cycleOffset = 0;
        this.elapsedTime = 0f;
        this.rotateUpright = false;
        this.spawning = true;
        spawnAccumulator = 0f;
        nextSpawnTime = 0f;
        interpolateColor = true;
        frameIndex = 0;
        cycleTime = 0f;
        
        // getMaxParticles and createParticle can be overridden and run here, before a subclass's
        // field initializers and constructor body.
        particles = new Particle[getMaxParticles()];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = createParticle();
        }
    }
    
    protected int getMaxParticles() {
        return 32;
    }
    
    public void update(float lastFrameTime) {
        int spawn = 0;
        
        if (spawning) {
            // A burst spawns burstCount particles at once and only once, since spawning is then
            // cleared.
            if (burstCount > 0) {
                spawn = burstCount;
                spawning = false;
            }
            else {
                // While the pool is full, frame time is not added, so spawning resumes at the
                // normal rate without catching up.
                if (liveCount < getMaxParticles()) {
                    spawnAccumulator += lastFrameTime;
                    // Each pass uses up one lifetime plus the current jitter. With lifetime 1 and
                    // every jitter drawn as 0, a 2.5 s frame spawns 2 and leaves 0.5 in the
                    // accumulator.
                    while (spawnAccumulator + nextSpawnTime > lifetime) {
                        spawnAccumulator -= lifetime + nextSpawnTime;
                        nextSpawnTime = RandomUtil.randomFloat(-jitterSpread, jitterSpread);
                        spawn += 1;
                    }
                }
            }
        }
        
        // Live particles are aged and dead slots are filled while spawn is above 0. Any spawn
        // count still left when the slots run out is dropped.
        for (int i = 0; i < particles.length; i++) {
            Particle particle = particles[i];
            if (particle.alive) {
                if (!particle.advance(lastFrameTime)) {
                    liveCount -= 1;
                }
            }
            else if (spawn > 0) {
                // With several continuous spawns in one frame, earlier slots are pushed ahead by
                // whole emitter lifetimes. Three spawns give 2 lifetimes, then 1, then 0.001; a
                // burst always uses 0.001.
                float advance = 0.001f;
                if (spawn > 1 && burstCount == 0) {
                    advance = (spawn - 1) * lifetime;
                }
                // The order matters: reset and placement come first, prepare then reads the final
                // angles and scales, and advance relies on the flags prepare set.
                resetParticle(particle);
                particle.prepare();
                particle.advance(advance);
                liveCount += 1;
                spawn -= 1;
            }
        }
        
        // Example: cycleRate 20, 0.26 s elapsed, offset 0 and cycleLength 3 give 5 mod 4, which is
        // frame 1.
        if (cycleLength > 0) {
            cycleTime += lastFrameTime;
            frameIndex = (int)(cycleTime * cycleRate);
            frameIndex += cycleOffset;
            frameIndex %= cycleLength + 1;
        }
        
        // A running total of all frame times, returned by getElapsedTime.
        elapsedTime += lastFrameTime;
    }
    
    /**
     * Resets the particle and then places it. With no pathModifier, each axis whose spread is
     * above 0.01 gets a uniform offset within plus or minus that spread, and the others stay 0.
     * Otherwise the zeroed position is passed to pathModifier.transform. Marking the particle
     * alive comes last.
     */
    public void resetParticle(Particle particle) {
        particle.reset();
        Vector3 position = particle.getPosition();
        
        if (pathModifier == null) {
            float x = spreadX > 0.01f ?
                RandomUtil.randomFloat(-spreadX, spreadX) : 0;
            float y = spreadY > 0.01f ?
                RandomUtil.randomFloat(-spreadY, spreadY) : 0;
            float z = spreadZ > 0.01f ?
                RandomUtil.randomFloat(-spreadZ, spreadZ) : 0;
            position.set(x, y, z);
        }
        else {
            pathModifier.transform(position);
        }
        particle.alive = true;
    }
    
    protected void onPreDraw(RenderContext renderer) {
        //Allow subclasses to do stuff here!
    }
    
    public void draw(RenderContext renderer, float x, float y, float z) {
        drawAt(renderer, x, y, z, null);
    }
    
    /**
     * The transform is built as orientation or identity, then the optional upright roll, then
     * translation, and updateMatrices must follow before particles draw. frameIndex goes to
     * beginDraw, and each live particle issues its own draw before endDraw.
     */
    public void drawAt(RenderContext renderer, float x, float y, float z, Vector3 direction) {
        Mesh drawable = renderer.meshes.getCachedMesh(modelName);
        
        AttribBinder shader = renderer.shaders.get(shaderName);
        renderer.useShader(shader);
        renderer.textures.bind(textureName);
        
        // draw and drawOriented both pass a null direction, so they always take the identity
        // branch.
        if (direction != null && baseDirection != null) {
            applyOrientation(renderer, direction);
        }
        else {
            renderer.loadIdentity();
        }
        if (rotateUpright) {
            // Rolls about z by the camera's 2D angle minus 90, so a camera angle of 90 gives no
            // roll.
            float currentAngle = renderer.getCamera().getOrientation().angle2D();
            float adjustment = currentAngle - 90;
            renderer.rotate(adjustment, 0, 0, 1);
        }
        
        renderer.translate(x, y, z);
        renderer.updateMatrices();
        
        // setupShader is what calls onPreDraw, so an override that skips super also skips
        // onPreDraw.
        setupShader(renderer, shader, drawable);
        drawable.beginDraw(shader, frameIndex, -1, 0);
        
        for (int i = 0; i < particles.length; i ++) {
            Particle particle = particles[i];
            if (particle.alive) {
                particle.setUniforms(renderer, shader, drawable);
            }
        }
        
        drawable.endDraw();
        onPostDraw(renderer);
    }
    
    protected void setupShader(RenderContext renderer, AttribBinder shader, Mesh mesh) {
        //Give subclasses a hook here!
        onPreDraw(renderer);
    }

    public void drawOriented(RenderContext renderer, Vector3 position) {
        drawAt(renderer, position.x, position.y, position.z, null);
    }
    
    public float getElapsedTime() {
        return elapsedTime;
    }
    
    protected void onPostDraw(RenderContext renderer) {
        //Give subclasses a hook here!
    }
    
    /**
     * Turns baseDirection onto particleDirection. The axis is their normalized cross product, and
     * the angle is acos of their dot product, converted from radians to degrees by 180/π. Both
     * vectors must be unit length for a true angle, and a dot product outside -1..1 gives NaN.
     * rotationAxis is created once and reused.
     */
    protected void applyOrientation(RenderContext renderer, Vector3 particleDirection) {
        if (rotationAxis == null) {
            rotationAxis = new Vector3();
        }
        Vector3.cross(rotationAxis, baseDirection, particleDirection);
        rotationAxis.normalize();
        float angle = (float)Math.acos(particleDirection.dot(baseDirection));
        angle *= 57.295776f;
        renderer.setRotation(angle, rotationAxis.x, rotationAxis.y, rotationAxis.z);
    }
    
    public int getLiveCount() {
        return liveCount;
    }
    
    /**
     * Unloads the mesh and texture by name but not the shader, and skips any resource whose name
     * is null.
     */
    public void release(RenderContext renderer) {
        if (modelName != null) {
            renderer.meshes.unloadMesh(modelName);
        }
        if (textureName != null) {
            renderer.textures.unloadTexture(textureName);
        }
    }
    
    protected Particle createParticle() {
        return new Particle(this);
    }
}
