/*
 * Limits how many DownloadInfo transfers run at once by keeping an active list and a first-in,
 * first-out pending list. add skips requests already in either list, starts priority-1 items at
 * once regardless of the limit, and queues the rest with status 8. Whenever a slot may have
 * opened, through add, setMaxActive or remove, promotePending starts items from the head of the
 * pending list until the active count reaches maxActive. Transfers that were paused, cancelled or
 * finished stay in the active list until remove is called with them.
 */
package com.brivanix.library.download;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadQueue {
	private int maxActive;
	private List<DownloadInfo> activeList;
	private List<DownloadInfo> pendingList;
	private DownloadObserver manager;

	public DownloadQueue(DownloadObserver observer, int maxActive) {
		activeList = Collections.synchronizedList(new LinkedList<DownloadInfo>());
        pendingList = Collections.synchronizedList(new LinkedList<DownloadInfo>());
        this.maxActive = maxActive;
        manager = observer;
	}
	
	public void setMaxActive(int value) {
		maxActive = value;
		// Raising the limit starts waiting items immediately; lowering it leaves transfers that
		// are already active running.
		promotePending();
	}
	
	private void activate(DownloadInfo info) {
		info.startDownload(manager);
		activeList.add(info);		
	}
	
	public void add(DownloadInfo info) {
        // Duplicates are detected through contains, so what counts as the same request follows
        // DownloadInfo.equals.
        if (activeList.contains(info) || pendingList.contains(info)) {
            return; // suppress dup requests
        }        
        if (info.priority == 1) {
        	activate(info);
        } else {
        	info.setStatus(8);        	
        	pendingList.add(info);
            promotePending();
        }
	}
	
    public DownloadInfo findById(long id) {
        for (DownloadInfo info : activeList) {
            if (info.downloadId == id) {
                return info;
            }
        }
        return null;
    }
    
    public DownloadInfo pauseById(long id) {
        for (DownloadInfo info : activeList) {
            if (info.downloadId == id) {
                // An active item is only asked to pause and stays in activeList; the caller gets
                // it back.
                info.requestPause();
                return info;
            }
        }
        for (DownloadInfo info : pendingList) {
            if (info.downloadId == id) {
            	// A waiting item is simply dropped and null is returned, the same result as for an
            	// unknown id; returning straight after the remove keeps the for-each loop from
            	// touching the changed list again.
            	pendingList.remove(info);
                return null;
            }
        }
        return null;
    }
    
    public DownloadInfo removeById(long id) {
        for (DownloadInfo info : activeList) {
            if (info.downloadId == id) {
                // Cancellation is only requested here; the item leaves activeList when remove is
                // later called with it.
                info.requestCancel();
                return info;
            }
        }
        for (DownloadInfo info : pendingList) {
            if (info.downloadId == id) {
                pendingList.remove(info);
                info.cleanupPartial();
                return info;
            }
        }
        return null;
    }
	
    public boolean containsId(long id) {
        for (DownloadInfo info : activeList) {
            if (info.downloadId == id) {
            	return true;
            }
        }
        for (DownloadInfo info : pendingList) {
            if (info.downloadId == id) {
            	return true;
            }
        }
        return false;
    }

    public void updateStatus(long id, int status) {    	
        for (DownloadInfo info : activeList) {
            if (info.downloadId == id) {             
            	info.network = status;
                info.requestStop();
            }
        }
        // An explicit iterator lets matching entries be deleted during the walk; active matches
        // are stopped but not removed.
        Iterator<DownloadInfo> pending = pendingList.iterator();
        while (pending.hasNext()) {
            DownloadInfo info = pending.next();
            if (info.downloadId == id) {
                pending.remove();
                info.network = status;
            }
        }
     }
	
	public int activeCount() {
		return activeList.size();
	}
	
	public int pendingCount() {
		return pendingList.size();
	}
	
	/**
	 * Takes one item from the head per call and recurses, so with maxActive 3, one active and four
	 * pending, two are started and two stay queued.
	 */
	private void promotePending() {
		if (activeList.size() < maxActive && pendingList.size() > 0) {
			DownloadInfo info = pendingList.remove(0);
			activate(info);
			promotePending();
		}
	}
	
	public void remove(DownloadInfo info) {
		// Clears the cancelled flag before dropping the item from activeList, then fills the freed
		// slot.
		info.cancelled = false;
		activeList.remove(info);
		promotePending();
	}
	
	public void clearPending() {
		pendingList.clear();
		
		// Active transfers are asked to stop and then forgotten, and no pending item is promoted
		// afterwards.
		for (DownloadInfo info : activeList) {
			info.requestStop();
		}
		activeList.clear();		
	}

	public void releaseAll() {
		pendingList.clear();
		
		for (DownloadInfo info : activeList) {
			info.requestStop();
		}
		activeList.clear();
	}
}
