/*
 * Routes selector-ready keys to per-key handlers that were registered through register, looked up
 * by SelectionKey identity. onKeysSelected drains the selected-key set under the read lock, then
 * runs the matched handlers with no lock held. It then takes the write lock to drop the handlers
 * that reported completion. register and removeKey change the map under the write lock.
 */
package com.torrerio.services.util;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DefaultSelectedKeysHandler implements SelectionKeyDispatcher.SelectedKeysHandler {

    /**
     * Non-fair lock: the read side covers the map lookups during dispatch, and the write side
     * covers every change to handlers.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(false);
    private Selector selector;
    /**
     * IdentityHashMap compares keys by reference, so a key matches only the exact instance that
     * register returned.
     */
    private Map<SelectionKey, SelectedKeyHandler> handlers = new IdentityHashMap<SelectionKey, SelectedKeyHandler>();

    public DefaultSelectedKeysHandler(Selector selector) {
        this.selector = selector;
    }

    @Override
    public void onKeysSelected(Set<SelectionKey> selectedKeys) {
        // 从selectedKeys中移除所有key，并收集能获得Handler的SelectedKey
        final List<SelectionKey> selectionKeys = new LinkedList<SelectionKey>();
        final List<SelectedKeyHandler> keyHandlers = new LinkedList<SelectedKeyHandler>();
        lock.readLock().lock();
        try {
            IterableUtil.iterate(selectedKeys, new IterableUtil.ModifVisitor<SelectionKey>() {
                @Override
                public boolean visit(Iterator<SelectionKey> iter, SelectionKey key) {
                    // Every key is removed from the selected set, including keys with no handler,
                    // so a key is reported again only when a later select finds it ready.
                    iter.remove();
                    SelectedKeyHandler keyHandler = handlers.get(key);
                    if (keyHandler != null) {
                        selectionKeys.add(key);
                        keyHandlers.add(keyHandler);
                    }
                    return false;
                }
            });
        } finally {
            lock.readLock().unlock();
        }

        // Handlers run after the read lock is released. A handler that calls register or removeKey
        // needs the write lock, and a thread still holding the read lock of a
        // ReentrantReadWriteLock cannot acquire it.
        List<SelectionKey> toRemove = new LinkedList<SelectionKey>();
        for (int i = 0; i < selectionKeys.size(); i++) {
            SelectionKey key = selectionKeys.get(i);
            SelectedKeyHandler handler = keyHandlers.get(i);
            if (handler.handle(key)) {
                toRemove.add(key);
            }
        }
        // Removing a handler here only drops the mapping; the key itself is not cancelled.
        lock.writeLock().lock();
        try {
            for (SelectionKey key : toRemove) {
                handlers.remove(key);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void onException(Throwable e) {

    }

    @Override
    public void onQuit() {

    }

    public SelectionKey register(SelectableChannel ch, int ops, Object attachment, SelectedKeyHandler handler) throws ClosedChannelException {
        lock.writeLock().lock();
        try {
            // The registration and the map insert happen under one write lock, so a dispatch pass
            // never looks up the new key before its handler is stored.
            SelectionKey key = ch.register(selector, ops, attachment);
            handlers.put(key, handler);
            return key;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public SelectedKeyHandler removeKey(SelectionKey key) {
        lock.writeLock().lock();
        try {
            // Returns the removed handler, or null when the key had none.
            return handlers.remove(key);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static interface SelectedKeyHandler {

        /**
         * @return true 返回该基于该key的Handler已经完成处理，Dispatcher应该将改Handler清除
         */
        boolean handle(SelectionKey key);

    }
}
