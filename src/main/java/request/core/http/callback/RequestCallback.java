package request.core.http.callback;

public interface RequestCallback {

	void onRequestSuccess(String response);

	void onRequestFail(int code, String message);
}
