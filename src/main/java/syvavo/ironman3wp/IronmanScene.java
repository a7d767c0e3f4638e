/*
 * Drives an animated armored figure for a live wallpaper. It has two modes: a full-body suit mode
 * with a clip state machine, and a chest pose that is otherwise shown. Each frame, update advances
 * the clips, plays sounds, spawns repulsor particles and icons, and eases the arm camera. render
 * draws the meshes chosen by the mode and armor flags. It also projects the tag bones to screen
 * positions, which checkCollision reads on the next touch. Touches and notification triggers only
 * queue a shoulder clip in pendingAnim, and update starts it once the running clip finishes.
 */
package syvavo.ironman3wp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Vibrator;

import com.google.analytics.tracking.android.Tracker;

import valrarix._engine30.AssetLoader;
import valrarix._engine30.Animator;
import valrarix._engine30.Camera;
import valrarix._engine30.GL20;
import valrarix._engine30.Matrix;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingManager;
import valrarix._engine30.ThingRenderer;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

public class IronmanScene extends Thing implements MediaPlayer.OnCompletionListener {
	protected static final Quaternion DIM_RED = new Quaternion(0.5f, 0.0f, 0.0f, 1.0f);
	protected static final Quaternion RED = new Quaternion(1.0f, 0.0f, 0.0f, 1.0f);

	protected static final Quaternion GRAY = new Quaternion(0.5f, 0.5f, 0.5f, 1.0f);
	protected static final Quaternion WHITE = new Quaternion(1.0f, 1.0f, 1.0f, 1.0f);
	/**
	 * FULL_WHITE holds the same four values as WHITE.
	 */
	protected static final Quaternion FULL_WHITE = new Quaternion(1.0f, 1.0f, 1.0f, 1.0f);

	protected static final Quaternion LAVENDER = new Quaternion(0.5f, 0.5f, 1.0f, 1.0f);

	protected static final Quaternion SALMON = new Quaternion(1.0f, 0.5f, 0.5f, 1.0f);

	/**
	 * Raw sound resource names for the suit voice; pickOtherSuitSkin passes a bound one smaller
	 * than pickSuitSkin.
	 */
	protected static final String[] SUIT_SKINS = new String[] {
		"im_suit_01",
		"im_suit_02",
		"im_suit_03",
		"im_suit_04",
		"im_suit_05",
		"im_suit_06",
		"im_suit_07"
	};
	/**
	 * Raw sound resource names for the voice played outside suit mode, through idleVoice.
	 */
	protected static final String[] ARC_SKINS = new String[] {
		"im_arc_01",
		"im_arc_02",
		"im_arc_03",
		"im_arc_04"
	};

	/**
	 * Mesh names looked up in the render context's mesh cache. The _pose meshes are drawn outside
	 * suit mode, and the _ip and extras meshes are drawn for the ironpatriot armor.
	 */
	protected final String HEAD_MESH = "im_head";
	protected final String EYES_MESH = "im_eyes";
	protected final String TORSO_MESH = "im_torso";
	protected final String TORSO_POSE_MESH = "im_torso_pose";
	protected final String LEGS_MESH = "im_legs";
	protected final String ARC_MESH = "im_arc";
	protected final String ARC_POSE_MESH = "im_arc_pose";
	protected final String REPULSOR_MESH = "im_repulsor";
	protected final String TAGS_MESH = "im_tags";
	protected final String TAGS_POSE_MESH = "im_tags_pose";

	protected final String ARC_POSE_IP_MESH = "im_arc_pose_ip";
	protected final String TORSO_POSE_IP_MESH = "im_torso_pose_ip";
    protected final String HEAD_EXTRAS_MESH = "im_ironpatriot_head_extras";
    protected final String TORSO_EXTRAS_MESH = "im_ironpatriot_torso_extras";

	/**
	 * Shader program names passed to drawWithProgram: the animated glow program serves the eyes
	 * and arc in suit mode, and the other two serve the pose meshes.
	 */
	protected String NORMALS = "normals";
	protected String ARCGLOW_ANIM = "arcglow_anim";
	protected String ARCGLOW = "arcglow";
	/**
	 * Seeded from the day colours, then overwritten every update from the wallpaper's current sky
	 * and light tints.
	 */
	protected final Quaternion glowColorA = new Quaternion(IronManWallpaper.DAY_SKY_COLOR);
	protected final Quaternion glowColorB = new Quaternion(IronManWallpaper.DAY_LIGHT_COLOR);

	/**
	 * Reusable scratch objects for adjustArmTransform and the tag drawing; arcTransform is the
	 * camera handed back in place of the caller's while an arm clip runs.
	 */
	protected final Camera arcTransform = new Camera(1);
	protected final Matrix boneMatrix = new Matrix();
	protected final Quaternion tempVector = new Quaternion();
	protected final Vector3 tagPosition = new Vector3();
	protected final Vector3 shoulderPosition = new Vector3();
	protected final Vector3 torsoPosition = new Vector3();
	/**
	 * Set to 0 when a repulsor fires and raised by 1.5 per second in update until it reaches 1; it
	 * picks the camera target offset from offsetTable.
	 */
	protected float armBlend = 1.0f;
	/**
	 * Camera-target offsets sampled at armBlend by Utility.interpolate; the first and last rows
	 * are zero, so the shake ends with no offset.
	 */
	protected final Vector3[] offsetTable = new Vector3[] {
		new Vector3(0.0f, 0.0f, 0.0f),
		new Vector3(5.0f, 5.0f, 5.0f),
		new Vector3(1.0f, 1.0f, 1.0f),
		new Vector3(-2.0f, -2.0f, -2.0f),
		new Vector3(-1.5f, -1.5f, -1.5f),
		new Vector3(-1.0f, -1.0f, -1.0f),
		new Vector3(-0.5f, -0.5f, -0.5f),
		new Vector3(0.0f, 0.0f, 0.0f)
	};

