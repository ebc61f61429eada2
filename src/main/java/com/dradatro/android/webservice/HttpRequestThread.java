package com.dradatro.android.webservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The one worker that sends Webservice's requests, oldest first. The callbacks run on this
 * thread. A task whose request succeeded is followed at once by its nextTask (a login, then the
 * request that needs its token); after an error the chain ends.
 */
public final class HttpRequestThread extends Thread {

    /**
     * Receives each queued task that cancelAll takes off the queue.
     */
    public interface CancelHttpRequestThreadListener {
        void onCancel(HttpRequestTask httpRequestTask);
    }

    private static final LinkedBlockingQueue<HttpRequestTask> queue = new LinkedBlockingQueue<HttpRequestTask>();
    private static HttpRequestThread instance;

    private HttpRequestThread() {
        super("HttpRequestThread");
        setDaemon(true);
    }

    /**
     * Starts the worker; later calls find it running.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new HttpRequestThread();
            instance.start();
        }
    }

    /**
     * A null task is ignored.
     */
    public static void enqueue(HttpRequestTask task) {
        if (task != null) {
            queue.add(task);
        }
    }

    /**
     * Queues the tasks as one: a cancelAll that a failing first task calls meanwhile waits for
     * the rest and cancels them too.
     */
    public static synchronized void enqueueAll(List<HttpRequestTask> tasks) {
        for (HttpRequestTask task : tasks) {
            enqueue(task);
        }
    }

    /**
     * Takes every task off the queue and hands each to the listener.
     */
    public static synchronized void cancelAll(CancelHttpRequestThreadListener listener) {
        List<HttpRequestTask> tasks = new ArrayList<HttpRequestTask>();
        queue.drainTo(tasks);
        for (HttpRequestTask task : tasks) {
            listener.onCancel(task);
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                HttpRequestTask task = queue.take();
                while (task != null) {
                    task = task.execute() ? task.nextTask : null;
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable e) {
                Webservice.Log.error("WebService", "HttpRequestThread, a callback failed", e);
            }
        }
    }
}
