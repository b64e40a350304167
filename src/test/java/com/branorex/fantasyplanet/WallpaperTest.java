/*
 * Shows the wallpaper through WallpaperHost and checks the renderer frame by frame: the manifest
 * entries, the scene's three planes, how mTime grows and what each frame uploads, and the switch
 * at the turning point. It also covers the isSwitchingTxt flag, swipe bursts that run on another
 * thread while runFast is set, and the reset of mTime when hidden far from zero. Finally it checks
 * which renderer a resume or a destroyed surface acts on, through the static sRenderer and the
 * shared refresh id.
 */
package com.branorex.fantasyplanet;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.branorex.fantasyplanet.Utils.COLOR;
import com.branorex.fantasyplanet.materials.PlanetFragmentShader;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.branorex.fantasyplanet.WallpaperHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private WallpaperService.Engine engine;
	private WallpaperRenderer renderer;

	@Before
	public void showWallpaper() {
		WallpaperRenderer.isSwitchingTxt.set(false);
		Utils.setRefreshColorId(-1);
		engine = WallpaperHost.showWallpaper();
		renderer = FantasyPlanetWallpaper.sRenderer;
	}

	@Test
	public void systemFindsTheServiceAndItsSettings() throws Exception {
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// One service answers the wallpaper action, and it requires BIND_WALLPAPER, so only the
		// system can bind it.
		assertEquals(1, found.size());
		assertEquals(FantasyPlanetWallpaper.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		assertEquals(WallpaperPreferenceActivity.class.getName(),
				new WallpaperInfo(context, found.get(0)).getSettingsActivity());
		assertNotNull(renderer);
	}

	@Test
	public void sceneAddsStarsThenPlanetThenCorona() {
		frames(renderer, 1);
		List<Object3D> planes = renderer.getCurrentScene().getChildrenCopy();
		assertEquals(3, planes.size());
		// Plane 0 carries no texture; plane 1 holds the two planet textures, in this order before
		// any switch.
		assertEquals(0, planes.get(0).getMaterial().getTextureList().size());
		assertEquals("earthColors", planes.get(1).getMaterial().getTextureList().get(0).getTextureName());
		assertEquals("earthColors1", planes.get(1).getMaterial().getTextureList().get(1).getTextureName());
		// nothing writes depth, so each later plane is drawn over the earlier ones, blended
		for (Object3D plane : planes)
			assertFalse(plane.isDepthMaskEnabled());
		assertTrue(planes.get(1).isBlendingEnabled() && planes.get(2).isBlendingEnabled());
	}

	@Test
	public void framesAdvanceTimeAndUploadIt() {
		frames(renderer, 51);
		// 51 steps of the default 0.001 give 0.051, yet uTime holds 0.05: the uploaded value is
		// the time before the last step, so uploads trail mTime by one step.
		assertEquals(0.051f, renderer.mTime, 1e-5);
		Material planet = material(renderer, 1), corona = material(renderer, 2);
		assertEquals(0.05f, uniform(planet, "uTime")[0], 1e-5);
		assertEquals(Math.sin(0.05), uniform(planet, "delta")[0], 1e-5);
		assertEquals(Math.sin(0.05), uniform(corona, "delta")[0], 1e-5);
		assertEquals(-0.05f * 0.35f, uniform(corona, "uNoiseExtraOffset")[1], 1e-5);
		assertEquals(0.3f, uniform(corona, "uAuraIntensity")[0], 1e-6);
		assertEquals(Utils.getScreenReverseAspectRatio(), uniform(corona, "uRevAspect")[0], 1e-6);
	}

	@Test
	public void turningPointSwitchesPaletteAndTextures() {
		Object oldTarget = field(renderer, "color2a");
		// 1.56 is just below π/2 (1.5708), and 20 steps of 0.001 carry mTime to 1.58, so the
		// switch falls within these frames.
		renderer.mTime = 1.56f;
		frames(renderer, 20);
		assertEquals(oldTarget, field(renderer, "color1a"));
		assertTrue(Utils.getUserColorList().contains(field(renderer, "color2a")));
		assertEquals("earthColors1, earthColors", textures(renderer));
		assertFalse(WallpaperRenderer.isSwitchingTxt.get());
	}

	@Test
	public void noUploadsWhileSwitching() {
		frames(renderer, 10);
		Material corona = material(renderer, 2);
		float delta = uniform(corona, "delta")[0];
		// With the flag up a frame uploads nothing to either material; the next frame uploads
		// again although the test never lowers the flag.
		WallpaperRenderer.isSwitchingTxt.set(true);
		frames(renderer, 1);
		assertEquals(delta, uniform(corona, "delta")[0], 0);
		assertEquals(delta, uniform(material(renderer, 1), "delta")[0], 0);
		frames(renderer, 1);
		assertTrue(uniform(corona, "delta")[0] != delta);
	}

	@Test
	public void fastSwipeRunsOneBurstAndKeepsItsDirection() throws Exception {
		// 130 px is more than a third of the screen's width, less than a third of its height
		swipe(engine, renderer, 300, 170, 0);
		// swipe returns only after the burst, here +0.024; the 200 px left-to-right swipe takes it
		// back by 0.024, and later frames keep that direction at 0.001 each, reaching -0.01 after
		// 10.
		assertEquals(0.024f, renderer.mTime, 1e-5);
		swipe(engine, renderer, 100, 300, 0);
		assertEquals(0f, renderer.mTime, 1e-5);
		frames(renderer, 10);
		assertEquals(-0.01f, renderer.mTime, 1e-5);
	}

	@Test
	public void slowShortOrBlockedSwipesStartNoBurst() throws Exception {
		// None of these starts a burst: 130 px in 400 ms is too slow, 100 px is too short, and a
		// raised switch flag blocks the third.
		swipe(engine, renderer, 300, 170, 400);
		swipe(engine, renderer, 300, 200, 0);
		WallpaperRenderer.isSwitchingTxt.set(true);
		swipe(engine, renderer, 300, 100, 0);
		WallpaperRenderer.isSwitchingTxt.set(false);
		// With runFast already set, a new swipe starts nothing; touch is used because swipe would
		// wait for runFast to drop.
		renderer.runFast.set(true);
		touch(engine, MotionEvent.ACTION_DOWN, 300);
		touch(engine, MotionEvent.ACTION_UP, 100);
		assertEquals(0f, renderer.mTime, 0);
	}

	@Test
	public void hiddenPastThreePiResetsTime() {
		// Hidden with mTime beyond 3π (about 9.42) on either side, mTime returns to 0, and
		// forceResumeEngine(false) resets it the same way.
		renderer.mTime = -9.5f;
		engine.onVisibilityChanged(false);
		assertEquals(0f, renderer.mTime, 0);
		renderer.mTime = 9.5f;
		FantasyPlanetWallpaper.forceResumeEngine(false);
		assertEquals(0f, renderer.mTime, 0);
	}

	@Test
	public void visibleOrInsideThreePiKeepsTime() {
		renderer.mTime = 9.4f;
		engine.onVisibilityChanged(false);
		assertEquals(9.4f, renderer.mTime, 0);
		renderer.mTime = 9.5f;
		engine.onVisibilityChanged(true);
		assertEquals(9.5f, renderer.mTime, 0);
	}

	@Test
	public void surfaceDestroyedClearsOnlyItsOwnRenderer() {
		// the engine shown first is a preview; the wallpaper is set while it is still open
		WallpaperService.Engine running = startEngine();
		// The new engine's renderer now fills the static sRenderer; destroying the first engine's
		// surface leaves it, and only its own engine's destruction clears it to null.
		WallpaperRenderer runningRenderer = FantasyPlanetWallpaper.sRenderer;
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertSame(runningRenderer, FantasyPlanetWallpaper.sRenderer);
		running.onSurfaceDestroyed(running.getSurfaceHolder());
		assertNull(FantasyPlanetWallpaper.sRenderer);
	}

	private void saveColorsAndSpeed(String colors, int speed) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("planetColors", colors)
				.putInt("rotationSpeedProgress", speed).commit();
		Utils.reloadPreferences();
	}

	@Test
	public void resumeReappliesColorsForAnotherRenderersRequest() {
		saveColorsAndSpeed("GREEN#VIOLET", 0);
		// A refresh id of another renderer makes onResume reapply the saved preferences: VIOLET
		// becomes the target in both materials, one frame adds 0.0003 as at speed progress 0, and
		// the id is cleared to -1.
		Utils.setRefreshColorId(renderer.id + 1);
		renderer.onResume();
		frames(renderer, 1);
		assertEquals(0.0003f, renderer.mTime, 1e-7);
		assertEquals(COLOR.VIOLET.r1, uniform(material(renderer, 2), "uColor2a")[0], 0);
		assertEquals(COLOR.VIOLET.r1, uniform(material(renderer, 1), "uColor2a")[0], 0);
		assertEquals(-1, Utils.shouldRefreshColor());
	}

	@Test
	public void resumeWithItsOwnIdKeepsColors() {
		PlanetFragmentShader shader = (PlanetFragmentShader) field(renderer, "planetFragmentShader");
		Object target = field(shader, "color2a");
		saveColorsAndSpeed("GREEN#VIOLET", 21);
		// With its own id the renderer already shows these colors, so resume leaves the shader's
		// target and the id unchanged.
		Utils.setRefreshColorId(renderer.id);
		renderer.onResume();
		assertEquals(target, field(shader, "color2a"));
		assertEquals(renderer.id, Utils.shouldRefreshColor());
	}

	@Test
	public void offsetsChangedSetsFrameRate() {
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertEquals(24, renderer.getFrameRate(), 0);
	}
}
