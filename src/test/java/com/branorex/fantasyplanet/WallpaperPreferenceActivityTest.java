/*
 * Drives the settings screen while a wallpaper renderer runs, checking each control against both
 * the live renderer and the saved preferences. Five color slots keep their COLOR in the view tag;
 * a slot's dialog fills it from a swatch or empties it, and "planetColors" saves only the filled
 * slots, in order. The aura and speed bars act on the renderer at once but are saved only when a
 * drag ends.
 */
package com.branorex.fantasyplanet;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.branorex.fantasyplanet.Utils.COLOR;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.branorex.fantasyplanet.WallpaperHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreferenceActivityTest {

	private static final int[] SLOTS = { R.id.tvColor1, R.id.tvColor2, R.id.tvColor3, R.id.tvColor4, R.id.tvColor5 };
	private WallpaperRenderer renderer;
	private WallpaperPreferenceActivity settings;
	private SharedPreferences preferences;

	@Before
	public void openWhileTheWallpaperRuns() {
		// Both are static and outlive a test, so each test starts with the switch down and no
		// color refresh pending, -1 being what a finished refresh leaves.
		WallpaperRenderer.isSwitchingTxt.set(false);
		Utils.setRefreshColorId(-1);
		showWallpaper();
		renderer = FantasyPlanetWallpaper.sRenderer;
		frames(renderer, 1);
		settings = Robolectric.buildActivity(WallpaperPreferenceActivity.class).setup().get();
		preferences = PreferenceManager.getDefaultSharedPreferences(settings);
	}

	private Object slot(int i) {
		return settings.findViewById(SLOTS[i]).getTag();
	}

	private Dialog openDialog(int slot) {
		settings.findViewById(SLOTS[slot]).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void pickNoColor(int slot) {
		openDialog(slot).findViewById(R.id.dialogButtonNoColor).performClick();
	}

	@Test
	public void opensFullScreenWithSavedColorsAndBars() {
		assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Arrays.asList(COLOR.BLUE, COLOR.RED, COLOR.ORANGE, COLOR.EMPTY, COLOR.EMPTY),
				Arrays.asList(slot(0), slot(1), slot(2), slot(3), slot(4)));
		// The aura bar shows intensity times 100, so 0.3 gives 30, just as 80 later gives 0.8.
		assertEquals(30, ((SeekBar) settings.findViewById(R.id.auraIntensitySeekBar)).getProgress());
		assertEquals(21, ((SeekBar) settings.findViewById(R.id.rotationSpeedSeekBar)).getProgress());
	}

	@Test
	public void swatchFillsSlotAndReachesTheRenderer() {
		Dialog dialog = openDialog(3);
		LinearLayout column1 = dialog.findViewById(R.id.buttonsColumn1);
		LinearLayout column2 = dialog.findViewById(R.id.buttonsColumn2);
		assertEquals(3, column1.getChildCount());
		assertEquals(3, column2.getChildCount());
		View swatch = column2.getChildAt(0);
		COLOR color = (COLOR) swatch.getTag();
		swatch.performClick();
		assertEquals(color, slot(3));
		assertEquals("BLUE#RED#ORANGE#" + color, preferences.getString("planetColors", null));
		assertEquals(4, Utils.getUserColorList().size());
		// Both renderer colors take the pick at once, and the refresh id becomes this renderer's
		// own, which a later resume of it leaves alone.
		assertEquals(color, field(renderer, "color1a"));
		assertEquals(color, field(renderer, "color2a"));
		assertEquals(renderer.id, Utils.shouldRefreshColor());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptySlotBetweenColorsCollapses() {
		// The saved string skips the emptied slot, so BLUE#RED#ORANGE becomes BLUE#ORANGE rather
		// than keeping a gap.
		pickNoColor(1);
		assertEquals(COLOR.EMPTY, slot(1));
		assertEquals("BLUE#ORANGE", preferences.getString("planetColors", null));
		assertEquals(Arrays.asList(COLOR.BLUE, COLOR.ORANGE), Utils.getUserColorList());
	}

	@Test
	public void noColorOnTheLastColorOnlyWarns() {
		// After slots 2 and 1 are emptied only BLUE is left, so the last click is refused: a
		// toast, nothing saved, and the dialog stays open until OK.
		pickNoColor(2);
		pickNoColor(1);
		Dialog dialog = openDialog(0);
		dialog.findViewById(R.id.dialogButtonNoColor).performClick();
		assertEquals(settings.getString(R.string.app_color_toast_message), ShadowToast.getTextOfLatestToast());
		assertEquals(COLOR.BLUE, slot(0));
		assertEquals("BLUE", preferences.getString("planetColors", null));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void auraBarReachesTheCoronaAndIsSavedWhenTheDragStops() {
		SeekBar aura = settings.findViewById(R.id.auraIntensitySeekBar);
		// setProgress calls the bar's listener, which hands 0.8 to the renderer; the next frame
		// uploads it to the corona plane's material.
		aura.setProgress(80);
		frames(renderer, 1);
		assertEquals(0.8f, uniform(material(renderer, 2), "uAuraIntensity")[0], 1e-6);
		assertFalse(preferences.contains("auraIntensityValue"));
		// Robolectric's shadow exposes the listener, so the end of a drag is simulated by calling
		// onStopTrackingTouch.
		shadowOf(aura).getOnSeekBarChangeListener().onStopTrackingTouch(aura);
		assertEquals(0.8f, preferences.getFloat("auraIntensityValue", 0), 1e-6);
	}

	@Test
	public void speedBarReachesTheRendererAndIsSavedWhenTheDragStops() {
		SeekBar speed = settings.findViewById(R.id.rotationSpeedSeekBar);
		// At progress 0 each frame adds 0.0003 to mTime, against 0.001 at the default progress of
		// 21.
		speed.setProgress(0);
		float before = renderer.mTime;
		frames(renderer, 1);
		assertEquals(0.0003f, renderer.mTime - before, 1e-6);
		assertFalse(preferences.contains("rotationSpeedProgress"));
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		assertEquals(0, preferences.getInt("rotationSpeedProgress", -1));
	}
}
