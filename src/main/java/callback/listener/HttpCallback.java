package callback.listener;

public interface HttpCallback {

	void onSuccess(Object obj);

	void onFailure(int status, String message);

	void onFinish();
}