	/**
	 * Three-texture materials named diffuse, normal and specular; the _IP set is for the
	 * ironpatriot armor, and LEGS_MATERIAL_IP reuses the default legs normal map.
	 */
	protected final ThingRenderer HEAD_MATERIAL = new TripleTextureRenderer(this,
			"head_diffuse", "head_normal", "head_spec");
	protected final ThingRenderer HEAD_MATERIAL_IP = new TripleTextureRenderer(this,
			"head_diffuse_ip", "head_normal_ip","head_spec_ip");
	protected final ThingRenderer TORSO_MATERIAL = new TripleTextureRenderer(this,
			"torso_diffuse", "torso_normal", "torso_spec");
	protected final ThingRenderer TORSO_MATERIAL_IP = new TripleTextureRenderer(this,
			"torso_diffuse_ip", "torso_normal_ip", "torso_spec_ip");
	protected final ThingRenderer LEGS_MATERIAL = new TripleTextureRenderer(this,
			"legs_diffuse", "legs_normal", "legs_spec");
	protected final ThingRenderer LEGS_MATERIAL_IP = new TripleTextureRenderer(this,
			"legs_diffuse_ip", "legs_normal", "legs_spec");
	protected final ThingRenderer CHEST_POSE_MATERIAL = new TripleTextureRenderer(this,
			"chest_d", "chest_n", "chest_s");
	protected final ThingRenderer CHEST_POSE_MATERIAL_IP = new TripleTextureRenderer(this,
			"chest_d_ip", "chest_n_ip", "chest_s_ip");
	/**
	 * One reactor material serves both armors in both modes.
	 */
	protected final ThingRenderer ARC_MATERIAL = new ReactorRenderer(this);
	protected final ThingRenderer EYES_MATERIAL = new DualTextureRenderer(this,
			"head_diffuse", "eyes_glow");
	protected final ThingRenderer EYES_MATERIAL_IP = new DualTextureRenderer(this,
			"head_diffuse_ip", "eyes_glow_ip");

	/**
	 * Screen positions of tag bones, written by drawArcTag during render and compared with touches
	 * in hitTest; the radii are in the same projected units.
	 */
	protected final Quaternion leftShoulderBounds = new Quaternion();
	protected final Quaternion rightShoulderBounds = new Quaternion();
	protected final float leftTouchRadius = 0.2f;
	protected final float rightTouchRadius = 0.2f;
	protected final Quaternion arcBounds = new Quaternion();
	protected final float arcTouchRadius = 0.2f;
	protected final float wideTouchRadius = 0.5f;
	protected final Quaternion leftHandBounds = new Quaternion();
	protected final Quaternion rightHandBounds = new Quaternion();
	/**
	 * Age of the first tap of a possible double tap on each target; 0 after a double tap is taken.
	 */
	protected float leftTapTime = 0.0f;
	protected float rightTapTime = 0.0f;
	protected float headTapTime = 0.0f;
	protected boolean inSuitMode = false;
	protected boolean rotateArc = false;
	/**
	 * The repulsor player is kept and rewound for each shot, while voiceSound and idleVoice are
	 * released in onCompletion once they finish playing.
	 */
	protected MediaPlayer repulsorSound = null;
	protected MediaPlayer voiceSound = null;
	protected MediaPlayer idleVoice = null;
	protected boolean soundEnabled = true;
	protected boolean notifyEnabled = true;
	protected boolean tapEnabled = true;
	/**
	 * One-shot requests that update consumes on its next pass, whether or not a sound is then
	 * played.
	 */
	protected boolean idleRequested = false;
	protected boolean voiceRequested = false;
	protected boolean flipped = false;
	protected boolean vibrateOnTap = false;
	protected boolean rightTagShown = false;
	protected boolean leftTagShown = false;
	protected float intensity = 1.0f;
	protected boolean charging = false;
	/**
	 * Each emitter lives until it has run and has no live particles left; render draws it at its
	 * hand tag.
	 */
	protected ParticleEmitter leftTagEffect = null;
	protected ParticleEmitter rightTagEffect = null;
	/**
	 * Holds at most one queued shoulder clip; taps and triggers set it only while it is null, and
	 * update takes it when the running clip ends.
	 */
	protected Animator pendingAnim = null;
	
	/**
	 * Clips used by the update state machine. Each shoulder sequence runs ANIM, HAND, RECOIL, END
	 * and then falls back to IDLE_ANIM, and WAVE_ANIM hands over to WAVE_ANIM_LOOP.
	 */
	protected final Animator IDLE_ANIM = new Animator(0, 32, 3.3f, false);
	protected final Animator WAVE_ANIM = new Animator(225, 245, 2.05f, false);
	protected final Animator WAVE_ANIM_LOOP = new Animator(225, 245, 2.05f, false, true);
	protected final Animator POSE_A_ANIM = new Animator(40, 82, 4.2f, false);
	protected final Animator POSE_B_ANIM = new Animator(300, 372, 7.3f, false);
	protected final Animator POSE_C_ANIM = new Animator(82, 155, 2.3f, false);
	protected final Animator LEFT_SHOULDER_ANIM = new Animator(190, 198, 0.85f, false);
	protected final Animator LEFT_SHOULDER_RECOIL = new Animator(198, 201, 0.35f, false);
	protected final Animator LEFT_SHOULDER_END = new Animator(201, 217, 1.7f, false);
	protected final Animator LEFT_HAND_ANIM = new Animator(198, 198, 1.0f, false);
	protected final Animator RIGHT_SHOULDER_ANIM = new Animator(158, 165, 0.75f, false);
	protected final Animator RIGHT_SHOULDER_RECOIL = new Animator(165, 168, 0.35f, false);
	protected final Animator RIGHT_SHOULDER_END = new Animator(168, 182, 1.45f, false);
	protected final Animator RIGHT_HAND_ANIM = new Animator(165, 165, 1.0f,false);

