/* Stand-in for libgame.so, the Cocos2d-x engine and the C++ game: not rebuilt here.
 * Empty, so that musicguess's System.loadLibrary("game") passes. */
