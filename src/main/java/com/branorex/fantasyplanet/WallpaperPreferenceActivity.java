/*
 * Settings screen over a transparent window, with five slot buttons each tagged with a COLOR and
 * seek bars for aura intensity and rotation speed. Seek changes reach the running renderer live
 * through FantasyPlanetWallpaper.sRenderer, skipped when it is null, and are written to default
 * SharedPreferences only when the finger lifts; a color pick is saved at once. Every save is
 * followed by Utils.reloadPreferences, so Utils' static copy matches what was stored, and
 * loadPreferencesAndDefaults fills the slots from that copy. Slot buttons open a dialog of
 * swatches whose listener writes the pick back into the clicked slot.
 */
package com.branorex.fantasyplanet;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WallpaperPreferenceActivity extends Activity {

	/**
	 * Each tag holds the COLOR the slot shows, and saveColorsPreferences reads the tags in this
	 * order.
	 */
	private Button[] colorButtons = new Button[5];
	private SharedPreferences preferences;
	private SeekBar auraIntensitySeekBar;
	private float auraIntensityValue = 0;
	private SeekBar rotationSpeedSeekBar;
	private float rotationSpeedValue = 0;
	/**
	 * Raw seek position, kept so onStopTrackingTouch can store it; the speed is derived from it.
	 */
	private int rotationSpeedProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000)); // fullscreen transparent view
		setContentView(R.layout.activity_settings);
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		ButtonClickListener btnClickListener = new ButtonClickListener();

		auraIntensitySeekBar = findViewById(R.id.auraIntensitySeekBar);
		rotationSpeedSeekBar = findViewById(R.id.rotationSpeedSeekBar);
		colorButtons[0] = findViewById(R.id.tvColor1);
		colorButtons[0].setOnClickListener(btnClickListener);
		// These starting colors are replaced in onResume by the saved ones.
		setButtonDrawableAndTag(colorButtons[0], Utils.COLOR.RED);
		
		colorButtons[1] = findViewById(R.id.tvColor2);
		colorButtons[1].setOnClickListener(btnClickListener);
		setButtonDrawableAndTag(colorButtons[1], Utils.COLOR.ORANGE);		
		
		colorButtons[2] = findViewById(R.id.tvColor3);
		colorButtons[2].setOnClickListener(btnClickListener);
		setButtonDrawableAndTag(colorButtons[2], Utils.COLOR.BLUE);		
		
		colorButtons[3] = findViewById(R.id.tvColor4);
		colorButtons[3].setOnClickListener(btnClickListener);
		setButtonDrawableAndTag(colorButtons[3],  Utils.COLOR.EMPTY);
		
		colorButtons[4] = findViewById(R.id.tvColor5);
		colorButtons[4].setOnClickListener(btnClickListener);
		setButtonDrawableAndTag(colorButtons[4], Utils.COLOR.EMPTY);
	}
	@Override
	protected void onResume() {
		super.onResume();
		FantasyPlanetWallpaper.forceResumeEngine(true);
		loadPreferencesAndDefaults();
		// Listeners are attached after loading, so on the first resume the setProgress calls in
		// loadPreferencesAndDefaults don't fire them.
		auraIntensitySeekBar.setOnSeekBarChangeListener(new auraIntensitySeekBarListener());
		rotationSpeedSeekBar.setOnSeekBarChangeListener(new rotationSpeedSeekBarListener());
	}
	
	private void loadPreferencesAndDefaults() {
		
		auraIntensityValue = preferences.getFloat("auraIntensityValue", 0.3f);
		// Stored intensity 0..1 maps to progress 0..100, e.g. 0.3 gives 30.
		auraIntensitySeekBar.setProgress((int) (auraIntensityValue*100));
		int i = 0;
		// load color sets from preferences
		List<Utils.COLOR> colorsList = Utils.getUserColorList();
		// Fills slots in saved order from Utils' list, which must hold at most five colors, one
		// per slot.
		for(Utils.COLOR color : colorsList) {
			setButtonDrawableAndTag(colorButtons[i++], color);
		}
		// reset the remaining buttons to no color
		while (i < colorButtons.length)
			setButtonDrawableAndTag(colorButtons[i++], Utils.COLOR.EMPTY);        
		
		rotationSpeedProgress = preferences.getInt("rotationSpeedProgress", 21);
		rotationSpeedValue = rotationSpeedProgress / 30000F + 0.0003f; /* minimum speed */
		rotationSpeedSeekBar.setProgress(rotationSpeedProgress);
	}
	
	/**
	 * The tag is later read back by name through valueOf; the background fades from the color's
	 * first to its second triple at 35% transparency.
	 */
	private void setButtonDrawableAndTag(View button, Utils.COLOR color) {
		button.setTag(color);
		button.setBackground(
				(new DrawableGradient(new int[] { color.getHexValue1(), color.getHexValue2() }, 15))
						.setDefaultTransparency());
	}
	
	private void updateRendererColors(Utils.COLOR color) {
		// EMPTY is never sent to the renderer; clearing a slot only changes the saved list.
		if(FantasyPlanetWallpaper.sRenderer != null  && color != Utils.COLOR.EMPTY) {
        	FantasyPlanetWallpaper.sRenderer.updateColorPalette(color);
		}
	}
	private void saveColorsPreferences() {
		StringBuilder sb = new StringBuilder();
		// Builds the names joined by '#', e.g. RED#BLUE#, skipping EMPTY slots.
		for(Button btn : this.colorButtons) {
			Utils.COLOR color = Utils.COLOR.valueOf(btn.getTag().toString()); 
			if(color != Utils.COLOR.EMPTY)
				sb.append(color + "#");
		}
		// At least one slot must hold a color; with none the builder is empty and this replace
		// throws.
		sb.replace(sb.length()-1, sb.length(), ""); // drop the trailing '#'
		// apply updates the in-memory preferences at once, so the reload below already sees the
		// new string.
		this.preferences.edit().putString("planetColors", sb.toString()).apply();
		// save same prefs into Utils
		Utils.reloadPreferences();
	}
	private class auraIntensitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Progress 45 becomes 0.45; the renderer gets every change, while only the final value
			// is saved.
			auraIntensityValue = progress / 100f;
			if(FantasyPlanetWallpaper.sRenderer != null)
				FantasyPlanetWallpaper.sRenderer.setAuraIntesityValue(auraIntensityValue);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			preferences.edit().putFloat("auraIntensityValue", auraIntensityValue).apply();
			Utils.reloadPreferences();
		}
	}
	private class rotationSpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			rotationSpeedProgress = progress;
			// Same mapping as Utils.reloadPreferences: progress 21 gives 0.0007 + 0.0003 = 0.001.
			rotationSpeedValue = progress/30000f + 0.0003f;
			if(FantasyPlanetWallpaper.sRenderer != null)
				FantasyPlanetWallpaper.sRenderer.setRotationSpeed(rotationSpeedValue);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			preferences.edit().putInt("rotationSpeedProgress", rotationSpeedProgress).apply();
			Utils.reloadPreferences();
		}
	}
	private class ButtonClickListener implements View.OnClickListener {

		@Override
        public void onClick(final View view) {
                // Each click builds a fresh dialog; the clicked slot view is handed to every
                // swatch listener so the pick lands in that slot.
                final Dialog dialog = new Dialog(WallpaperPreferenceActivity.this, R.style.Dialog);
                dialog.setContentView(R.layout.dialog_layout);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                LinearLayout buttonsColumn1 =
                        dialog.findViewById(R.id.buttonsColumn1);
                LinearLayout buttonsColumn2 =
                        dialog.findViewById(R.id.buttonsColumn2);

                // Swatches cover every color but EMPTY; HashSet iteration has no fixed order, so
                // swatch order can differ from the enum's.
                Set<Utils.COLOR> availableColorsSet = new HashSet<Utils.COLOR>(Utils.COLOR.getAllColors());
                boolean column1 = true;

                // 50dp converted to pixels
                float scale = getResources().getDisplayMetrics().density;
                // 50dp in pixels, rounded to nearest, e.g. density 2.0 gives 100.
                int height = (int)(50 * scale + 0.5f);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                // One params object is shared by all swatches.
                params.setMargins(1, 10, 1, 10);

                for (Utils.COLOR color : availableColorsSet) {
                        Button btn = new Button(WallpaperPreferenceActivity.this);
                        btn.setTag(color);
                        // Swatches are left fully opaque, unlike the slot buttons.
                        btn.setBackground(new DrawableGradient(new int[] {
                                color.getHexValue1(), color.getHexValue2() }, 15));
                        btn.setLayoutParams(params);
                        btn.setOnClickListener(new DialogButtonListener(view, dialog));
                        if (column1)
                                buttonsColumn1.addView(btn);
                        else
                                buttonsColumn2.addView(btn);
                        // Alternates columns, so the first column gets the extra swatch when the
                        // count is odd.
                        column1 = column1 ? false : true;
                }
                
			// small hack to add user exception for no-color
			Button btnNoColor = dialog.findViewById(R.id.dialogButtonNoColor);
			// The no-color button reuses the swatch listener with EMPTY as its tag.
			btnNoColor.setTag(Utils.COLOR.EMPTY);
			btnNoColor.setOnClickListener(new DialogButtonListener(view, dialog));
			
			View btnOk = dialog.findViewById(R.id.dialogButtonOK);
			// OK only closes the dialog; a pick was already saved when its swatch was clicked.
			btnOk.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        // User clicked OK button
                                        dialog.dismiss();
                                }
                        });

                dialog.show();
                // The full-width, content-height attributes copied earlier are applied after show.
                dialog.getWindow().setAttributes(lp);
        }
	}
	private class DialogButtonListener implements View.OnClickListener {
		private View btnView;
		private Dialog dialog;
		
		DialogButtonListener(View view, Dialog dialog) {
			btnView = view;
			this.dialog = dialog;
		}
		@Override
		public void onClick(View view) {
			Utils.COLOR color = Utils.COLOR.valueOf(view.getTag().toString());
			// toast warning to always have at least one color selected
			if(color == Utils.COLOR.EMPTY && Utils.getUserColorList().size() == 1) {
				Toast.makeText(WallpaperPreferenceActivity.this, R.string.app_color_toast_message,
						Toast.LENGTH_LONG).show();
			} else {
				setButtonDrawableAndTag(btnView, color);
				// Saving also reloads Utils, so the list already holds the new slot before the
				// renderer's id is recorded.
				saveColorsPreferences();
				updateRendererColors(color);
				if(FantasyPlanetWallpaper.sRenderer != null)
					Utils.setRefreshColorId(FantasyPlanetWallpaper.sRenderer.id);
				dialog.dismiss();
			}
		}
	}
	/*
	 * Utils and helper classes
	 */
	private class DrawableGradient extends GradientDrawable {
		
		/**
		 * Percent, so the alpha becomes 255 - 35*255/100 = 255 - 89 = 166.
		 */
		private int defaultTransparency = 35; // 35%
		
		DrawableGradient(int[] color, int radius) {
			super(GradientDrawable.Orientation.TOP_BOTTOM, color);
    		try {
    			setShape(GradientDrawable.RECTANGLE);
    			setGradientType(GradientDrawable.LINEAR_GRADIENT);
    			setCornerRadius(radius);
    		} catch(Exception e) {
				e.printStackTrace();
			}
		}
		public DrawableGradient setDefaultTransparency() {
			this.setTransparency(defaultTransparency);
			return this;
		}
		public DrawableGradient setTransparency(int transparency) {
			// convert value from 0-100 to 255-0
			int alphaValue = 255 - (transparency * 255/100);
			this.setAlpha(alphaValue);
			return this;
		}
	}
	
}
