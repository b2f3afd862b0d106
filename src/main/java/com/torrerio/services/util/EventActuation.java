/*
 * Fans one event out to every registered listener by submitting each callback to a private thread
 * pool, optionally blocking the caller until each callback finishes. active builds or takes an
 * Event and walks the listener map under the map's monitor. notifyListener checks the disposed
 * flag under the instance monitor that dispose also uses, so no task is submitted after the pool
 * has been shut down.
 */
package com.torrerio.services.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 事件激活类,该类封装了事件激活的操作，包括添加事件监听器、事件激活和回收事件这几个操作
 * 
 * @param <T>
 *            事件源的类型。
 * @param <K>
 *            事件传递参数类型。
 */
public class EventActuation<T, K> {
    private T source;
    private int type;
    /**
     * Keyed by System.identityHashCode, so adding the same listener twice keeps a single entry.
     */
    private Map<Integer, EventListener<T, K>> listeners;
    private ThreadPoolExecutor executor;
    private boolean disposed = false;
    private boolean synchronous = false;

    /**
     * 创建事件激活对象
     * 
     * @param source
     *            事件源。
     * @param type
     *            事件激活类型。详见{@link Event#getType}
     * @param synchronous
     *            是否同步激活 <br>
     *            boolean true 同步回调 false异步回调
     */
    public EventActuation(T source, int type, boolean synchronous) {
        listeners = new HashMap<Integer, EventListener<T, K>>();
        // Two to five threads and a queue of three. Once five threads are busy and three tasks
        // wait, CallerRunsPolicy runs the next listener on the thread that called active.
        executor = new ThreadPoolExecutor(2, 5, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
                new ThreadPoolExecutor.CallerRunsPolicy());
        this.source = source;
        this.type = type;
        this.synchronous = synchronous;
    }

    /**
     * 添加事件监听
     * 
     * @param l
     *            事件监听
     */
    public void addListener(EventListener<T, K> l) {
        synchronized (listeners) {
            listeners.put(System.identityHashCode(l), l);
        }
    }

    /**
     * 删除事件监听
     * 
     * @param l
     *            事件监听
     */
    public void removeListener(EventListener<T, K> l) {
        synchronized (listeners) {
            listeners.remove(System.identityHashCode(l));
        }
    }

    /**
     * 事件激活
     * 
     * @param e
     *            事件
     */
    public void active(Event<T, K> e) {
        synchronized (listeners) {
            // The listener monitor stays held for the whole pass, so addListener and
            // removeListener block until every notification has been submitted, and in synchronous
            // mode until every callback has finished. The order follows HashMap iteration.
            Iterator<Entry<Integer, EventListener<T, K>>> iter = listeners.entrySet().iterator();
            Entry<Integer, EventListener<T, K>> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                notifyListener(e, entry.getValue());
            }
        }
    }

    /**
     * 回调指定的监听器，同步激活时等待其执行完成
     * 
     * @param e
     *            事件
     * @param listener
     *            事件监听对象
     */
    @SuppressWarnings("unchecked")
    private void notifyListener(Event<T, K> e, EventListener<T, K> listener) {
        ListenerInvoker<T, K> invoker = new ListenerInvoker<T, K>(e, listener);
        synchronized (this) {
            if (disposed) {
                return;
            }
            executor.execute(invoker);
        }

        if (synchronous) {
            try {
                synchronized (invoker) {
                    // Looping on the flag under the invoker's monitor covers both a callback that
                    // finished before the wait began and spurious wakeups. An interrupt ends the
                    // wait, and the method returns without waiting for the callback.
                    while (!invoker.activated) {
                        invoker.wait();
                    }
                }
            } catch (InterruptedException localInterruptedException) {
            }
        }
    }

    /**
     * 根据传入的参数创建事件，并触发所有事件监听器
     * 
     * @param params
     *            触发该事件的数据
     */
    public void active(K params) {
        Event<T, K> e = new Event<T, K>(source, params, type);
        active(e);
    }

    @Override
    protected void finalize() {
        // Shuts the pool down at garbage collection if dispose was never called; a repeat call
        // does nothing.
        dispose();
    }

    /**
     * 释放所使用的资源
     * <p>
     * 释放事件线程池。
     */
    public synchronized void dispose() {
        if (disposed) {
            return;
        }

        // The flag is set under the instance monitor that notifyListener also holds, so a check
        // there either sees it or submits before shutdown. shutdown still lets callbacks that were
        // already queued run.
        disposed = true;

        // After shutdown, further active calls notify no listeners.
        executor.shutdown();
    }

    /**
     * 一个用来激活事件监听器的Runnable
     * 
     * @param <T>
     *            事件源。
     * @param <K>
     *            参数。
     */
    private static class ListenerInvoker<T, K> implements Runnable {
        private Event<T, K> event;
        private EventListener<T, K> listener;
        public boolean activated = false;

        @SuppressWarnings("unchecked")
        public ListenerInvoker(Event<T, K> e, EventListener<T, K> l) {
            event = e;
            listener = l;
        }

        @Override
        public void run() {
            try {
                listener.eventActivated(event);
            } finally {
                synchronized (this) {
                    activated = true;
                    this.notifyAll();
                }
            }
        }
    }
}
