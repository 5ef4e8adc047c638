/*
 * Keeps one SpotManager created when the class loads, and getInstance hands back that same object,
 * ignoring its activity argument.
 */
package com.cynorio.game.good;

import com.cynorio.game.musicguess.musicguess;

public class SpotManager {
	
	static SpotManager mSpotManager = new SpotManager();

	public static SpotManager getInstance(musicguess activity) {
		return mSpotManager;
	}

	public void loadSpotAds() {
		 
	}

	public void showSpotAds(musicguess m) {
		 
	}

}