    /**
     * Loaded from a string resource; setArmorSkin compares armor names against it.
     */
    protected final String DEFAULT_ARMOR = AssetLoader.getString("pref_armor_default");
	/**
	 * Select the mesh and material set. An armor name that matches neither case in setArmorSkin
	 * leaves both flags as they were.
	 */
	protected boolean markDefault = true;
	protected boolean ironPatriotActive = false;

	/**
	 * Passed to the SmsIcon and MailIcon created when a hand fires.
	 */
	protected String ARMOR_NAME = null;
	protected final ThingManager SCENE;
	protected final Vibrator vibrator;
	protected final JarvisAnnouncer ANNOUNCER;
	protected final Tracker ANALYTICS;

	/**
	 * setArmorSkin runs before SCENE, vibrator and ANNOUNCER are assigned. It creates the repulsor
	 * player, because soundEnabled starts true.
	 */
	public IronmanScene(ThingManager scene, Vibrator haptics,
			JarvisAnnouncer announcer, Tracker analytics, String armor) {
		super();
        ANALYTICS = analytics;
		name = "ironman";
		shaderName = "normals_anim";

		ARMOR_NAME = armor;
		setArmorSkin(ARMOR_NAME);

		SCENE = scene;
		vibrator = haptics;
		ANNOUNCER = announcer;

		// Repeats the placement setArmorSkin chose: the ironpatriot pose sits 0.0625 farther back.
		if (ironPatriotActive) {
			position.set(0.0f, 0.0f, -10.5625f);
		} else {
			position.set(0.0f, 0.0f, -10.5f);
		}
		scale.set(2.0f, 2.0f, 2.0f);
		// The w component is treated here as an angle in degrees; update spins it when rotateArc
		// is set, and setInSuitMode resets it to 180.
		orientation = new Quaternion(0.0f, 0.0f, 1.0f, 180.0f);
		hasShadow = true;
		shadowOffset = new Vector3(0.0f, 0.0f, 3.0f);
		hitRadius = 1.25f;
	}

	/**
	 * Returns null when sound is disabled. Registering this object as completion listener lets
	 * onCompletion release the voice players.
	 */
	private MediaPlayer createSoundPlayer(String soundId) {
		MediaPlayer newSound = null;
		if (soundEnabled) {
			int id = AssetLoader.getResourceId(soundId, "raw");
			newSound = MediaPlayer.create(AssetLoader.getContext(), id);
			newSound.setLooping(false);
			newSound.setOnCompletionListener(this);
		}
		return newSound;
	}

	/**
	 * Vibrate ringer mode counts as silent too; if the audio service is unavailable the answer is
	 * false.
	 */
	private boolean isSilentMode() {
		AudioManager audioManager =
				(AudioManager) AssetLoader.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (null != audioManager) {
			final int mode = audioManager.getRingerMode();
			if ((mode == AudioManager.RINGER_MODE_SILENT) ||
					(mode == AudioManager.RINGER_MODE_VIBRATE)) {
				return true;
			}
		}
		return false;
	}

	private String pickSuitSkin() {
		return SUIT_SKINS[RandomUtil.randomInt(0, SUIT_SKINS.length)];
	}

	private String pickOtherSuitSkin() {
		return SUIT_SKINS[RandomUtil.randomInt(0, SUIT_SKINS.length-1)];
	}

	private String pickArcSkin() {
		return ARC_SKINS[RandomUtil.randomInt(0, ARC_SKINS.length)];
	}

