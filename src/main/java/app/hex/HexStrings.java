package app.hex;

/**
 * Holds the app's hidden strings. Their encoded values are not part of this code and are not
 * decoded here: each getter returns an empty string, so the countdown label shows just "3s".
 */
public class HexStrings {

	public static String getJUMP() {
		return "";
	}
}
