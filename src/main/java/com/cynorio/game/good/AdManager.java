/*
 * Holds one shared AdManager built at class load, which getInstance returns whatever activity is
 * passed.
 */
package com.cynorio.game.good;

import com.cynorio.game.musicguess.musicguess;

public class AdManager {
	
	static AdManager mAdManager = new AdManager();

	public static AdManager getInstance(musicguess activity) {
		return mAdManager;
	}

	public void init(String appId, String appSecret, boolean b) {
		 
	}

}
