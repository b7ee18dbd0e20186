/*
 * Holds distinct int codes, 1 through 8 in sequence, one per video source; zero is not among them.
 */
package com.norvivan.downloadvideoclips.utils;

public class VideoType {
	public static final int YOUTUBE = 1;
	public static final int DAILYMOTION = 2;
	public static final int VIMEO = 3;
	public static final int METACAFE = 4;
	public static final int ZINGPHIM = 5;
	public static final int ZINGVIDEO = 6;
	public static final int ZINGMOVIE = 7;
	public static final int NCTMOVIE = 8;
	
}
