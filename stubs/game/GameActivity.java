package game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the game's main activity, which belongs to the game engine that embeds this app's
 * code: the splash screen opens it through the manifest's "SCA" meta-data.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Game");
		setContentView(text);
	}
}