	/**
	 * During any of the eight shoulder or hand clips, returns arcTransform aimed at the firing
	 * hand. Otherwise it returns the camera passed in, unchanged. The bone positions always come
	 * from the hand clip, not from the clip that is running.
	 */
	public Camera adjustArmTransform(RenderContext renderContext, Camera targetTransform) {
		if ((animator == LEFT_SHOULDER_ANIM) || (animator == LEFT_HAND_ANIM) ||
			(animator == RIGHT_SHOULDER_ANIM) || (animator == RIGHT_SHOULDER_RECOIL) ||
			(animator == LEFT_SHOULDER_RECOIL) || (animator == RIGHT_HAND_ANIM) ||
			(animator == LEFT_SHOULDER_END) || (animator == RIGHT_SHOULDER_END)) {
			arcTransform.set(targetTransform);

			final String boneName;
			final Animator animToUse;
			if ((animator == LEFT_SHOULDER_ANIM) || (animator == LEFT_HAND_ANIM) ||
				(animator == LEFT_SHOULDER_RECOIL) || (animator == LEFT_SHOULDER_END)) {
				boneName = "tag_hand_l";
				animToUse = LEFT_HAND_ANIM;
			} else {
				boneName = "tag_hand_r";
				animToUse = RIGHT_HAND_ANIM;
			}

			computeTransform(boneMatrix, boneName, renderContext.meshes.getCachedMesh(TAGS_MESH),
							 animToUse, false);
			tempVector.set(0f, 0f, 0f, 1f);
			Matrix.transform(tempVector, tempVector, boneMatrix);
			tagPosition.set(tempVector.x, tempVector.y, tempVector.z);
			// All three start at the hand tag; tagPosition becomes the direction, shoulderPosition
			// the eye point, and torsoPosition the look-at point.
			shoulderPosition.set(tempVector.x, tempVector.y, tempVector.z);
			torsoPosition.set(tempVector.x, tempVector.y, tempVector.z);

			if ((animator == LEFT_SHOULDER_ANIM) || (animator == LEFT_HAND_ANIM) ||
					(animator == LEFT_SHOULDER_RECOIL) || (animator == LEFT_SHOULDER_END)) {
				computeTransform(boneMatrix, "tag_shoulder_l", renderContext.meshes.getCachedMesh(TAGS_MESH),
								 animToUse, false);
			} else {
				computeTransform(boneMatrix, "tag_shoulder_r", renderContext.meshes.getCachedMesh(TAGS_MESH),
								 animToUse, false);
			}
			tempVector.set(0f, 0f, 0f, 1f);
			Matrix.transform(tempVector, tempVector, boneMatrix);
			// Push the point out along the shoulder-to-hand direction
			tagPosition.subtract(tempVector.x, tempVector.y, tempVector.z);
			tagPosition.normalize();
			tagPosition.scale(30f);
			shoulderPosition.add(tagPosition);
			if((animator == LEFT_SHOULDER_ANIM) || (animator == RIGHT_SHOULDER_ANIM) ||
				(animator == LEFT_HAND_ANIM) || (animator == RIGHT_HAND_ANIM)) {
				// Duration-weighted mean of the two clips' progress. For durations 3 and 1 with
				// progress 1 and 0.5, the result is (3 + 0.5) / 4 = 0.875.
				float blendDegree = (animator == LEFT_SHOULDER_ANIM) || (animator == LEFT_HAND_ANIM) ?
					((LEFT_SHOULDER_ANIM.getProgress() * LEFT_SHOULDER_ANIM.getDuration()) +
					 (LEFT_HAND_ANIM.getProgress() * LEFT_HAND_ANIM.getDuration())) /
					(LEFT_SHOULDER_ANIM.getDuration() + LEFT_HAND_ANIM.getDuration()) :
					((RIGHT_SHOULDER_ANIM.getProgress() * RIGHT_SHOULDER_ANIM.getDuration()) +
					 (RIGHT_HAND_ANIM.getProgress() * RIGHT_HAND_ANIM.getDuration())) /
					(RIGHT_SHOULDER_ANIM.getDuration() + RIGHT_HAND_ANIM.getDuration());
				// While raising and firing, blendDegree mixes the arm camera with the caller's
				// position and target.
				Vector3.lerp(shoulderPosition, shoulderPosition, targetTransform.getPosition(),
							  blendDegree);
				Vector3.lerp(torsoPosition, torsoPosition, targetTransform.getTarget(),
							  blendDegree);
			} else if((animator == LEFT_SHOULDER_END) || (animator == RIGHT_SHOULDER_END)) {
				Vector3.lerp(shoulderPosition, targetTransform.getPosition(), shoulderPosition, 
						  animator.getProgress());
				Vector3.lerp(torsoPosition, targetTransform.getTarget(), torsoPosition, 
						  animator.getProgress());
			}
			Vector3 newOffset = new Vector3();
			// The offset shakes the look-at point after a shot, while armBlend climbs back to 1.
			Utility.interpolate(newOffset, armBlend, offsetTable, true);
			arcTransform.setPosition(shoulderPosition.x, shoulderPosition.y, shoulderPosition.z);
			arcTransform.setTarget(torsoPosition.x + newOffset.x,
							   torsoPosition.y + newOffset.y,
							   torsoPosition.z + newOffset.z);
			targetTransform = arcTransform;
		}
		return targetTransform;
	}

