package config.api;

/**
 * The API server's addresses. The server is the system property "api.server"; runs and tests set
 * it to the stand-in server of stubs/ on this machine.
 */
public class ApiConfig {

	private static String getServer() {
		return System.getProperty("api.server", "http://localhost:8080");
	}

	/** The pattern of a request's URL: the action, then the token. */
	public static String getBUS_API() {
		return getServer() + "/api/%s?token=%s";
	}

	public static String getCRASH_API() {
		return getServer() + "/crash";
	}
}
