/*
 * Runs each added request on a fixed pool of worker threads. The network call and parsing happen
 * on the worker, and the outcome goes through the ResponseDelivery, which by default posts to the
 * main thread. A synchronized set holds each request until its task finishes, so cancelAll can
 * mark requests by tag.
 */
package com.rensafen.zhonghengbao.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求队列：请求在后台线程执行，结果经 ResponseDelivery 回到主线程
 */
public class RequestQueue {
    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    private final ExecutorService mExecutor;
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    public RequestQueue(Network network, int threadPoolSize) {
        // The default delivery posts to the main looper, so listeners may update views.
        this(network, threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue(Network network, int threadPoolSize, ResponseDelivery delivery) {
        mNetwork = network;
        mDelivery = delivery;
        mExecutor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            // The request is registered before execute so that cancelAll can reach it while it
            // waits for a worker.
            mCurrentRequests.add(request);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A request cancelled while queued makes no network call and gets no callback.
                    if (request.isCanceled()) {
                        return;
                    }
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    Response<T> response = request.parseNetworkResponse(networkResponse);
                    mDelivery.postResponse(request, response);
                } catch (VolleyError error) {
                    mDelivery.postError(request, error);
                } catch (Exception e) {
                    // Other exceptions, such as a parser throwing, are wrapped so that the error
                    // listener still hears of them.
                    mDelivery.postError(request, new VolleyError(e));
                } finally {
                    // The request is removed even on failure. The lock is needed because cancelAll
                    // reads the set from another thread.
                    synchronized (mCurrentRequests) {
                        mCurrentRequests.remove(request);
                    }
                }
            }
        });
        return request;
    }

    public void cancelAll(Object tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                // Tags are compared by identity, so the same tag object must be passed. A null tag
                // cancels every untagged request.
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }
}
