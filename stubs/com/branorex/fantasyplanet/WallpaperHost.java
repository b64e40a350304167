/*
 * Plays the host, Android, for this wallpaper under Robolectric: the system binds the service and
 * shows its engine, the GL thread drives the renderer, the user touches and scrolls the home
 * screen, and the wallpaper picker opens the settings. It prints what each step did, read from
 * the real objects. Run it with: mvn -q test -Dtest=WallpaperHost
 */
package com.branorex.fantasyplanet;

import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.internal.os.HandlerCaller;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	/** Binds the wallpaper as the system does: creates the service and its engine, attaches and creates it. */
	static WallpaperService.Engine startEngine() {
		FantasyPlanetWallpaper service = Robolectric.buildService(FantasyPlanetWallpaper.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		ReflectionHelpers.setField(engine, "mCaller",
				new HandlerCaller(service, Looper.getMainLooper(), message -> { }, true));
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	/** Shows the engine, then the GL thread's part: surface created and sized, which builds the scene. */
	static WallpaperService.Engine showWallpaper() {
		WallpaperService.Engine engine = startEngine();
		engine.onVisibilityChanged(true);
		int width = (int) Utils.getScreenWidth(), height = (int) Utils.getScreenHeight();
		// Called on the caller's thread with null config and GL, whereas Rajawali's GL thread
		// passes the real ones.
		FantasyPlanetWallpaper.sRenderer.onRenderSurfaceCreated(null, null, width, height);
		FantasyPlanetWallpaper.sRenderer.onRenderSurfaceSizeChanged(null, width, height);
		return engine;
	}

	static void frames(WallpaperRenderer renderer, int count) {
		for (int i = 0; i < count; i++)
			renderer.onRenderFrame(null);
	}

	static void touch(WallpaperService.Engine engine, int action, float x) {
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 500, 0));
	}

	/** The user's swipe from x = from to x = to, taking millis, then the wait for the burst it started, if any. */
	static void swipe(WallpaperService.Engine engine, WallpaperRenderer renderer, float from, float to, long millis)
			throws InterruptedException {
		touch(engine, MotionEvent.ACTION_DOWN, from);
		Thread.sleep(millis);
		touch(engine, MotionEvent.ACTION_UP, to);
		while (renderer.runFast.get())
			Thread.sleep(1);
	}

	static Material material(WallpaperRenderer renderer, int plane) {
		return renderer.getCurrentScene().getChildrenCopy().get(plane).getMaterial();
	}

	/** The last value the material's shaders uploaded to the uniform. */
	static float[] uniform(Material material, String name) {
		return ShadowGLES20.getUniform((Integer) ReflectionHelpers.getField(material, "mProgramHandle"), name);
	}

	static Object field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	static String textures(WallpaperRenderer renderer) {
		return ((ATexture) field(renderer, "planetText1")).getTextureName() + ", "
				+ ((ATexture) field(renderer, "planetText2")).getTextureName();
	}

	@Test
	public void run() throws Exception {
		WallpaperService.Engine engine = showWallpaper();
		WallpaperRenderer renderer = FantasyPlanetWallpaper.sRenderer;
		System.out.println("engine shown, renderer id " + renderer.id + ", screen width " + Utils.getScreenWidth());
		frames(renderer, 100);
		System.out.println("after 100 frames: mTime " + renderer.mTime);
		int index = 0;
		for (Object3D plane : renderer.getCurrentScene().getChildrenCopy())
			System.out.println("plane " + index++ + " drawn: " + plane.getMaterial().getTextureList().size() + " textures, blending "
					+ plane.isBlendingEnabled() + ", depth mask " + plane.isDepthMaskEnabled());

		Material planet = material(renderer, 1);
		Material corona = material(renderer, 2);
		for (String name : new String[] { "uTime", "delta", "uRadius", "uColor2a", "earthColors", "earthColors1" })
			System.out.println("planet uniform " + name + " = " + Arrays.toString(uniform(planet, name)));
		for (String name : new String[] { "uAuraIntensity", "uNoiseExtraOffset", "uRevAspect" })
			System.out.println("corona uniform " + name + " = " + Arrays.toString(uniform(corona, name)));

		String colors = field(renderer, "color1a") + " -> " + field(renderer, "color2a");
		String textures = textures(renderer);
		int count = 0;
		while (textures.equals(textures(renderer)) && count++ < 2000)
			frames(renderer, 1);
		System.out.println("switch at the turning point, mTime " + renderer.mTime + " (\u03c0/2 = 1.5708): colors "
				+ colors + " became " + field(renderer, "color1a") + " -> " + field(renderer, "color2a") + ", textures "
				+ textures + " became " + textures(renderer) + ", switch raised " + WallpaperRenderer.isSwitchingTxt.get());

		float width = Utils.getScreenWidth();
		float before = renderer.mTime;
		swipe(engine, renderer, width * 0.9f, width * 0.1f, 0);
		System.out.println("fast swipe right to left: mTime " + before + " -> " + renderer.mTime);
		before = renderer.mTime;
		swipe(engine, renderer, width * 0.1f, width * 0.9f, 0);
		System.out.println("fast swipe left to right: mTime " + before + " -> " + renderer.mTime);
		before = renderer.mTime;
		frames(renderer, 10);
		System.out.println("10 frames later, the direction stays: mTime " + before + " -> " + renderer.mTime);

		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		System.out.println("offsets changed: frame rate " + renderer.getFrameRate());

		renderer.mTime = (float) (Math.PI * 3) + 0.1f;
		engine.onVisibilityChanged(false);
		System.out.println("hidden at mTime 3\u03c0 + 0.1: mTime " + renderer.mTime);
		engine.onVisibilityChanged(true);

		WallpaperPreferenceActivity settings = Robolectric.buildActivity(WallpaperPreferenceActivity.class).setup().get();
		int[] slots = { R.id.tvColor1, R.id.tvColor2, R.id.tvColor3, R.id.tvColor4, R.id.tvColor5 };
		StringBuilder shown = new StringBuilder();
		for (int slot : slots)
			shown.append(settings.findViewById(slot).getTag()).append(' ');
		System.out.println("settings opened, full screen " + ((settings.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) + ", slots: " + shown);
		SeekBar aura = settings.findViewById(R.id.auraIntensitySeekBar);
		SeekBar speed = settings.findViewById(R.id.rotationSpeedSeekBar);
		System.out.println("aura bar " + aura.getProgress() + ", speed bar " + speed.getProgress());

		settings.findViewById(R.id.tvColor4).performClick();
		LinearLayout column = ShadowDialog.getLatestDialog().findViewById(R.id.buttonsColumn1);
		column.getChildAt(0).performClick();
		System.out.println("picked " + settings.findViewById(R.id.tvColor4).getTag() + " in the dialog: saved "
				+ savedColors(settings) + ", renderer colors " + field(renderer, "color1a") + " -> "
				+ field(renderer, "color2a") + ", refresh id " + Utils.shouldRefreshColor());

		aura.setProgress(80);
		shadowOf(aura).getOnSeekBarChangeListener().onStopTrackingTouch(aura);
		frames(renderer, 1);
		System.out.println("aura bar at 80: corona uAuraIntensity " + uniform(corona, "uAuraIntensity")[0]
				+ ", saved " + Utils.getAuraIntensity());
		speed.setProgress(30);
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		before = renderer.mTime;
		frames(renderer, 1);
		System.out.println("speed bar at 30: one frame moves mTime by " + (renderer.mTime - before) + ", saved "
				+ Utils.getRotationSpeed());

		for (int slot = 1; slot < slots.length; slot++) {
			settings.findViewById(slots[slot]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonNoColor).performClick();
		}
		settings.findViewById(R.id.tvColor1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonNoColor).performClick();
		System.out.println("no color on the last color: saved " + savedColors(settings) + ", toast \""
				+ ShadowToast.getTextOfLatestToast() + "\"");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		System.out.println("surface destroyed: sRenderer " + FantasyPlanetWallpaper.sRenderer);
	}

	private static String savedColors(WallpaperPreferenceActivity settings) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(settings).getString("planetColors", null);
	}
}
