/*
 * Keeps process-wide static state for the wallpaper: screen size and aspect ratios, plus aura
 * intensity, rotation speed and the ordered color list mirrored from default SharedPreferences.
 * init must run first, since it stores the context both loaders read; until then screen values
 * stay -1 and the color list is empty. After writing preferences, callers rerun reloadPreferences
 * to refresh the mirror. The enums tie each texture to the colors it may use and to a mask of
 * allowed effects.
 */
package com.branorex.fantasyplanet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class Utils {

	/**
	 * Bit flags 1, 2 and 4 are combined into a mask, with _all being 7; newEffect makes a new
	 * holder on each call.
	 */
	public static final class EFFECT {
		public static final int _1 = 0x01;
		public static final int _2 = 0x02;
		public static final int _3 = 0x04;
		public static final int _all =  _1 | _2 | _3;
		
		private static EFFECT instance;
		private EFFECT(int mask) {
			this.mask = mask;
		}
		public int mask;
		public static EFFECT newEffect(int mask) {
			instance = new EFFECT(mask);
			return instance;
		}
	}
	public static final float sRadius = 0.28125f;
	
	public enum TEXTURE {
		
		// colors - colors that are allowed to be used with texture

		TEX1(R.drawable._crater_1, COLOR.getAllColors(), EFFECT.newEffect(EFFECT._all)),
		TEX2(R.drawable.temp_4, COLOR.getAllColors(), EFFECT.newEffect(EFFECT._all)),
		TEX4(R.drawable.tex07, new HashSet<COLOR>(Arrays.asList(COLOR.BLUE)), EFFECT.newEffect(EFFECT._3));
		
		public int resId;
		public Set<COLOR> colors;
		public EFFECT effects;
		TEXTURE(int resId, Set<COLOR> colors, EFFECT effects) {
			this.resId = resId;
			this.colors = colors;
			this.effects = effects;
		}
		
		
		/**
		 * Picks uniformly among the textures whose color set holds the color. EMPTY is in no set,
		 * and an empty candidate list makes nextInt(0) throw.
		 */
		public static TEXTURE getRandomTexture(COLOR color) {
			ArrayList<TEXTURE> arr = new ArrayList<TEXTURE>();

			for(TEXTURE tex : TEXTURE.values()) {
				if(tex.colors.contains(color))
					arr.add(tex);
			}
			
			return arr.get(new Random().nextInt(arr.size()));
		}
		
		public static int getEffectsForTexture(TEXTURE tex) {
			Log.d("DEBUG", "tex." + tex.toString());
			int mask = tex.effects.mask;
			Log.d("DEBUG", "tex." + tex.toString() +" mask "+ mask);
			int seed;
			Random rn = new Random();
			// Redraws 1 to 4 until all bits of the draw lie in the mask: for mask 4 only 4 passes,
			// for mask 7 all four do, with 3 meaning effects 1 and 2 together.
			do {
				seed = rn.nextInt(4)+1;
			} while((mask & seed) != seed);
			
			return seed;
		}
		
	}
	
	public enum COLOR {
		
		
		ORANGE(0.7f, 0.55f, 0.3f, 0.6f, 0.25f, 0.1f),
		RED(0.7f, 0.3f, 0.2f, 0.7f, 0.2f, 0.1f),
		BLUE(0.3f, 0.55f, 0.7f, 0.1f, 0.25f, 0.6f),
		GREEN(0.3f, 0.7f, 0.3f, 0.2f, 0.6f, 0.07f),
		VIOLET(0.55f, 0.37f, 0.55f, 0.35f, 0.07f, 0.35f),
		TEAl(0.23f, 0.72f, 0.52f, 0.13f, 0.62f, 0.35f),
		EMPTY(0.3f, 0.3f, 0.3f, 0.2f, 0.2f, 0.2f);
		
		public float r1;
		public float g1;
		public float b1;
		public float r2;
		public float g2;
		public float b2;
		
		COLOR(float r1, float g1, float b1, float r2, float g2, float b2) {
			this.r1 = r1;
			this.g1 = g1;
			this.b1 = b1;
			this.r2 = r2;
			this.g2 = g2;
			this.b2 = b2;
		}
		public static Set<COLOR> getAllColors() {
			Set<COLOR> colors = new HashSet<COLOR>();
			for(COLOR c : COLOR.values()) {
				if(c != EMPTY)
					colors.add(c);
			}
			return colors;
		}
		/**
		 * Joins an ff alpha with each channel scaled to 0..255 in hex, giving an ARGB int; BLUE's
		 * first triple gives ff4c8cb2. Each channel needs to scale to at least 16 to give two
		 * digits; the smallest, 0.07, gives 17.
		 */
		public int getHexValue1() {
			return (int) Long.parseLong(  Integer.toHexString(255)+""+Integer.toHexString( (int) (r1*255)) + Integer.toHexString((int) (g1*255))
					+ Integer.toHexString((int) (b1*255)),16 );
		}
		public int getHexValue2() {
			return (int) Long.parseLong(  Integer.toHexString(255)+""+Integer.toHexString( (int) (r2*255)) + Integer.toHexString((int) (g2*255))
					+ Integer.toHexString((int) (b2*255)),16 );
		}
		
	};
	
	private static Context sContext;
	private static float auraIntensityValue = 0;
	private static float rotationSpeedValue = 0;
	private static List<COLOR> userColorsList = new ArrayList<COLOR>();
	private static int screenWidth = -1;
	private static int screenHeight = -1;
	private static float aspectRatio = -1;
	private static float reverseAspectRatio = -1;
	private static int refreshColorsId = -1;
	
	public static void init(Context appContext) {
		sContext = appContext;
		initDisplayMetrics();
		reloadPreferences();
	}
	private static void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		aspectRatio = (float) screenWidth/screenHeight;
		// Height/width rounded to three decimals, e.g. 1080x1920 gives 1.778; the cast binds to
		// Math.round, so the division keeps the fraction.
		reverseAspectRatio = (float) Math.round((float)screenHeight/screenWidth*1000)/1000;
	}
	public static float getScreenWidth() {
		return screenWidth;
	}
	public static float getScreenAspectRatio() {
		return aspectRatio;
	}
	public static float getScreenReverseAspectRatio() {
		return reverseAspectRatio;
	}
	public static float getScreenHeight() {
		return screenHeight;
	}
	public static void reloadPreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sContext);
		
		// Cleared and refilled in place, so the list returned by getUserColorList follows each
		// reload.
		userColorsList.clear();
		auraIntensityValue = preferences.getFloat("auraIntensityValue", 0.3f);
		
		// Progress maps to progress/30000 plus 0.0003; the default 21 gives 0.001.
		rotationSpeedValue = preferences.getInt("rotationSpeedProgress", 21)
				/ 30000F + 0.0003f; /* minimum speed */
		String colors = preferences.getString("planetColors", "BLUE#RED#ORANGE");
		String[]parts = colors.split("#");
		for(String colorStr : parts) {
			// Each part must be an exact constant name, or valueOf throws.
			userColorsList.add(COLOR.valueOf(colorStr));
		}
	}
	public static void setRefreshColorId(int id) {
		refreshColorsId = id;
	}
	public static int shouldRefreshColor() {
		return refreshColorsId;
	}
	public static COLOR getInitialColor1() {
		return userColorsList.get(0);
	}

	public static COLOR getInitialColor2() {
		// With one color, both initial colors match.
		return userColorsList.size() == 1 ? userColorsList.get(0) : userColorsList.get(1);
	}
	public static List<COLOR> getUserColorList(){ 
		return userColorsList;
	}
	public static float getAuraIntensity() {
		return auraIntensityValue;
	}
	public static float getRotationSpeed() {
		return rotationSpeedValue;
	}
}
