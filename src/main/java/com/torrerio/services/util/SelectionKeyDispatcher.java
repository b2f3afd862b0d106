/*
 * Runs a Selector's select loop on its own named thread and hands each non-empty batch of selected
 * keys to a SelectedKeysHandler. start creates the worker. stop clears it under the lock, wakes
 * the selector, interrupts the worker and joins it. Errors from the key callback, IOExceptions
 * from select and uncaught errors on the worker all reach handler.onException, and onQuit runs
 * when the loop ends.
 */
package com.torrerio.services.util;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 选择key处理的分发器.
 * 在单独的线程中循环执行 Selector.select, 并将选中的key交给 {@link SelectedKeysHandler} 处理.
 */
public class SelectionKeyDispatcher<T extends SelectionKeyDispatcher.SelectedKeysHandler> {


    /**
     * Guards workerThread so start, stop and the worker's own exit agree on which thread, if any,
     * is current.
     */
    private Object lock = new Object();
    private Selector selector;
    private Thread workerThread;
    private String name;
    private T handler;
    private DelegatingErrorHandlingCallable<Void> keysSelectedTask;

    public SelectionKeyDispatcher(Selector selector, final T handler, String name) {
        this.selector = selector;
        this.name = name;
        this.handler = handler;
        // The set handed to the handler is the selector's live selected-key set, and NIO does not
        // empty it by itself, so the handler has to remove the keys it processes.
        keysSelectedTask = new DelegatingErrorHandlingCallable<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                Set<SelectionKey> selectedKeys = selector.selectedKeys();
                handler.onKeysSelected(selectedKeys);
                return null;
            }
        }, new DelegatingErrorHandlingCallable.ErrorHandler() {
            @Override
            public void handleError(Throwable t) {
                handler.onException(t);
            }
        });
    }

    /**
     * 返回选中key的处理器.
     */
    public T getSelectedKeysHandler() {
        return handler;
    }

    /**
     * 开始等待选择事件得处理.
     */
    public void start() {
        synchronized (lock) {
            startThread();
        }
    }

    /**
     * 开始worker线程.
     */
    private void startThread() {
        // A second start without a stop in between is rejected, because workerThread stays set
        // while the loop runs.
        if (workerThread != null) {
            throw new IllegalStateException("started");
        }
        workerThread = new Thread("SelectionKeyDispatcher_Select-" + name) {
            @Override
            public void run() {
                runLoop();
            }
        };
        // workerThread 中未捕获的异常交给处理器
        workerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handler.onException(e);
            }
        });
        workerThread.start();
    }

    /**
     * 停止等待选择事件处理.
     */
    public void stop() {
        // 抽到本地变量，避免区域锁定时间延长。
        Thread t;
        synchronized (lock) {
            t = workerThread;
            if (t == null) {
                return;
            }
            workerThread = null;
        }
        // wakeup releases a blocked select at once and interrupt sets the flag that selectLoop
        // checks, so join does not wait out the one-second timeout.
        selector.wakeup();
        t.interrupt();
        try {
            t.join();
        } catch (InterruptedException e) {
            // If the calling thread is interrupted while it waits in join, the interruption is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 运行主循环.
     */
    private void runLoop() {
        try {
            try {
                selectLoop();
            } catch (IOException e) {
                handler.onException(e);
            }
        } finally {
            synchronized (lock) {
                // Clears the field only if it still points at this thread, so a value already
                // cleared by stop or replaced by a later start is left alone.
                if (workerThread == Thread.currentThread()) {
                    workerThread = null;
                }
            }
            handler.onQuit();
        }
    }

    /**
     * 选择器主循环.
     *
     * @throws IOException
     */
    private void selectLoop() throws IOException {
        int readyNum = -1;
        while (!Thread.currentThread().isInterrupted()) {  // worker线程被中断的话才退出主循环.
            // The timeout means an interrupt is noticed within about a second; a result of zero
            // ready keys just loops back.
            readyNum = selector.select(1000); // 1000ms 自动唤醒一次
            if (readyNum < 1) {
                continue;
            }
            keysSelectedTask.call();
        }
    }

    public interface SelectedKeysHandler {
        /**
         * 处理选择事件.
         *
         * @param selectedKeys 当前选中的事件选择键
         */
        void onKeysSelected(Set<SelectionKey> selectedKeys);

        /**
         * 当异常发生时,该方法将被回调.
         *
         * @param e 异常
         */
        void onException(Throwable e);

        /**
         * SelectionKeyDispatcher 退出时回调.
         */
        void onQuit();
    }
}
