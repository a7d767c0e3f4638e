/*
 * Runs a live-wallpaper scene. Preference, battery, notification-count, touch, screen and offset
 * callbacks update fields and the IronmanScene renderer, and onDrawFrame reads that state each
 * frame to place the camera and draw the background, effects and entities. onSurfaceCreated builds
 * the shaders and a renderer and sets dirty, so advanceIntro shows one loading frame and then
 * reloads every texture and mesh. An armor change also sets dirty and armorChangePending;
 * drawLoading turns the pending flag into powerUpPending, which onDrawFrame uses to announce the
 * new mode. Many entry points are synchronized, so they run one at a time with onDrawFrame.
 */
package syvavo.ironman3wp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.BatteryListener;
import valrarix._syvavo.NotificationCountListener;
import valrarix._engine30.AssetLoader;
import valrarix._engine30.AttribBinder;
import valrarix._engine30.BaseScene;
import valrarix._engine30.FrameTimer;
import valrarix._engine30.GL20;
import valrarix._engine30.Matrix;
import valrarix._engine30.Mesh;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.TagAnimation;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Camera;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;
import valrarix._engine30.Quaternion;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public final class IronManWallpaper extends BaseScene
	implements SharedPreferences.OnSharedPreferenceChangeListener,
		PlaybackListener, BatteryListener, NotificationCountListener {

    /**
     * Tint pairs for day, dusk and night. updateBackgroundColors copies one pair into skyTint and
     * lightTint, and drawTower passes those to the "normals" shader.
     */
    public static final Quaternion DAY_SKY_COLOR = new Quaternion(0.25f, 0.25f, 0.5f, 1f);
    public static final Quaternion DAY_LIGHT_COLOR = new Quaternion(1f, 0.95f, 0.9f, 1f);
    public static final Quaternion DUSK_SKY_COLOR = new Quaternion(0.3f, 0.25f, 0.4f, 1f);
    public static final Quaternion DUSK_LIGHT_COLOR = new Quaternion(1f, 0.9f, 0.9f, 1f);
    public static final Quaternion NIGHT_SKY_COLOR = new Quaternion(0.2f, 0.2f, 0.45f, 1f);
    public static final Quaternion NIGHT_LIGHT_COLOR = new Quaternion(0.85f, 0.92f, 1f, 1f);
    /**
     * Static and mutable, so every instance shares them; updateBackgroundColors overwrites them in
     * place rather than replacing them.
     */
    public static final Quaternion lightTint = new Quaternion();
    public static final Quaternion skyTint = new Quaternion();

    /**
     * Starting value of armorName; applyArmorPreference looks the default up again from R.string
     * on each call.
     */
    static final String DEFAULT_ARMOR = AssetLoader.getString("pref_armor_default");
    /**
     * The constructor loads sounds named "bullet1" up to "bullet" plus the array length, so these
     * entries must keep that pattern.
     */
    protected static final String[] BULLET_NAMES = {"bullet1", "bullet2", "bullet3", "bullet4", "bullet5", "bullet6"};

    /**
     * onDrawFrame updates this timer every frame; handleClick compares its currentTime with
     * lastClickMillis.
     */
    protected final FrameTimer timer = new FrameTimer();
    /**
     * planeTransform is the scene camera that updateRotation rebuilds each frame. overlayTransform
     * draws full-screen quads, and each of those passes switches back to planeTransform
     * afterwards.
     */
    protected Camera planeTransform = new Camera(1);
    protected Camera overlayTransform = new Camera(1);

    /**
     * targetRotation is the horizontal wallpaper offset, and rotation eases toward it. Both start
     * at 0.5, the middle of the swing.
     */
    protected float targetRotation = 0.5f;
    protected float rotation = 0.5f;
    protected Vector3 armTransform = new Vector3();

    /**
     * backgroundEntities holds the renderer and is drawn first. effects holds the per-tap hit
     * effects. entities holds the icons and is drawn last, over everything else.
     */
    protected final ThingManager backgroundEntities = new ThingManager();
    protected final ThingManager entities = new ThingManager();
    protected final ThingManager effects = new ThingManager();

    /**
     * Null until onSurfaceCreated, so every use checks it first.
     */
    protected IronmanScene renderer = null;
    protected boolean interactive = false;
    protected boolean previewMode = false;
    protected boolean showSettingsIcon = true;
    protected boolean soundScreenOn = false;
    protected boolean soundBatteryLevel = false;
    protected boolean soundNotifications = false;
    protected boolean useSound = true;
    protected boolean vibration = false;

    protected boolean fullArmor = false;
    protected boolean drawBuilding = true;
    protected String armorName = DEFAULT_ARMOR;
    protected boolean armorChangePending = false;
    /**
     * Set by drawLoading after an armor change and cleared by onDrawFrame when it triggers the
     * announcement.
     */
    public boolean powerUpPending = false;
    protected boolean firstLoad = true;
    /**
     * Stays true until setPreviewState is called with isArmorPref. While it is true, armor changes
     * neither set armorChangePending nor send a settings event.
     */
    protected boolean armorUnset = true;

    /**
     * "tod" picks the background by the hour in updateBackgroundColors; any other value is used
     * directly as the texture name.
     */
    protected String backgroundPref = "tod";
    protected String backgroundName = "bg_day";

    protected boolean leftTriggerPending = false;
    protected boolean rightTriggerPending = false;
    /**
     * -1 means no count has arrived yet, so the first report never fires a trigger.
     */
    protected int lastLeftValue = -1;
    protected int lastRightValue = -1;
    protected float batteryLevel = 1;
    protected boolean charging = false;

    /**
     * Both hold wall-clock milliseconds. screenOffTime feeds the one-minute screen-on gap, and
     * lastSoundMillis feeds the five-second battery throttle.
     */
    protected long screenOffTime = 0L;
    protected long lastSoundMillis = 0L;
    protected final Tracker tracker;
    protected final Vibrator vibrator;
    protected final JarvisAnnouncer announcer;
    SoundManager soundPlayer;
    protected long lastClickMillis = 0L;
    protected int clickCount = 0;

    private final Vector3 scratch = new Vector3();
    /**
     * Null until loadBullets runs; handleClick does nothing until then.
     */
    private Vector3[] tagBullets;
    /**
     * A value above 0 is the number of loading frames left, 0 means reload now, and -1 means
     * loaded. Starting at 1 gives one loading frame before the first reload.
     */
    private int introFrames = 1;

    private boolean dirty = false;

    public IronManWallpaper(Context context, Tracker tracker) {
        super(context);
        this.tracker = tracker;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        announcer = new JarvisAnnouncer(context);
        announcer.setListener(this);

        SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // A null key makes the handler read every preference. The renderer is still null here, so
        // only fields are set, and onSurfaceCreated passes them on later; firstLoad is still true,
        // so a StoreIcon is added.
        onSharedPreferenceChanged(prefs, null);
        soundPlayer = new SoundManager(context);
        for (int i = 1; i <= BULLET_NAMES.length; i++) {
            soundPlayer.loadSound("bullet" + i);
        }
    }

   /**
    * Steps through the intro. Example: onSurfaceCreated sets dirty, so on the next frame
    * introFrames becomes 1 and onDrawFrame lowers it to 0 and draws the loading screen. On the
    * frame after that, introFrames is 0, so everything reloads, introFrames becomes -1, and the
    * scene draws.
    */
   private void advanceIntro() {
       if (dirty) {
           dirty = false;
           introFrames = 1;
       }
       if (introFrames == 0) {
           // Drops every cached texture and mesh, so registerSceneObjects starts from an empty
           // cache.
           graphics.textures.clear();
           graphics.meshes.unloadAll();
           registerSceneObjects();
           dirty = false;
           introFrames = -1;
       }
    }

    /**
     * Queues the textures and meshes the scene draws. loadBullets reads the cached im_tags_bullets
     * mesh, so it comes after that mesh is requested.
     */
    private void registerSceneObjects() {
        graphics.textures.load("bg_day");
        graphics.textures.load("bg_dusk");
        graphics.textures.load("bg_night");
        graphics.textures.load("settings_icon");
        graphics.textures.load("platform");
        graphics.meshes.requestMesh("bg_arc");
        graphics.meshes.requestMesh("plane_2x2");
        graphics.meshes.requestMesh("platform");
        graphics.meshes.loadMesh("tower", true);
        graphics.meshes.requestMesh("tower_overlay");
        graphics.meshes.requestMesh("im_tags_bullets");
        loadBullets();

        graphics.meshes.loadMesh("im_arc_pose", false, new ArcPoseMesh(this));
        graphics.meshes.loadMesh("im_torso_pose", true, new TorsoPoseMesh(this));

        // Lets the managers load resources for the entities they already hold, such as the
        // renderer in backgroundEntities.
        backgroundEntities.loadResources(graphics);
        entities.loadResources(graphics);
    }

    private String pickRandomBullet() {
        int index = RandomUtil.randomInt(0, BULLET_NAMES.length);
        return BULLET_NAMES[index];
    }

    /**
     * Acts only for an empty key or one of the two armor keys. Full armor is forced off outside
     * interactive and preview states. The skin comes from the preference only in preview;
     * otherwise the default skin is used. A non-interactive default skin always shows the arc
     * mode.
     */
    private void applyArmorPreference(SharedPreferences sp, String key) {
        if (TextUtils.isEmpty(key) ||
                TextUtils.equals(key, "pref_displayfullarmor") ||
                TextUtils.equals(key, "pref_armor")) {
            boolean oldVal = fullArmor;
            String oldArmor = armorName;
            String defaultArmor = AssetLoader.getContext().getString(R.string.pref_armor_default);
            boolean fullArmorChanged = false;

            if (!interactive && !previewMode) {
                fullArmor = false;
            } else {
                // With pref_displayfullarmor unset, the value is the inverse of
                // pref_displayarcreactor. Example: pref_displayarcreactor is false, so fullArmor
                // becomes true.
                fullArmor = sp.getBoolean("pref_displayfullarmor",
                        !sp.getBoolean("pref_displayarcreactor", true));
            }
            if (previewMode) {
                armorName = sp.getString("pref_armor", defaultArmor);
            } else {
                armorName = defaultArmor;
            }
            if (!interactive && TextUtils.equals(armorName, defaultArmor)) {
                // keep arc as true default
                fullArmor = false;
            }
            if (renderer != null) {
                renderer.setArmorSkin(armorName);
                renderer.setInSuitMode(fullArmor);
            }
            // A mode flip removes any JarvisIcon. It marks a pending power-up only after
            // armorUnset has been cleared.
            if (fullArmor != oldVal) {
                if (!armorUnset) {
                    armorChangePending = true;
                    fullArmorChanged = true;
                }
                entities.removeByClass(JarvisIcon.class);
            }
            // Setting dirty makes advanceIntro reload the assets, for example with an event label
            // such as "full armor " followed by the armor name.
            if ((!TextUtils.equals(armorName, oldArmor) && !armorUnset) || fullArmorChanged) {
                dirty = true;
                StringBuilder name = new StringBuilder();
                name.append(fullArmor ? "full armor" : "arc reactor");
                name.append(" ");
                name.append(armorName);
                tracker.sendEvent("SETTINGS_INTERACTION", "Active Wallpaper Settings",
                        name.toString(), 0L);
            }
        }
    }

    /**
     * Ignores taps that come within 200 of lastClickMillis or before the bullet positions exist. A
     * sound plays only when sound is on and clickCount is 0. Example: with sound on, clicks 1 to 4
     * see counts 0, 1, 2, 0, so clicks 1 and 4 play a sound.
     */
    private void handleClick() {
        if (timer.currentTime >= lastClickMillis + 200L
                && tagBullets != null) {
            lastClickMillis = timer.currentTime;
            if (!useSound || clickCount != 0) {
                tracker.sendEvent("LWP_INTERACTION", "Click",
                        "Click no sound", 0L);
            } else {
                String sName = pickRandomBullet();
                soundPlayer.playSoundDefault(sName);
                tracker.sendEvent("LWP_INTERACTION", "Click",
                        "Click " + sName, 0L);
            }

            // only every third click plays a sound
            clickCount = (clickCount + 1) % 3;

            // Each pass adds a RicochetEffect and a BStrikeEffect at the same randomly chosen tag
            // position, so one position can be hit more than once in a click.
            int bulletCount = RandomUtil.randomInt(1, 3);
            for (int i = 0; i < bulletCount; i++) {
                int bulletIndex = RandomUtil.randomInt(0, tagBullets.length);
                Vector3 pos = tagBullets[bulletIndex];
                Thing bullet = new RicochetEffect();
                bullet.position.set(pos);
                effects.add(bullet);
                bullet = new BStrikeEffect();
                bullet.position.set(pos);
                effects.add(bullet);
            }
        }
    }

    /**
     * Maps each tag_bullet tag position from frame 0 into scene space with a 180-degree turn about
     * Z, a scale of 2 and a z shift of -10.5. It then lowers y by 0.1.
     */
    private void loadBullets() {
        Matrix transform = new Matrix();
        Quaternion quaternion = new Quaternion();
        Mesh mesh = graphics.meshes.getCachedMesh("im_tags_bullets");
        transform.rotate(180f, 0f, 0f, 1f);
        transform.scale(2f, 2f, 2f);
        transform.translate(0f, 0f, -10.5f);
        TagAnimation[] tags = mesh.getTags("tag_bullet");
        tagBullets = new Vector3[tags.length];
        for (int i = 0; i < tags.length; i++) {
            TagAnimation tag = tags[i];
            tagBullets[i] = new Vector3();
            tag.getPosition(tagBullets[i], 0);
            // Packs the point with w set to 1 so that Matrix.transform applies the translation as
            // well as the rotation and scale.
            quaternion.set(tagBullets[i].x, tagBullets[i].y, tagBullets[i].z, 1f);
            Matrix.transform(quaternion, quaternion, transform);
            tagBullets[i].set(quaternion.x, quaternion.y - 0.1f, quaternion.z);
        }
    }

    @Override
    public float getFrameRate() {
        return 30f;
    }

    /**
     * Eases rotation toward the target by 2.5 times delta of the remaining gap. Example: rotation
     * 0.5, target 1 and delta 0.1 give 0.5 + 0.5 × 0.25 = 0.625. When delta is above 0.4, the step
     * goes past the target.
     */
    protected synchronized void updateRotation(float delta) {
        // add some physics easing
        rotation += (targetRotation - rotation) * 2.5f * delta;
        planeTransform.setAspectRatio(getAspectRatio());

        if (fullArmor) {
            armTransform.set(0f, -36f, 27f);
            // Orbits the camera around Z from -55 at rotation 0 to 55 at rotation 1, always
            // looking at (0, 0, 27).
            armTransform.rotateZ(-55f + rotation * 110);
            planeTransform.setPosition(armTransform.x, armTransform.y, armTransform.z);
            planeTransform.setTarget(0f, 0f, 27f);
            planeTransform.setPerspective(60f, 1f, 500f);

            if (renderer != null) {
                // The renderer may hand back a different camera in place of planeTransform.
                graphics.setCamera(renderer.adjustArmTransform(graphics, planeTransform));
            } else {
                graphics.setCamera(planeTransform);
            }
        } else {
            boolean flipped = isFlipped();
            // In arc mode the field of view narrows from 35 to 15 when flipped, with a small z
            // shift. The orbit angle runs from -27.5 to 27.5.
            planeTransform.setPerspective(flipped ? 15f : 35f, 1f, 500f);
            armTransform.set(0f, -3f, flipped ? -0.05f : 0f);
            armTransform.rotateZ(-27.5f + rotation * 55);
            planeTransform.setPosition(armTransform.x, armTransform.y, armTransform.z);
            planeTransform.setTarget(0f, -1f, flipped ? -0.05f : 0f);

            graphics.setCamera(planeTransform);
        }
        overlayTransform.setAspectRatio(getAspectRatio());
        overlayTransform.setPerspective(60f, 1f, 500f);
        // Fixed overlay camera at the origin, looking along +Y with +Z up.
        overlayTransform.lookAt(
                0f, 0f, 0f,
                0f, 1f, 0f,
                0f, 0f, 1f);
    }

    @Override
    public synchronized void onOffsetsChanged(float xOffset, float yOffset) {
        super.onOffsetsChanged(xOffset, yOffset);
        targetRotation = xOffset;
    }

    @Override
    public synchronized void onTouch(float x, float y, int pointer) {
        // Entities get the touch first; the background sees it only when no entity reports a
        // collision.
        if (!entities.checkCollisions(x, y, getWidth(), getHeight(), pointer)) {
            backgroundEntities.checkCollisions(x, y, getWidth(), getHeight(), pointer);
        }

        // Any touch brings every StoreIcon back to full alpha.
        StoreIcon[] icons = entities.getAllOfType(StoreIcon.class);
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i].setAlpha(1f);
            }
        }

        // Taps fire bullets only in the arc mode.
        if (!fullArmor) {
            handleClick();
        }
    }

    @Override
    public synchronized void onBatteryChanged(float level, boolean isCharging) {
        long sysTime = System.currentTimeMillis();
        // Speaks only when battery sounds are on, more than 5000 ms have passed since the last
        // announcement, and the announcer is idle. The full message fires when the level rises to
        // 1 from below. The low message fires when discharging and the level falls across 0.25 or
        // 0.1. Example: 0.3 to 0.24 while not charging crosses 0.25.
        if (soundBatteryLevel
                && sysTime - lastSoundMillis > 5000L
                && !announcer.isPlaying()) {
            if (level >= 1f && batteryLevel < 1f) {
                if (announcer.speakBatteryFull()) {
                    if (entities.countByClass(JarvisIcon.class) == 0) {
                        JarvisIcon icon = new JarvisIcon(tracker);
                        icon.setFlipped(isFlipped());
                        entities.add(icon);
                    }
                    // The timestamp moves only when the announcer accepted the line, so a refused
                    // line does not start the throttle.
                    lastSoundMillis = sysTime;
                }
            } else if (!isCharging &&
                    ((level <= 0.25f && batteryLevel > 0.25f) ||
                            (level <= 0.1f && batteryLevel > 0.1f))
                    && announcer.speakBatteryLow()) {
                if (entities.countByClass(JarvisIcon.class) == 0) {
                    JarvisIcon icon = new JarvisIcon(tracker);
                    icon.setFlipped(isFlipped());
                    entities.add(icon);
                }
                lastSoundMillis = sysTime;
            }
        }
        // Stored even when muted, so the next crossing is measured from the last reported level.
        batteryLevel = level;
        charging = isCharging;
        if (renderer != null) {
            renderer.setIntensity(batteryLevel, charging);
        }
    }

    @Override
    public synchronized void onLeftCountChanged(int value) {
        // Only a rise in the count raises the flag. Example: -1 to 3 does nothing, 3 to 4
        // triggers, and 4 to 2 does nothing. updateFlags clears the flag.
        if (value > lastLeftValue && lastLeftValue != -1) {
            leftTriggerPending = true;
        }
        lastLeftValue = value;
    }

    @Override
    public void onSpeechFinished(JarvisAnnouncer announcer) {
        // Only the end of this wallpaper's own announcer removes the icons.
        if (this.announcer == announcer) {
            entities.removeByClass(JarvisIcon.class);
        }
    }

    @Override
    public void onSensorChanged(Vector3 degrees, Vector3 accel) {
        super.onSensorChanged(degrees, accel);
    }

    public void onScreenChanged(boolean on) {
        long sysTime = System.currentTimeMillis();
        if (on) {
            // Announces only after the screen has been off for more than a minute. Since
            // screenOffTime starts at 0, the first screen-on passes the gap check.
            if (soundScreenOn
                    && sysTime - screenOffTime > DateUtils.MINUTE_IN_MILLIS
                    && announcer.speakScreenOn()) {
                if (entities.countByClass(JarvisIcon.class) == 0) {
                    JarvisIcon icon = new JarvisIcon(tracker);
                    icon.setFlipped(isFlipped());
                    entities.add(icon);
                }
            }
        } else {
            screenOffTime = sysTime;
        }
    }

    public void setPreviewState(boolean interactive, boolean preview, boolean isArmorPref) {
        boolean old = this.interactive;
        boolean oldPreview = this.previewMode;
        this.interactive = interactive;
        this.previewMode = preview;
        // Reloads all preferences only when one of the two states changed.
        if (this.interactive != old || this.previewMode != oldPreview) {
            SharedPreferences sp = context.getSharedPreferences(
                    "WallpaperPrefs", WallpaperTracking.PREFS_MODE);
            // force a reload of some prefs
        	onSharedPreferenceChanged(sp, null);
        }
        // Cleared after the reload above, so a state change made in this same call still treats
        // the armor as unset.
        if (isArmorPref) {
            armorUnset = false;
        }
    }

    @Override
    public void onDestroy() {
        SharedPreferences sp = context.getSharedPreferences(
                "WallpaperPrefs", WallpaperTracking.PREFS_MODE);
        // Unregisters before releasing the announcer and sounds, so a late preference change does
        // not reach them.
        sp.unregisterOnSharedPreferenceChangeListener(this);
        announcer.reset();
        soundPlayer.release();

        super.onDestroy();
    }

    @Override
    public synchronized void onRightCountChanged(int value) {
        if (value > lastRightValue && lastRightValue != -1) {
            rightTriggerPending = true;
        }
        lastRightValue = value;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the hour on every resume; otherwise it is read only when the surface is created
        // or the background preference changes.
        updateBackgroundColors();
    }

    @Override
    protected void onFlipChanged() {
        // Keeps every BaseIcon and the renderer matched to the current flip state.
        BaseIcon[] icons = entities.getAllOfType(BaseIcon.class);
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i].setFlipped(isFlipped());
            }
        }
        if (renderer != null) {
            renderer.setFlipped(isFlipped());
        }
    }

    /**
     * Speaks the line for the current mode and adds a JarvisIcon only when the announcer accepted
     * the line and no icon is showing.
     */
    public void triggerPowerUp() {
        if (!fullArmor) {
            if (announcer.speakArcReactorMode()
                    && entities.countByClass(JarvisIcon.class) == 0) {
                JarvisIcon icon = new JarvisIcon(tracker);
                icon.setFlipped(isFlipped());
                entities.add(icon);
            }
        } else {
            if (announcer.speakFullArmorMode()
                    && entities.countByClass(JarvisIcon.class) == 0) {
                JarvisIcon icon = new JarvisIcon(tracker);
                icon.setFlipped(isFlipped());
                entities.add(icon);
            }
        }
    }

    @Override
    public synchronized void onDrawFrame() {
        timer.update();
        float delta = timer.smoothedDelta;
        Utility.logFps("IronMan3", timer.smoothedDelta);
        advanceIntro();
        // Returns early, so nothing updates or draws while loading and pending flags wait for a
        // loaded frame.
        if (introFrames > 0) {
            introFrames--;
            drawLoading();
            return;
        }
        // The power-up stays pending until notification sounds are on.
        if (powerUpPending && soundNotifications) {
            powerUpPending = false;
            triggerPowerUp();
        }

        updateFlags();
        backgroundEntities.update(delta);
        entities.update(delta);

        // The camera is set after the entities update and before any drawing.
        updateRotation(delta);

        // background
        GL20.gl.glDepthMask(true);
        GL20.gl.glEnable(GL10.GL_DEPTH_TEST);
        GL20.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        GL20.gl.glEnable(GL10.GL_CULL_FACE);
        backgroundEntities.drawAll(graphics);
        // Effects update and draw after the background and before the armor passes.
        effects.update(delta);
        effects.drawAll(graphics);

        if (fullArmor) {
            // The platform, background and tower draw without blending; blending comes back on for
            // the additive flash and the entities.
            GL20.gl.glDisable(GL10.GL_BLEND);
            drawPlatform();
            drawBackground();
            drawTower();
            GL20.gl.glEnable(GL10.GL_BLEND);
            drawRepulsorFlash();
        }
        entities.drawAll(graphics);
    }

    protected void drawBackground() {
        graphics.loadIdentity();
        graphics.translate(0.0F, -57F, -35F);
        graphics.scale(3F, 3F, 3F);
        AttribBinder attribs = graphics.shaders.get("simple");
        graphics.useShader(attribs);
        attribs.setTextureUnit(15, 0);
        // backgroundName comes from updateBackgroundColors; a non-"tod" preference value is bound
        // as a texture name as it is.
        graphics.textures.bind(backgroundName);
        graphics.drawMesh(graphics.meshes.getCachedMesh("bg_arc"));
    }

    /**
     * Draws the "loading" quad with depth off and blending set to ONE, ZERO, so it overwrites the
     * cleared screen, then restores the scene camera. A pending armor change becomes a pending
     * power-up here, so the announcement follows the reload.
     */
    protected void drawLoading() {
        overlayTransform.setAspectRatio(getAspectRatio());
        graphics.setCamera(overlayTransform);
        graphics.rotate(90F, 1.0F, 0.0F, 0.0F);
        graphics.translate(0F, 2F, 0F);
        graphics.scale(0.5F, 0.5F, 0.5F);
        AttribBinder attribs = graphics.shaders.get("simple");
        graphics.useShader(attribs);
        attribs.setTextureUnit(15, 0);
        graphics.textures.bind("loading");
        GL20.gl.glDepthMask(false);
        GL20.gl.glDisable(GL10.GL_DEPTH_TEST);
        GL20.gl.glEnable(GL10.GL_BLEND);
        GL20.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        GL20.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        graphics.drawMesh(graphics.meshes.getCachedMesh("plane_2x2"));
        graphics.setCamera(planeTransform);
        if (armorChangePending) {
            armorChangePending = false;
            powerUpPending = true;
        }
    }

    protected void drawPlatform() {
        graphics.loadIdentity();
        graphics.translate(0.0F, 0.0F, -17.5F);
        graphics.scale(8F, 8F, 8F);
        AttribBinder attribs = graphics.shaders.get("simple");
        graphics.useShader(attribs);
        attribs.setTextureUnit(15, 0);
        graphics.textures.bind("platform");
        graphics.drawMesh(graphics.meshes.getCachedMesh("platform"));
    }

    protected void drawTower() {
        if (drawBuilding) {
            // Every background other than "bg_day" uses the evening diffuse texture and the extra
            // overlay pass.
            boolean day = TextUtils.equals(backgroundName, "bg_day");
            graphics.loadIdentity();
            graphics.translate(-40F, 145F, -92F);
            graphics.scale(16.0F, 16.0F, 16.0F);
            AttribBinder attribs = graphics.shaders.get("normals");
            graphics.useShader(attribs);
            attribs.setTextureUnit(15, 0);
            if (day) {
                graphics.textures.bind("tower_d");
            } else {
                graphics.textures.bind("tower_eve_d");
            }
            attribs.setTextureUnit(16, 1);
            graphics.textures.bind("tower_n");
            attribs.setTextureUnit(20, 2);
            graphics.textures.bind("tower_s");
            attribs.setColor(42, skyTint);
            attribs.setColor(43, lightTint);
            // Copies the light direction into scratch first, so turning it into view space leaves
            // the light itself unchanged.
            scratch.set(graphics.getLight().getDirection());
            graphics.getViewMatrix().transformDirection(scratch, scratch);
            attribs.setUniform(32, scratch);
            graphics.drawMesh(graphics.meshes.getCachedMesh("tower"));

            if (!day) {
                // Additive overlay with depth writes off; depth writes come back on and blending
                // goes off afterwards, as the next passes expect.
                GL20.gl.glDepthMask(false);
                GL20.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
                GL20.gl.glEnable(GL10.GL_BLEND);
                AttribBinder simpleAttribs = graphics.shaders.get("simple");
                graphics.useShader(simpleAttribs);
                simpleAttribs.setTextureUnit(15, 0);
                graphics.textures.bind("tower_eve_d");
                graphics.drawMesh(graphics.meshes.getCachedMesh("tower_overlay"));
                GL20.gl.glDepthMask(true);
                GL20.gl.glDisable(GL10.GL_BLEND);
            }
        }
    }

    protected void drawRepulsorFlash() {
        if (renderer != null) {
	        float power = renderer.getArcProgress();
	        // Skips the flash when the arc progress is 0 or below, and uses the progress as the
	        // additive grey level.
	        if (!(power <= 0f)) {
		        graphics.setCamera(overlayTransform);
		        graphics.rotate(90F, 1.0F, 0.0F, 0.0F);
		        graphics.translate(0F, 2F, 0F);
		        graphics.scale(3F, 3F, 3F);
		        AttribBinder attribs = graphics.shaders.get("tint");
		        graphics.useShader(attribs);
		        attribs.setTextureUnit(15, 0);
		        graphics.textures.bind("repulsor_flash");
		        GL20.gl.glDepthMask(false);
		        GL20.gl.glDisable(GL10.GL_DEPTH_TEST);
		        GL20.gl.glEnable(GL10.GL_BLEND);
		        GL20.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		        attribs.setUniform(42, power, power, power, 1f);
		        graphics.drawMesh(graphics.meshes.getCachedMesh("plane_2x2"));
		        graphics.setCamera(planeTransform);
	        }
        }
    }

    /**
     * Each flag stays set and is retried every frame until the renderer accepts the trigger.
     */
    protected void updateFlags() {
        if (renderer != null) {
            if (leftTriggerPending && renderer.triggerLeftShoulder()) {
                leftTriggerPending = false;
            }
            if (rightTriggerPending && renderer.triggerRightShoulder()) {
                rightTriggerPending = false;
            }
        }
    }

    protected void updateBackgroundColors() {
        if (TextUtils.equals(backgroundPref, "tod")) {
            // The day runs from hour 5 to 19 and the last two hours of it are dusk. Example: hour
            // 18 gives dusk, hour 12 gives day, and hour 4 gives night. A non-"tod" preference
            // leaves the tints as they were.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 5 && hour <= 19) {
                // day
                if (hour > 17) {
                    // dusk
                    backgroundName = "bg_dusk";
                    skyTint.set(DUSK_SKY_COLOR);
                    lightTint.set(DUSK_LIGHT_COLOR);
                } else {
                    backgroundName = "bg_day";
                    skyTint.set(DAY_SKY_COLOR);
                    lightTint.set(DAY_LIGHT_COLOR);
                }
            } else {
                // night
                backgroundName = "bg_night";
                skyTint.set(NIGHT_SKY_COLOR);
                lightTint.set(NIGHT_LIGHT_COLOR);
            }
        } else {
            backgroundName = backgroundPref;
        }
    }

    @Override
    public void onSurfaceCreated() {
        // A new surface needs its shaders rebuilt and a new renderer made from the current fields.
        // Setting dirty then makes advanceIntro reload the assets.
        super.onSurfaceCreated();
        GL20.gl.glClearColor(0F, 0F, 0F, 1F);
        graphics.shaders.create("simple", "simple_vs", "simple_ps");
        graphics.shaders.create("simple_anim", "animblended_vs", "simple_ps");
        graphics.shaders.create("tint", "simple_vs", "tint_ps");
        graphics.shaders.create("tint_anim", "animblended_vs", "tint_ps");
        graphics.shaders.create("arcglow_anim", "animblended_vs", "arcglow_ps");
        graphics.shaders.create("arcglow", "simple_vs", "arcglow_ps");
        graphics.shaders.create("normals", "tangent_vs", "normals_ps");
        graphics.shaders.create("normals_anim", "tangent_anim_vs", "normals_ps");
        graphics.shaders.create("p_basic",
                "particle_basic_vs",
                "particle_basic_ps");
        backgroundEntities.setName("ironman");

        renderer = new IronmanScene(entities, vibrator, announcer, tracker, armorName);
        renderer.setSoundEnabled(useSound);
        renderer.setFlipped(isFlipped());
        renderer.setVibrateOnTap(vibration);
        renderer.setTapEnabled(soundBatteryLevel);
        renderer.setNotifyEnabled(soundNotifications);
        renderer.setIntensity(batteryLevel, charging);
        renderer.setInSuitMode(fullArmor);
        updateBackgroundColors();
        backgroundEntities.add(renderer);
        dirty = true;
    }

    @Override
    public synchronized void onSharedPreferenceChanged(
            SharedPreferences sp, String key) {
        // An empty or null key reloads everything. drawBuilding is read on every call.
        boolean all = TextUtils.isEmpty(key);
        drawBuilding = sp.getBoolean("pref_drawbuilding", true);

        if (all || TextUtils.equals(key, "pref_settingsicon")) {
            boolean oldVal = showSettingsIcon;
            showSettingsIcon = sp.getBoolean("pref_settingsicon", true);
            // firstLoad makes the first call create the icon even though the value did not change.
            if (showSettingsIcon != oldVal || firstLoad) {
                boolean iconExists = false;
                StoreIcon[] icons = entities.getAllOfType(StoreIcon.class);
                if (icons != null) {
                    for (int i = 0; i < icons.length; i++) {
                        if (!showSettingsIcon) {
                            icons[i].destroy();
                        }
                        // Set for each existing icon, even one just destroyed, so a shown icon is
                        // never added twice.
                        iconExists = true;
                    }
                }
                if (showSettingsIcon && !iconExists) {
                    StoreIcon icon = new StoreIcon(tracker);
                    icon.setFlipped(isFlipped());
                    entities.add(icon);
                }
            }
        }
        if (all || TextUtils.equals(key, "pref_usesound")) {
            useSound = sp.getBoolean("pref_usesound", true);
            if (renderer != null) {
                renderer.setSoundEnabled(useSound);
            }
        }
        // Sound, vibration and background preferences apply only when interactive; otherwise they
        // are forced off and pushed to the renderer.
        if (interactive) {
            if (all || TextUtils.equals(key, "pref_soundscreenon")) {
                soundScreenOn = sp.getBoolean("pref_soundscreenon", false);
                if (!soundScreenOn) {
                    announcer.resetIfScreenOn();
                }
            }
            if (all || TextUtils.equals(key, "pref_soundbatterylevel")) {
                soundBatteryLevel = sp.getBoolean("pref_soundbatterylevel", false);
                if (!soundBatteryLevel) {
                    announcer.resetIfBatteryPending();
                }
                if (renderer != null) {
                    renderer.setTapEnabled(soundBatteryLevel);
                }
            }
            if (all || TextUtils.equals(key, "pref_soundnotifications")) {
                soundNotifications = sp.getBoolean("pref_soundnotifications", false);
                if (!soundNotifications) {
                    announcer.resetIfEmailPending();
                    announcer.resetIfSmsPending();
                    announcer.resetIfArcReactorPending();
                    announcer.resetIfFullArmorPending();
                }
                if (renderer != null) {
                    renderer.setNotifyEnabled(soundNotifications);
                }
            }
            if (all || TextUtils.equals(key, "pref_vibration")) {
                vibration = sp.getBoolean("pref_vibration", false);
                if (renderer != null) {
                    renderer.setVibrateOnTap(vibration);
                }
            }
            if (all || TextUtils.equals(key, "pref_bg")) {
                String oldBg = backgroundPref;
                backgroundPref = sp.getString("pref_bg",
                        AssetLoader.getContext().getString(R.string.pref_bg_default));
                // The colors are recomputed only when the background preference actually changed.
                if (!TextUtils.equals(backgroundPref, oldBg)) {
                    updateBackgroundColors();
                }
            }
        } else {
            soundScreenOn = false;
            soundBatteryLevel = false;
            soundNotifications = false;
            vibration = false;
            if (renderer != null) {
                renderer.setVibrateOnTap(vibration);
                renderer.setTapEnabled(soundBatteryLevel);
                renderer.setNotifyEnabled(soundNotifications);
            }
        }
        // Runs last, after the other fields are set, and before firstLoad is cleared.
        applyArmorPreference(sp, key);
        firstLoad = false;
    }
}