	@Override
	public synchronized void update(float elapsedTime) {
		super.update(elapsedTime);
		// Tints are copied every frame, so glow colours follow the wallpaper's lighting changes.
		glowColorB.set(IronManWallpaper.lightTint);
		glowColorA.set(IronManWallpaper.skyTint);
		if (null != leftTagEffect) {
			leftTagEffect.update(elapsedTime);
			// Requiring some elapsed time keeps an emitter from being dropped before it has run,
			// when an empty count does not yet mean it has finished.
			if ((leftTagEffect.getElapsedTime() > 0.0f) && (leftTagEffect.getLiveCount() == 0)) {
				leftTagEffect = null;
			}
		}
		if (null != rightTagEffect) {
			rightTagEffect.update(elapsedTime);
			if ((rightTagEffect.getElapsedTime() > 0.0f) && (rightTagEffect.getLiveCount() == 0)) {
				rightTagEffect = null;
			}
		}
		if (inSuitMode) {
			// A voice request is only taken while no voice is playing. It is suppressed during arm
			// sequences, when sound is off, or in silent mode, and it is cleared either way, so a
			// suppressed request is dropped rather than deferred.
			if (voiceSound == null && voiceRequested) {
				if (animator == LEFT_SHOULDER_ANIM || animator == LEFT_SHOULDER_RECOIL ||
					animator == LEFT_SHOULDER_END || animator == LEFT_HAND_ANIM ||
					animator == RIGHT_SHOULDER_ANIM || animator == RIGHT_SHOULDER_RECOIL ||
					animator == RIGHT_SHOULDER_END || animator == RIGHT_HAND_ANIM ||
					(!soundEnabled) || isSilentMode()) {
					// Do nothing
				} else {
					voiceSound = createSoundPlayer(pickSuitSkin());
					if (null != voiceSound) {
						voiceSound.start();
					}
				}
				voiceRequested = false;
			}
			if(animator != null) {
				// State machine: each branch runs only when the current clip has finished, and it
				// starts the clip that follows.
				if(animator.getProgress() >= 1.0f) {
					if(animator == WAVE_ANIM) {
						animator = WAVE_ANIM_LOOP;
						animator.start();
					} else if(animator == LEFT_SHOULDER_ANIM) {
						animator = LEFT_HAND_ANIM;
						animator.start();
						if((null != repulsorSound) && (!isSilentMode())) {
							repulsorSound.seekTo(0);
							repulsorSound.start();
						}
					} else if(animator == LEFT_HAND_ANIM) {
						leftTagEffect = new RepulsorEmitter();
						armBlend = 0.0f;
						if(leftTagShown) {
							SCENE.removeByClass(SmsIcon.class);
							// The icon is placed at leftHandBounds, the hand tag's screen position
							// from the last render in which the tag was drawn.
							SmsIcon smsIcon = new SmsIcon(ANALYTICS, leftHandBounds.x, leftHandBounds.y, ARMOR_NAME);
							smsIcon.setFlipped(flipped);
							SCENE.add(smsIcon);
							leftTagShown = false;
							if(notifyEnabled) {
								ANNOUNCER.speakSms();
							}
						}
						if(vibrateOnTap && (vibrator != null)) {
							// Vibrates for a random length between 300 and 700 milliseconds.
							vibrator.vibrate(RandomUtil.randomLong(300, 700));
						}
						animator = LEFT_SHOULDER_RECOIL;
						animator.start();
					} else if(animator == LEFT_SHOULDER_RECOIL) {
						animator = LEFT_SHOULDER_END;
						animator.start();
					} else if(animator == RIGHT_SHOULDER_ANIM) {
						animator = RIGHT_HAND_ANIM;
						animator.start();
						if((null != repulsorSound) && (!isSilentMode())) {
							repulsorSound.seekTo(0);
							repulsorSound.start();
						}
					} else if(animator == RIGHT_HAND_ANIM) {
						rightTagEffect = new RepulsorEmitter();
						armBlend = 0.0f;
						if(rightTagShown) {
							SCENE.removeByClass(MailIcon.class);
							MailIcon mailIcon = new MailIcon(ANALYTICS, rightHandBounds.x, rightHandBounds.y, ARMOR_NAME);
							mailIcon.setFlipped(flipped);
							SCENE.add(mailIcon);
							rightTagShown = false;
							if(notifyEnabled) {
								ANNOUNCER.speakEmail();
							}
						}
						if(vibrateOnTap && (vibrator != null)) {
							vibrator.vibrate(RandomUtil.randomLong(300, 700));
						}
						animator = RIGHT_SHOULDER_RECOIL;
						animator.start();
					} else if(animator == RIGHT_SHOULDER_RECOIL) {
						animator = RIGHT_SHOULDER_END;
						animator.start();
					} else if(pendingAnim != null) {
						animator = pendingAnim;
						pendingAnim = null;
						animator.start();
						// The hand clip starts along with the shoulder clip, so adjustArmTransform
						// and blendDegree read a live hand pose from the first frame.
						if(animator == LEFT_SHOULDER_ANIM) {
							LEFT_HAND_ANIM.start();
						}
						if(animator == RIGHT_SHOULDER_ANIM) {
							RIGHT_HAND_ANIM.start();
						}

						if(((animator == LEFT_SHOULDER_ANIM) || (animator == RIGHT_SHOULDER_ANIM)) &&
								(voiceSound == null) && soundEnabled && !isSilentMode()) {
							voiceSound = createSoundPlayer(pickOtherSuitSkin());
							if(null != voiceSound) {
								voiceSound.start();
							}
						}
					} else if (animator != IDLE_ANIM) {
						animator = IDLE_ANIM;
						animator.start();
					} else {
						switch(RandomUtil.randomInt(0, 4)) {
							case 0:
							default:
								animator = IDLE_ANIM;
								animator.start();
								break;
							case 1:
								animator = WAVE_ANIM;
								animator.start();
								break;
							case 2:
								animator = POSE_B_ANIM;
								animator.start();
								break;
							case 3:
								animator = POSE_A_ANIM;
								animator.start();
								break;
						}
					}
				}
			} else {
				animator = IDLE_ANIM;
				animator.start();
			}
		} else {
			// Outside suit mode only the arc voice is handled. Its request is cleared even when
			// sound is off, so it is not replayed later.
			if(idleRequested && (null == idleVoice)) {
				if(soundEnabled && !isSilentMode()) {
					idleVoice = createSoundPlayer(pickArcSkin());
					if(null != idleVoice) {
						idleVoice.start();
					}
				}
				idleRequested = false;
			}
		}
		if(rotateArc) {
			// Spins 25 degrees per second and wraps at 360.
			orientation.w += elapsedTime * 25.0f;
			orientation.w %= 360.0f;
		}
		if (armBlend < 1.0f) {
			// Can pass 1 on the last step: 0.9 plus 1.5 times 0.1 gives 1.05, after which it stops
			// rising.
			armBlend += 1.5f * elapsedTime;
		}
	}

	@Override
	protected void onHit(float xDelta, float yDelta, float zDelta, int pointer) {
		// Any body hit that checkCollision passes on to the base class asks for a voice line on
		// the next update.
		requestVoice();
	}

	/**
	 * Double tap on the arc tag, first pointer only. Taps at age 1.0 and 1.2 are 0.2 apart, which
	 * is within 0.25, so they count as a double tap. The second tap requests the arc voice outside
	 * suit mode, but only at full intensity, and asks the announcer for battery power.
	 */
	protected void onHeadTap(float xDelta, float yDelta, int pointer) {
		if (pointer == 0) {
			if(age - headTapTime > 0.25f) {
				headTapTime = age;
			} else {
				headTapTime = 0.0f;
				if(!inSuitMode && (intensity == 1.0f)) {
					idleRequested = true;
				}
				if(tapEnabled) {
					if(ANNOUNCER.speakBatteryPower(intensity)) {
						// When the announcer reports that it spoke, the time is re-armed to now,
						// so one more tap within 0.25 s counts as another double tap.
						headTapTime = age;
					}
				}
			}
		}
	}

