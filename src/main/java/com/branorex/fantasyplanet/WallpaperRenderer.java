/*
 * Draws an animated planet wallpaper with Rajawali from three stacked planes: stars, planet and
 * corona. Each plane's shaders come from ShaderFactory. Each frame, onRender adds rotationSpeed
 * times rotationDirection to mTime and hands the result to both materials and both fragment
 * shaders. When PlanetFragmentShader sees the sine of time change slope, it sets the static
 * isSwitchingTxt flag; the next onRender then picks a random color, swaps the two planet texture
 * names and clears the flag. A fast horizontal swipe starts a FastRun thread that nudges mTime,
 * sharing the runFast lock with onRender. initScene creates the shaders and textures that onRender
 * uses.
 */
package com.branorex.fantasyplanet;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.branorex.fantasyplanet.Utils.COLOR;
import com.branorex.fantasyplanet.materials.CoronaFragmentShader;
import com.branorex.fantasyplanet.materials.CustomRawVertexShader;
import com.branorex.fantasyplanet.materials.PlanetFragmentShader;
import com.branorex.fantasyplanet.materials.ShaderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.Renderer;

public class WallpaperRenderer extends Renderer {

	private Object3D	planetPlane;

	private Texture		planetText1;
	private Texture		planetText2;

	private Material	planetMaterial;

	private Object3D	starsPlane;
	private Material	starsMaterial;

	private Object3D			planetCoronaPlane;
	private Material			planetCoronaMaterial;

	private CoronaFragmentShader	coronaFragmentShader;
	private PlanetFragmentShader 	planetFragmentShader;

	private Random		random;
	private FastRun		fastRun;
	/**
	 * Flipped by every updateTexture call; true maps to a corona mix sign of -1 and false to 1.
	 */
	private boolean		order					= true;

	private float		rotationSpeed			= 0.001f;
	/**
	 * Animation time written by both the render thread and the FastRun thread, and only changed
	 * while holding the runFast lock.
	 */
	public float 		mTime					= 0.0f;

	private int			screenWidth				= -1;
	/**
	 * Starts at 1; FastRun sets it to 1 or -1 and never restores it, so later frames keep turning
	 * the way of the last fast swipe.
	 */
	private float		rotationDirection		= 1;

	/**
	 * Each renderer takes the next sid value as its id, which onResume compares with the pending
	 * refresh id.
	 */
	public int			id						= 0;
	public static int	sid						= 0;

	long				timestamp				= 0;

	float				x1, x2, y1, y2;
	boolean				isRight2Left			= false;

	/**
	 * True while a FastRun burst is running; the same object also serves as the lock around mTime.
	 */
	AtomicBoolean		runFast					= new AtomicBoolean(false);
	FPSCounter			fpsCounter				= new FPSCounter();

	/**
	 * Static, so every renderer and shader shares it: PlanetFragmentShader sets it, both fragment
	 * shaders skip their uniform upload while it is set, and updateTexture clears it.
	 */
	public static final AtomicBoolean	isSwitchingTxt	= new AtomicBoolean(false);
	private COLOR						color1a, color2a;

	public WallpaperRenderer(final Context context) {
		super(context);
		// Utils.init(context) is called before any other Utils lookup in this constructor.
		Utils.init(context);
		initDisplayMetrics();

		color1a = Utils.getInitialColor1();
		color2a = Utils.getInitialColor2();

		fastRun = new FastRun();
		random = new Random();
		rotationSpeed = Utils.getRotationSpeed();
		id = sid++;
	}

	private void initDisplayMetrics() {
		screenWidth = (int) Utils.getScreenWidth();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A value of -1 means no refresh is pending. The renderer whose id equals the value leaves
		// the request alone. Any other renderer applies the colors and clears the request.
		final int refreshId = Utils.shouldRefreshColor();
		rotationSpeed = Utils.getRotationSpeed();
		if (refreshId != -1 && refreshId != this.id) {
			// Before initScene the shaders are null, so the new colors are not applied, yet the
			// request below is still cleared.
			if (planetFragmentShader != null && coronaFragmentShader != null) {
				planetFragmentShader.updateColors(Utils.getInitialColor1(), Utils.getInitialColor2());
				coronaFragmentShader.updateColors(Utils.getInitialColor1(), Utils.getInitialColor2());
			}
			Utils.setRefreshColorId(-1);
		}
	}

