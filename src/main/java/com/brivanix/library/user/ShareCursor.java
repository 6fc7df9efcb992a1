package com.brivanix.library.user;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a list of one user's shares or wishes stands: the user, the next page's position
 * (offset for shares, start for wishes), whether the server has more, the summary and the
 * counts the server gave. Items added or removed on this device move the position, so the next
 * page neither repeats nor skips one.
 */
public class ShareCursor {

    /**
     * How many shares there are and how often they were taken in all.
     */
    public static class Stats {
        public int totalCount;
        public int takenCount;
    }

    public final String userId;
    public ShareItem.ShareSummary summary;
    public final Stats stats = new Stats();

    private int offset;
    private int start;
    private boolean more = true;
    private final Map<String, Long> localItems = new HashMap<String, Long>();

    public ShareCursor(String userId) {
        this.userId = userId;
    }

    public synchronized int getOffset() {
        return offset;
    }

    /**
     * 0 starts the list again.
     */
    public synchronized void setOffset(int offset) {
        this.offset = offset;
        if (offset == 0) {
            restart();
        }
    }

    public synchronized int getStart() {
        return start;
    }

    public synchronized void setStart(int start) {
        this.start = start;
        if (start == 0) {
            restart();
        }
    }

    private void restart() {
        more = true;
        localItems.clear();
    }

    public synchronized boolean hasMore() {
        return more;
    }

    /**
     * Set by the loader after each page: whether the server holds more.
     */
    public synchronized void setHasMore(boolean more) {
        this.more = more;
    }

    /**
     * A share added on this device, at the head of the list.
     */
    public synchronized void addItem(String id, long time) {
        if (localItems.put(id, time) == null) {
            offset++;
        }
    }

    public synchronized void removeItem(String id) {
        localItems.remove(id);
        if (offset > 0) {
            offset--;
        }
    }

    /**
     * A wish added on this device, at the head of the list.
     */
    public synchronized void addWish(String id, long time) {
        if (localItems.put(id, time) == null) {
            start++;
        }
    }

    public synchronized void removeWish(String id) {
        localItems.remove(id);
        if (start > 0) {
            start--;
        }
    }

    /**
     * Takes a share summary as it is and the wish counts of another summary into one; null
     * (no newer counts, as the lists pass at the end of a load) keeps the summary there is.
     */
    public synchronized void setSummary(UserInfo2.Summary summary) {
        if (summary == null) {
            return;
        }
        if (summary instanceof ShareItem.ShareSummary) {
            this.summary = (ShareItem.ShareSummary) summary;
        } else if (this.summary != null) {
            this.summary.total = summary.total;
            this.summary.overage = summary.overage;
            this.summary.myCount = summary.myCount;
        } else {
            this.summary = new ShareItem.ShareSummary(summary.toString());
        }
    }

    public void updateSummary(UserInfo2.Summary summary) {
        setSummary(summary);
    }
}