	/**
	 * Double tap on a shoulder, first pointer and suit mode only. Each touch records a tracking
	 * id. A double tap queues the shoulder clip and sends an analytics event only when nothing is
	 * queued already.
	 */
	protected synchronized void onShoulderTap(float xDelta, float yDelta, int pointer, boolean leftShoulder) {
		if (inSuitMode && (pointer == 0)) {
			if(leftShoulder) {
				WallpaperTracking.setTrackingId("Touched left shoulder at [" + xDelta + ", " + yDelta + "]");
				if(age - leftTapTime > 0.25f) {
					leftTapTime = age;
				} else {
					leftTapTime = 0.0f;
					if(pendingAnim == null) {
						pendingAnim = LEFT_SHOULDER_ANIM;
						ANALYTICS.sendEvent("LWP_INTERACTION", "Click", "Click Left Shoulder", 0L);
					}
				}
			} else {
				WallpaperTracking.setTrackingId("Touched right shoulder at [" + xDelta + ", " + yDelta + "]");
				if(age - rightTapTime > 0.25f) {
					rightTapTime = age;
				} else {
					rightTapTime = 0.0f;
					if(pendingAnim == null) {
						ANALYTICS.sendEvent("LWP_INTERACTION", "Click", "Click Right Shoulder", 0L);
						pendingAnim = RIGHT_SHOULDER_ANIM;
					}
				}
			}
		}
	}

	/**
	 * Outside suit mode, a change of intensity to exactly 1.0 requests the arc voice. Repeated
	 * calls with 1.0 do not request it again.
	 */
	public void setIntensity(float newIntensity, boolean charging) {
		float oldIntensity = intensity;
		intensity = newIntensity;
		this.charging = charging;
		if (!inSuitMode && (oldIntensity != intensity) &&
				(intensity == 1.0f)) {
			idleRequested = true;
		}
	}

	@Override
	public void render(RenderContext renderContext) {
		// Opaque meshes are drawn with depth writes and testing on and blending off. Blending is
		// turned back on for the particles and tags drawn after them.
		GL20.gl.glDepthMask(true);
		GL20.gl.glEnable(GLES20.GL_DEPTH_TEST);
		GL20.gl.glDisable(GLES20.GL_BLEND);

		// Only one armor set is drawn. If both flags were false, the suit would show only the arc
		// and the pose would show nothing.
		if(inSuitMode) {
			if (markDefault) {
				drawWithProgram(renderContext, HEAD_MESH, null, shaderName, animator, HEAD_MATERIAL);
				drawWithProgram(renderContext, REPULSOR_MESH, "head_diffuse", "simple_anim", animator);
				drawWithProgram(renderContext, TORSO_MESH, null, shaderName, animator, TORSO_MATERIAL);
				drawWithProgram(renderContext, LEGS_MESH, null, shaderName, animator, LEGS_MATERIAL);
				drawWithProgram(renderContext, EYES_MESH, null, ARCGLOW_ANIM, animator, EYES_MATERIAL);
			} else if(ironPatriotActive) {
				drawWithProgram(renderContext, HEAD_MESH, null, shaderName, animator, HEAD_MATERIAL_IP);
                drawWithProgram(renderContext, REPULSOR_MESH, "head_diffuse_ip", "simple_anim", animator);
				drawWithProgram(renderContext, TORSO_MESH, null, shaderName, animator, TORSO_MATERIAL_IP);
				drawWithProgram(renderContext, LEGS_MESH, null, shaderName, animator, LEGS_MATERIAL_IP);
				drawWithProgram(renderContext, EYES_MESH, null, ARCGLOW_ANIM, animator, EYES_MATERIAL_IP);
                drawWithProgram(renderContext, HEAD_EXTRAS_MESH, null, shaderName, animator, HEAD_MATERIAL_IP);
                drawWithProgram(renderContext, TORSO_EXTRAS_MESH, null, shaderName, animator, TORSO_MATERIAL_IP);
			}
			drawWithProgram(renderContext, ARC_MESH, null, ARCGLOW_ANIM, animator, ARC_MATERIAL);
		} else {
			if (markDefault) {
				drawWithProgram(renderContext, TORSO_POSE_MESH, null, NORMALS, null, CHEST_POSE_MATERIAL);
				drawWithProgram(renderContext, ARC_POSE_MESH, null, ARCGLOW, null, ARC_MATERIAL);
			} else if(ironPatriotActive) {
				drawWithProgram(renderContext, TORSO_POSE_IP_MESH, null, NORMALS, null, CHEST_POSE_MATERIAL_IP);
				drawWithProgram(renderContext, ARC_POSE_IP_MESH, null, ARCGLOW, null, ARC_MATERIAL);
			}
		}
		GL20.gl.glEnable(GLES20.GL_BLEND);

        if (null != leftTagEffect) {
            drawTagEffect(renderContext, leftTagEffect, "tag_hand_l", LEFT_HAND_ANIM);
        }
        if (null != rightTagEffect) {
            drawTagEffect(renderContext, rightTagEffect, "tag_hand_r", RIGHT_HAND_ANIM);
        }
        // Shoulder tags are projected every suit frame for touch testing. Hand tags are projected
        // only while a trigger marked them, so the icon position in update keeps the last values
        // drawn.
        if (inSuitMode) {
            drawArcTag(renderContext, "tag_shoulder_l", animator, leftShoulderBounds);
            drawArcTag(renderContext, "tag_shoulder_r", animator, rightShoulderBounds);
            if(leftTagShown) {
                drawArcTag(renderContext, "tag_hand_l", LEFT_HAND_ANIM, leftHandBounds);
            }
            if(rightTagShown) {
                drawArcTag(renderContext, "tag_hand_r", RIGHT_HAND_ANIM, rightHandBounds);
            }
        }

        // The arc tag is drawn and projected in both modes, since checkCollision tests it in both.
        drawArcTag(renderContext, "tag_arc", animator, arcBounds);
	}

	protected void drawTagEffect(RenderContext renderContext,
			ParticleEmitter tagEffect, String boneName, Animator anim)
	{
		// Moves the homogeneous origin through the bone matrix of the given clip to find the hand
		// tag, where the emitter draws.
		computeTransform(boneMatrix, boneName, renderContext.meshes.getCachedMesh(TAGS_MESH),
				 anim, false);
		tempVector.set(0f, 0f, 0f, 1f);
		Matrix.transform(tempVector, tempVector, boneMatrix);
		tagEffect.draw(renderContext, tempVector.x, tempVector.y, tempVector.z);
	}

