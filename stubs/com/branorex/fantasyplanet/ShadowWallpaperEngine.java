/*
 * Stand-in for the host's part of a wallpaper engine, for runs under Robolectric: the system tells
 * an engine when it attaches it whether it is a preview, and this host shows it as the home
 * screen's wallpaper.
 */
package com.branorex.fantasyplanet;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	@Implementation
	protected boolean isPreview() {
		// Always false here, unlike WallpaperService.Engine, which reports whether the system
		// attached the engine as a preview.
		return false;
	}
}
