// Stand-in for the DRM SDK's callback of a server-time download.
package f9;

public interface DrmCompleteListener {
    void onError(String msg);

    void onComplete(String timeStamp);
}
