package com.branorex.fantasyplanet;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.rajawali3d.view.ISurface;
import org.rajawali3d.wallpaper.Wallpaper;

public class FantasyPlanetWallpaper extends Wallpaper {
	
	private final double RESET_THRESHOLD = Math.PI * 3; // 3 * PI
	public static WallpaperRenderer sRenderer;
	public static WallpaperEngine wallpaperEngine = null;
	@Override
	public Engine onCreateEngine() {
		
		sRenderer = new WallpaperRenderer(this);
		wallpaperEngine = new WallpaperEngine(getBaseContext(), sRenderer, ISurface.ANTI_ALIASING_CONFIG.NONE) {
			@Override
			public void onVisibilityChanged(boolean visible) {
				WallpaperRenderer renderer = (WallpaperRenderer) mRenderer;
				// Only while hidden, an mTime at or beyond ±3π is snapped back to 0, so the jump
				// is never drawn and mTime stays bounded across long runs.
				if (!visible) {
					if (renderer != null && renderer.mTime >= RESET_THRESHOLD ||
							renderer != null && renderer.mTime <= -RESET_THRESHOLD)
						renderer.mTime = 0F;
				}
				super.onVisibilityChanged(visible);
			}
			@Override
			public void onSurfaceDestroyed(SurfaceHolder holder) {
				// Clearing the static handle makes the settings screen's null checks skip a
				// destroyed renderer. Only this engine's own renderer is cleared, so closing a
				// preview leaves the running wallpaper's renderer in place.
				super.onSurfaceDestroyed(holder);
				if(sRenderer == mRenderer)
					sRenderer = null;
			}
		};
		return wallpaperEngine;
	}
	public static void forceResumeEngine(boolean visible) {
		// lets the preference activity push a visibility change to the running engine
		if(wallpaperEngine != null) {
			wallpaperEngine.onVisibilityChanged(visible);
		}
	}

}