	protected void drawArcTag(RenderContext renderContext,
			String boneName, Animator anim, Quaternion bounds)
	{
		// Starts from the homogeneous origin (0, 0, 0, 1). The tag mesh comes from the suit or
		// pose set according to the mode, and project turns the point into coordinates that are
		// divided by w.
		bounds.set(0f, 0f, 0f, 1f);
		drawWithTransform(renderContext, createTransform(boneName,
				renderContext.meshes.getCachedMesh(inSuitMode ? TAGS_MESH : TAGS_POSE_MESH), anim, false));
		renderContext.project(bounds, bounds);
		// A tag that does not project in front of the viewer is moved out of touch range
		if(bounds.w > 0.0f) {
			bounds.divide(bounds.w);
		} else {
			bounds.set(-999.0f, -999.0f, -999.0f, 1.0f);
		}
	}

	/**
	 * The old repulsor player is stopped and released before a new one is made for the chosen
	 * armor. The position is moved only outside suit mode, because suit mode keeps its own
	 * placement at -14.
	 */
	public void setArmorSkin(String armorMode) {
        if(null != repulsorSound) {
            repulsorSound.stop();
            repulsorSound.release();
            repulsorSound = null;
        }
		if (armorMode.contentEquals(DEFAULT_ARMOR)) {
			markDefault = true;
			ironPatriotActive = false;
            if(soundEnabled) {
                repulsorSound = createSoundPlayer("repulsor");
            }
			if(!inSuitMode) {
				position.set(0.0f, 0.0f, -10.5f);
			}
		} else if (armorMode.contentEquals("ironpatriot")) {
            ironPatriotActive = true;
            markDefault = false;
            if(soundEnabled) {
                repulsorSound = createSoundPlayer("repulsor_ironpatriot");
            }
            if(!inSuitMode) {
                position.set(0.0f, 0.0f, -10.5625f);
            }
        }
	}
	
	public void setNotifyEnabled(boolean enabled) {
		notifyEnabled = enabled;
	}

