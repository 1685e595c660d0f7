// Stand-in for the ad SDK's page ad holder: no ad ever fills, so it only follows the page it is on and the user it was made for.
package readad;

import com.torbedor.iReader.plugin.PluginRely;

public class AdViewHolder {
    public final int adType;
    public final int bookId;
    public int chapterId;
    public int pageIndex;
    public float minPercent;
    public float maxPercent;
    public boolean lastChapter;
    public boolean paused;
    public boolean hidden;
    private final String mUser;

    public AdViewHolder(int adType, int bookId, int chapterId, int pageIndex, float minPercent, float maxPercent) {
        this.adType = adType;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.minPercent = minPercent;
        this.maxPercent = maxPercent;
        mUser = PluginRely.getUserName();
    }

    /** chapter is the engine's chapter item (or its index) */
    public void onPageChanged(Object chapter, int pageIndex, boolean lastChapter, float minPercent, float maxPercent) {
        this.pageIndex = pageIndex;
        this.lastChapter = lastChapter;
        this.minPercent = minPercent;
        this.maxPercent = maxPercent;
    }

    public void onPageChanged(int chapterIndex, int pageIndex, boolean lastChapter, float minPercent, float maxPercent) {
        chapterId = chapterIndex;
        onPageChanged(null, pageIndex, lastChapter, minPercent, maxPercent);
    }

    /** the holder was made for this user (the ads depend on the account) */
    public boolean isSameUser(String user) {
        return mUser == null ? user == null : mUser.equals(user);
    }

    public void pause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void resume() {
        onResume();
    }

    public void hide(boolean animate, boolean keep) {
        hidden = true;
    }

    public void release() {
        hidden = true;
    }

    public void release(boolean all, boolean keepCache) {
        release();
    }

    /** The page's reading record stops (while the book is listened to) and goes on again. */
    public void pauseRecord() {
        paused = true;
    }

    public void resumeRecord() {
        paused = false;
    }
}
