package com.cynorio.game.good;

import com.cynorio.game.musicguess.musicguess;

public class SpotManager {
	
	static SpotManager mAdManager = new SpotManager();

	public static SpotManager getInstance(musicguess activity) {
		return mAdManager;
	}

	public void loadSpotAds() {
		 
	}

	public void showSpotAds(musicguess m) {
		 
	}

}
