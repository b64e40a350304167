/*
 * Checks Utils in a fresh Robolectric application. With nothing saved, init gives the colors BLUE,
 * RED, ORANGE, aura 0.3, speed 0.001 and the display's size. A saved "planetColors" string is read
 * as '#'-separated COLOR names in order, and reloadPreferences rereads it without a new init. It
 * also checks that COLOR values are opaque ARGB ints, and gathers 200 random draws into sets to
 * show that textures and effects stay within what each color and texture allows.
 */
package com.branorex.fantasyplanet;

import android.content.Context;
import android.preference.PreferenceManager;

import com.branorex.fantasyplanet.Utils.COLOR;
import com.branorex.fantasyplanet.Utils.TEXTURE;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultsAndScreenMetrics() {
		Utils.init(context);
		assertEquals(Arrays.asList(COLOR.BLUE, COLOR.RED, COLOR.ORANGE), Utils.getUserColorList());
		assertEquals(0.3f, Utils.getAuraIntensity(), 0);
		assertEquals(0.001f, Utils.getRotationSpeed(), 1e-7);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		assertEquals(width, Utils.getScreenWidth(), 0);
		assertEquals(height, Utils.getScreenHeight(), 0);
		assertEquals((float) width / height, Utils.getScreenAspectRatio(), 1e-6);
	}

	@Test
	public void savedColorsKeepTheirOrder() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("planetColors", "TEAl#GREEN").commit();
		Utils.init(context);
		assertEquals(Arrays.asList(COLOR.TEAl, COLOR.GREEN), Utils.getUserColorList());
		assertEquals(COLOR.GREEN, Utils.getInitialColor2());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("planetColors", "VIOLET").commit();
		Utils.reloadPreferences();
		// With one saved color both initial colors take it, so the pair is filled even from a
		// one-color list.
		assertEquals(COLOR.VIOLET, Utils.getInitialColor1());
		assertEquals(COLOR.VIOLET, Utils.getInitialColor2());
	}

	@Test
	public void colorsGiveOpaqueArgb() {
		// The leading ff is full alpha, which makes the literal a negative int, so the getter must
		// return those exact bits.
		assertEquals(0xff4c8cb2, COLOR.BLUE.getHexValue1());
		assertEquals(0xff193f99, COLOR.BLUE.getHexValue2());
		assertEquals(0xff339911, COLOR.GREEN.getHexValue2());
	}

	@Test
	public void randomTextureIsOneThatAllowsTheColor() {
		Set<TEXTURE> forRed = EnumSet.noneOf(TEXTURE.class);
		Set<TEXTURE> forBlue = EnumSet.noneOf(TEXTURE.class);
		for (int i = 0; i < 200; i++) {
			forRed.add(TEXTURE.getRandomTexture(COLOR.RED));
			forBlue.add(TEXTURE.getRandomTexture(COLOR.BLUE));
		}
		// Set equality needs both that no other texture was drawn and that each allowed one came
		// up at least once in the 200 draws.
		assertEquals(EnumSet.of(TEXTURE.TEX1, TEXTURE.TEX2), forRed);
		assertEquals(EnumSet.allOf(TEXTURE.class), forBlue);
	}

	@Test
	public void effectsStayInsideTheTexturesMask() {
		Set<Integer> effects = new java.util.HashSet<>();
		for (int i = 0; i < 200; i++) {
			assertEquals(4, TEXTURE.getEffectsForTexture(TEXTURE.TEX4));
			effects.add(TEXTURE.getEffectsForTexture(TEXTURE.TEX1));
		}
		assertEquals(Set.of(1, 2, 3, 4), effects);
	}
}
