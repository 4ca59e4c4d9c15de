/*
 * Static fields hold player-wide danmaku settings that DanmuTimelinePresenter.applySettings reads;
 * instance fields describe one movie. An empty movieKey or movieId -1 makes the presenter skip
 * fetching.
 */
package config;

import java.util.ArrayList;

/**
 * The danmaku settings of the player (shared) and the movie being played.
 */
public class MovieConfig {
    public static float danmakuSpeed = 1.0f;
    public static float danmakuDensity = 1.0f;
    public static int danmakuTextLevel = 0;
    public static int danmakuLevel = 5;

    public String movieKey;
    public int movieId = -1;
    public ArrayList<String> videoPathList = new ArrayList<>();
    public int durationBase = 3000;
    public boolean itemEnabled = true;
    public long fetchRange = 10 * 60 * 1000;
    public String movieEpisode;
    public String movieName;
}
