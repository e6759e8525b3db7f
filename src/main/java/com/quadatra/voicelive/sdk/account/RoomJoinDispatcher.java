/*
 * Keeps a process-wide list of listeners and, when told that a registration has succeeded, hands
 * the AccountInfo to each listener in the order they were added. Listeners can be added or removed
 * from any thread, including from inside onRoomJoin.
 */
package com.quadatra.voicelive.sdk.account;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 注册成功（进入房间）后，把用户账户信息分发给监听者
 */
public final class RoomJoinDispatcher {

    public interface RoomJoinListener {
        void onRoomJoin(AccountInfo accountInfo);
    }

    private static final RoomJoinDispatcher INSTANCE = new RoomJoinDispatcher();

    /**
     * Copy-on-write: dispatch iterates over a snapshot, so a listener added or removed during
     * dispatch takes effect from the next call, and no ConcurrentModificationException arises.
     */
    private final List<RoomJoinListener> listeners = new CopyOnWriteArrayList<>();

    private RoomJoinDispatcher() {
    }

    public static RoomJoinDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice; removeListener drops one
     * occurrence.
     */
    public void addListener(RoomJoinListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RoomJoinListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called on the thread that saw the registration succeed.
     */
    public void dispatch(AccountInfo accountInfo) {
        // A listener that throws ends the loop, and the listeners after it are not called.
        for (RoomJoinListener listener : listeners) {
            listener.onRoomJoin(accountInfo);
        }
    }
}
