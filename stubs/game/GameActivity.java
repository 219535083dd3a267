package game;

import android.app.Activity;

/**
 * Stand-in for the game's main activity, which belongs to the game engine that embeds this app's
 * code: the splash screen opens it through the manifest's "SCA" meta-data.
 */
public class GameActivity extends Activity {
}
