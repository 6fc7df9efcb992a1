package com.brivanix.library.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The other devices of the nearby group this device is in, and which of them is the host. A
 * device counts once it is marked ready (flag bit 0); until then it is pending, and it is left out
 * of the user list sent to devices that join.
 */
public class UserHandleManager {
    private static UserHandleManager instance;

    private final List<DmUserHandle> users = new ArrayList<DmUserHandle>();
    private DmUserHandle host;

    private UserHandleManager() {
    }

    public static synchronized UserHandleManager getInstance() {
        if (instance == null) {
            instance = new UserHandleManager();
        }
        return instance;
    }

    /**
     * Forgets the group; the next getInstance starts an empty one.
     */
    public static synchronized void release() {
        instance = null;
    }

    /**
     * An equal handle already listed is replaced.
     */
    public synchronized void add(DmUserHandle user) {
        users.remove(user);
        users.add(user);
    }

    public synchronized void remove(DmUserHandle user) {
        users.remove(user);
        if (user != null && user.equals(host)) {
            host = null;
        }
    }

    public synchronized void clear() {
        users.clear();
        host = null;
    }

    public synchronized void setHost(DmUserHandle user) {
        host = user;
    }

    /**
     * A copy of the list, so callers may walk it while the group changes.
     */
    public synchronized List<DmUserHandle> getUsers() {
        return new ArrayList<DmUserHandle>(users);
    }

    /**
     * The devices that have not yet been marked ready.
     */
    public synchronized List<DmUserHandle> getExcludedUsers() {
        List<DmUserHandle> result = new ArrayList<DmUserHandle>();
        for (DmUserHandle user : users) {
            if (user.hasFlag(0) == 0) {
                result.add(user);
            }
        }
        return result;
    }

    public synchronized int getUserCount() {
        return users.size() - getPendingCount();
    }

    public synchronized int getPendingCount() {
        return getExcludedUsers().size();
    }

    /**
     * The host's place, which is not one of the places for joining devices: 1 while the host is
     * listed, else 0.
     */
    public synchronized int getReservedCount() {
        return host != null && users.contains(host) ? 1 : 0;
    }

    public synchronized DmUserHandle getUserHandle(String imei) {
        if (imei != null) {
            for (DmUserHandle user : users) {
                if (imei.equals(user.getUserProfile().getImei())) {
                    return user;
                }
            }
        }
        return null;
    }

    public synchronized DmUserHandle findByIp(String ip) {
        if (ip != null) {
            for (DmUserHandle user : users) {
                if (ip.equals(user.getIpAddr())) {
                    return user;
                }
            }
        }
        return null;
    }

    public synchronized DmUserHandle findByAddress(String address) {
        if (address != null) {
            for (DmUserHandle user : users) {
                if (address.equals(user.getUserProfile().getAddress())) {
                    return user;
                }
            }
        }
        return null;
    }
}