	/**
	 * Entry point for a notification. It queues the right shoulder shot and marks the right hand
	 * tag so the shot spawns a MailIcon. It returns false and marks nothing when a clip is already
	 * queued. Clips queued outside suit mode wait, since update processes pendingAnim only in suit
	 * mode.
	 */
	public boolean triggerRightShoulder() {
		boolean success = true;
		if(pendingAnim == null) {
			pendingAnim = RIGHT_SHOULDER_ANIM;
			rightTagShown = true;
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * aspect rescales one axis before the distance test. Above 1 it divides the y offset (aspect 2
	 * turns 0.3 into 0.15); otherwise it multiplies the x offset. A touch exactly at the radius
	 * misses.
	 */
	protected boolean hitTest(float x, float y, float aspect,
			Quaternion bounds, float touchRadius)
	{
		float adjXDelta =  (x - bounds.x);
		float adjYDelta = (y - bounds.y);
		if (aspect > 1.0f) {
			adjYDelta /= aspect;
		} else {
			adjXDelta *= aspect;
		}
		// Length of the adjusted offset; for example 0.1 and 0.1 give about 0.141, which is inside
		// a 0.2 radius.
		float distance = Vector3.distance(0.0f, 0.0f, 0.0f,
				adjXDelta, adjYDelta, 0.0f);
		return distance < touchRadius;
	}

	@Override
	public boolean checkCollision(float x, float y, float aspect,
			boolean clicked, int pointer) {
		// A paused figure reports no collision. Targets are tested in order, and the first hit
		// wins, so a touch inside both a shoulder and the arc only counts as a shoulder tap. Touch
		// handlers run only when clicked is set. A hover still reports the collision.
		boolean collision = false;
		if (!paused) {
			if (inSuitMode) {
				collision = hitTest(x, y, aspect,
						leftShoulderBounds, leftTouchRadius);
				if (collision && clicked) {
					// The offsets passed to the handlers are tag position minus touch position.
					onShoulderTap(leftShoulderBounds.x - x,
							leftShoulderBounds.y - y, pointer, true);
				}
				if (!collision) {
					collision = hitTest(x, y, aspect,
							rightShoulderBounds, rightTouchRadius);
					if (collision && clicked) {
						onShoulderTap(rightShoulderBounds.x - x,
								rightShoulderBounds.y - y, pointer, false);
					}
				}
				if (!collision) {
					collision = hitTest(x, y, aspect,
							arcBounds, arcTouchRadius);
					if (collision && clicked) {
						onHeadTap(arcBounds.x - x,
								arcBounds.y - y, pointer);
					}
				}
				if(!collision) {
					collision = super.checkCollision(x, y, aspect, clicked, pointer);
				}
			} else {
				// Outside suit mode only the arc is a target, with the wider 0.5 radius, before
				// falling back to the body hit test.
				collision = hitTest(x, y, aspect,
						arcBounds, wideTouchRadius);
				if (collision && clicked) {
					onHeadTap(arcBounds.x - x,
							arcBounds.y - y, pointer);
				}
				if(!collision) {
					collision = super.checkCollision(x, y, aspect, clicked, pointer);
				}
			}
		}
		return collision;
	}

	@Override
	public void release(RenderContext renderContext) {
		if (inSuitMode) {
			if (markDefault) {
				renderContext.textures.unloadTexture("head_diffuse");
				renderContext.textures.unloadTexture("head_normal");
				renderContext.textures.unloadTexture("head_spec");
				renderContext.textures.unloadTexture("legs_diffuse");
				renderContext.textures.unloadTexture("legs_spec");
			} else if (ironPatriotActive) {
                renderContext.textures.unloadTexture("head_diffuse_ip");
                renderContext.textures.unloadTexture("head_normal_ip");
                renderContext.textures.unloadTexture("head_spec_ip");
				renderContext.textures.unloadTexture("torso_diffuse_ip");
				renderContext.textures.unloadTexture("torso_normal_ip");
				renderContext.textures.unloadTexture("torso_spec_ip");
				renderContext.textures.unloadTexture("legs_diffuse_ip");
				renderContext.textures.unloadTexture("legs_spec");
			}
			renderContext.textures.unloadTexture("legs_normal");
		}
		renderContext.textures.unloadTexture("torso_diffuse");
		renderContext.textures.unloadTexture("torso_normal");
		renderContext.textures.unloadTexture("torso_spec");

		if (inSuitMode) {
			renderContext.meshes.unloadMesh(HEAD_MESH, true);
			renderContext.meshes.unloadMesh(EYES_MESH);
			renderContext.meshes.unloadMesh(TORSO_MESH, true);
			renderContext.meshes.unloadMesh(LEGS_MESH, true);
			renderContext.meshes.unloadMesh(ARC_MESH);
			renderContext.meshes.unloadMesh(REPULSOR_MESH);
			renderContext.meshes.unloadMesh(TAGS_MESH);
            if(ironPatriotActive) {
                renderContext.meshes.unloadMesh(HEAD_EXTRAS_MESH, true);
                renderContext.meshes.unloadMesh(TORSO_EXTRAS_MESH, true);
            }
		} else {
			if(markDefault) {
				renderContext.meshes.unloadMesh(TORSO_POSE_MESH, true);
				renderContext.meshes.unloadMesh(ARC_POSE_MESH);
			} else {
				renderContext.meshes.unloadMesh(TORSO_POSE_IP_MESH, true);
				renderContext.meshes.unloadMesh(ARC_POSE_IP_MESH);
			}
			renderContext.meshes.unloadMesh(TAGS_POSE_MESH);
		}
	}

	public void setTapEnabled(boolean enabled) {
		tapEnabled = enabled;
	}

	/**
	 * Same as triggerRightShoulder, for the left hand: the shot spawns an SmsIcon and announces a
	 * text message.
	 */
	public boolean triggerLeftShoulder() {
		boolean success = true;
		if(pendingAnim == null) {
			pendingAnim = LEFT_SHOULDER_ANIM;
			leftTagShown = true;
		} else {
			success = false;
		}
		return success;
	}

	public void requestVoice() {
		voiceRequested = true;
	}

	/**
	 * Acts only on a real change. Turning sound on rebuilds the repulsor player for the current
	 * armor. Turning it off releases all three players and resets the announcer's pending calendar
	 * item.
	 */
	public void setSoundEnabled(boolean enabled) {
		boolean oldSoundEnabled = soundEnabled;
		soundEnabled = enabled;
		if(soundEnabled != oldSoundEnabled) {
			if(soundEnabled) {
				if(null != repulsorSound) {
					repulsorSound.stop();
					repulsorSound.release();
					repulsorSound = null;
				}
				if (markDefault) {
					repulsorSound = createSoundPlayer("repulsor");
				} else if (ironPatriotActive) {
					repulsorSound = createSoundPlayer("repulsor_ironpatriot");
				}
			} else {
				if(null != repulsorSound) {
					repulsorSound.release();
					repulsorSound = null;
				}
				if(null != voiceSound) {
					voiceSound.release();
					voiceSound = null;
				}
				if(null != idleVoice) {
					idleVoice.release();
					idleVoice = null;
				}
				if(ANNOUNCER != null) {
					ANNOUNCER.resetIfCalendarPending();
				}
			}
		}
	}

	public void setFlipped(boolean enabled) {
		flipped = enabled;
	}

	/**
	 * Only during a recoil clip: progress 0.25 gives 0.75, and at any other time it returns 0.
	 */
	public float getArcProgress() {
		if((animator == LEFT_SHOULDER_RECOIL) || (animator == RIGHT_SHOULDER_RECOIL)) {
			return 1.0f - animator.getProgress();
		} else {
			return 0.0f;
		}
	}

	@Override
	public void detach() {
		if(null != repulsorSound) {
			repulsorSound.release();
			repulsorSound = null;
		}
		if(null != voiceSound) {
			voiceSound.release();
			voiceSound = null;
		}
		if(null != idleVoice) {
			idleVoice.release();
			idleVoice = null;
		}
		if(ANNOUNCER != null) {
			ANNOUNCER.resetIfCalendarPending();
		}
	}

	public void setVibrateOnTap(boolean enabled) {
		vibrateOnTap = enabled;
	}

	/**
	 * Acts only on a change. Entering suit mode moves the figure back to -14 at scale 8 and starts
	 * idle. Leaving restores the armor's pose placement and scale 2, faces it back to 180 degrees
	 * and drops the clip.
	 */
	public void setInSuitMode(boolean enabled) {
		boolean oldSuitMode = inSuitMode;
		inSuitMode = enabled;
		if(oldSuitMode != inSuitMode) {
			if(inSuitMode) {
				position.set(0.0f, 0.0f, -14.0f);
				scale.set(8.0f, 8.0f, 8.0f);
				animator = IDLE_ANIM;
				animator.start();
			} else {
				if(ironPatriotActive) {
					position.set(0.0f, 0.0f, -10.5625f);
				} else {
					position.set(0.0f, 0.0f, -10.5f);
				}
				scale.set(2.0f, 2.0f, 2.0f);
				orientation.w = 180.0f;
				animator = null;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer soundPlayer) {
		if(null != soundPlayer) {
			if(soundPlayer.equals(voiceSound)) {
				voiceSound.release();
				voiceSound = null;
			} else if(soundPlayer.equals(idleVoice)) {
				idleVoice.release();
				idleVoice = null;
			}
		}
	}
}