	private void preparePlane() {
		final Camera mCamera = getCurrentCamera();
		final float filedOfView = (float) mCamera.getFieldOfView();
		// bg is the visible height at distance camZ plus a margin of 10. For a 45° field of view
		// and camZ 120: tan(22.5°) ≈ 0.414, so bg ≈ 0.414 · 120 · 2 + 10 ≈ 109.4.
		final float tanFOV = (float) Math.tan(0.5 * Math.toRadians(filedOfView));
		float camZ = (float) mCamera.getFarPlane();
		mCamera.setZ(camZ);
		mCamera.setLookAt(0, 0, 0.0f);
		final float bg = tanFOV * camZ * 2.0f + 10.0f;
		float planetSizeSquareX;
		// Only an undefined orientation divides by the aspect ratio; every other orientation
		// multiplies by it.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
			planetSizeSquareX = bg / Utils.getScreenAspectRatio();
		} else {
			planetSizeSquareX = bg * Utils.getScreenAspectRatio();
		}

		// The planet is a square at 80% of the width, while the corona and stars cover the full
		// width by bg height.
		planetPlane = new Plane(planetSizeSquareX * 0.8f, planetSizeSquareX * 0.8f, 1, 1, Vector3.Axis.Z);
		planetCoronaPlane = new Plane(planetSizeSquareX, bg, 1, 1, Vector3.Axis.Z);
		starsPlane = new Plane(planetSizeSquareX, bg, 1, 1, Vector3.Axis.Z);

	}

	private void prepareMaterials() {

		planetFragmentShader = (PlanetFragmentShader) ShaderFactory.CreatePlanetShader(ShaderFactory.TYPE.FRAGMENT_SHADER);
		final CustomRawVertexShader planetVShader = (CustomRawVertexShader) ShaderFactory.CreatePlanetShader(ShaderFactory.TYPE.VERTEX_SHADER);
		planetMaterial = new Material(planetVShader, planetFragmentShader);
		planetMaterial.enableTime(true);

		coronaFragmentShader = (CoronaFragmentShader) ShaderFactory.CreatePlanetCoronaShader(ShaderFactory.TYPE.FRAGMENT_SHADER);
		final CustomRawVertexShader coronaVShader = (CustomRawVertexShader) ShaderFactory.CreatePlanetCoronaShader(ShaderFactory.TYPE.VERTEX_SHADER);

		planetCoronaMaterial = new Material(coronaVShader, coronaFragmentShader);
		planetCoronaMaterial.enableTime(true);
		final PlanetFragmentShader backgroundFShader = (PlanetFragmentShader) ShaderFactory.CreateBackgroundStarsShader(ShaderFactory.TYPE.FRAGMENT_SHADER);
		final CustomRawVertexShader backgroundVShader = (CustomRawVertexShader) ShaderFactory.CreateBackgroundStarsShader(ShaderFactory.TYPE.VERTEX_SHADER);
		starsMaterial = new Material(backgroundVShader, backgroundFShader);
		starsMaterial.enableTime(true);

	}

	@Override
	protected void initScene() {
		// Planes and materials must exist before the textures are added and the materials assigned
		// below.
		preparePlane();
		prepareMaterials();

		try {

			planetText1 = new Texture("earthColors", R.drawable._crater_1);
			planetText2 = new Texture("earthColors1", R.drawable.tex07);

			planetMaterial.addTexture(planetText1);
			planetMaterial.addTexture(planetText2);

		}
		catch (final ATexture.TextureException e) {
			// If loading a texture fails, the scene is still built with whatever textures were
			// added before the failure.
			e.printStackTrace();
		}

		planetPlane.setMaterial(planetMaterial);
		planetCoronaPlane.setMaterial(planetCoronaMaterial);
		starsPlane.setMaterial(starsMaterial);
		// Nothing writes depth and the planet and corona blend, so a later plane is drawn over an
		// earlier one with its transparent parts see-through.
		starsPlane.setDepthMaskEnabled(false);
		planetPlane.setTransparent(true);
		planetCoronaPlane.setTransparent(true);

		// Children are added in drawing order, stars first and corona last.
		getCurrentScene().addChild(starsPlane);
		getCurrentScene().addChild(planetPlane);
		getCurrentScene().addChild(planetCoronaPlane);

		// The plane sizes were computed from the camera's far plane before this reset.
		getCurrentCamera().setFarPlane(140);
		getCurrentCamera().setPosition(0, 0, 120);
		getCurrentCamera().setLookAt(0, 0, 0);

		getCurrentScene().setBackgroundColor(0);
	}

	public void setAuraIntesityValue(float value) {
		coronaFragmentShader.setAuraIntesityValue(value);
	}

	public void setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	@Override
	public void onTouchEvent(final MotionEvent touchevent) {

		switch (touchevent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				x1 = touchevent.getX();
				y1 = touchevent.getY();
				timestamp = System.currentTimeMillis();
				break;
			}
			case MotionEvent.ACTION_UP: {
				x2 = touchevent.getX();
				y2 = touchevent.getY();
				final long swipeTimestamp = System.currentTimeMillis() - timestamp;
				final float diffX = (x1 - x2);
				// This is recorded on every release, fast or not, and FastRun reads it when the
				// next burst starts.
				this.isRight2Left = x1 > x2;
				// pr is milliseconds per pixel of horizontal travel. A 400 px swipe in 600 ms
				// gives 1.5, which is under 3. On a 1080 px screen the swipe must cover more than
				// 360 px (integer division).
				final double pr = swipeTimestamp / (Math.abs(diffX));
				if (Math.abs(diffX) > this.screenWidth / 3 && pr < 3) {
					performFastSwipe();
				}
				break;
			}
		}
	}

	@Override
	public void onOffsetsChanged(final float xOffset, final float yOffset, final float xOffsetStep, final float yOffsetStep, final int xPixelOffset,
			final int yPixelOffset) {
		// Any change of home-screen offset sets the frame rate to 24, whatever the offsets are.
		setFrameRate(24);
	}

	private void performFastSwipe() {

		// No burst starts while a texture switch is pending or another burst runs. Each accepted
		// swipe starts a new thread on the same FastRun instance.
		if (!isSwitchingTxt.get() && !runFast.get()) {
			runFast.set(true);
			new Thread(fastRun).start();
		}
	}

	public void updateColorPalette(final COLOR firstColor) {
		if (planetFragmentShader != null && coronaFragmentShader != null) {
			// Both slots get the same color, so the blend shows one color until the next swap.
			color2a = firstColor;
			color1a = firstColor;
			planetFragmentShader.updateColors(color1a, color2a);
			coronaFragmentShader.updateColors(color1a, color2a, order ? -1.0f : 1.0f);
		}
	}

	private COLOR swapColors() {
		// The user color list must not be empty, or nextInt throws. The old second color becomes
		// the first and a random pick becomes the second, so the blend continues from the color
		// already showing.
		final List<COLOR> colorsList = new ArrayList<COLOR>(Utils.getUserColorList());
		final int rand = random.nextInt(colorsList.size());
		final COLOR temp1a = color2a;
		color2a = colorsList.get(rand);
		color1a = temp1a;
		planetFragmentShader.updateColors(color1a, color2a);
		coronaFragmentShader.updateColors(color1a, color2a, order ? -1.0f : 1.0f);
		return color2a;
	}

	private void updateTexture() {
		synchronized (isSwitchingTxt) {
			try {
				// Both branches exchange the two texture names; afterwards order is inverted,
				// which also flips the corona mix sign used by the next swapColors.
				if (order) {
					final String tempName = planetText2.getTextureName();
					planetText2.setTextureName(planetText1.getTextureName());
					planetText1.setTextureName(tempName);
				} else {
					final String tempName = planetText1.getTextureName();
					planetText1.setTextureName(planetText2.getTextureName());
					planetText2.setTextureName(tempName);
				}
				order = order ? false : true;
				isSwitchingTxt.set(false);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRender(final long ellapsedRealtime, final double deltaTime) {
		super.onRender(ellapsedRealtime, deltaTime);
		// Time advances by a fixed step per frame, not by deltaTime. At 24 fps and 0.001 that is
		// 0.024 per second.
		// The burst thread also adds to mTime, so both add under the same lock.
		synchronized (runFast) {
			mTime += rotationSpeed * rotationDirection;
		}
		planetMaterial.setTime(mTime);
		planetCoronaMaterial.setTime(mTime);
		planetFragmentShader.setTime(mTime);
		coronaFragmentShader.setTime(mTime);
		// The flag was set during shader parameter upload, so the swap happens on the render
		// thread one frame after the turn was detected.
		if (isSwitchingTxt.get()) {
			swapColors();
			updateTexture();
		}
	}

	private class FastRun implements Runnable {
		@Override
		public void run() {
			// The swipe direction is fixed for the rest of the run.
			rotationDirection = isRight2Left ? 1.0f : -1.0f;
			// Adds 24 steps of 0.001 in the chosen direction, 0.024 in total, with about 5 ms
			// between steps.
			for (int i = 0; i < 24; i++) {
				synchronized (runFast) {
					mTime += rotationDirection * 0.001f;
				}
				SystemClock.sleep(5);
			}
			// Clearing this lets performFastSwipe accept the next swipe.
			runFast.set(false);
		}
	}

	class FPSCounter {
		long	startTime	= System.nanoTime();
		int		frames		= 0;

		public void logFrame() {
			frames++;
			// Counts logFrame calls and, once a second has passed, logs the count with the current
			// time and starts over.
			if (System.nanoTime() - startTime >= 1000000000) {
				Log.e("DEBUG", "fps: " + frames + "  \ttime: " + WallpaperRenderer.this.mTime);
				frames = 0;
				startTime = System.nanoTime();
			}
		}
	}

}
