/*
 * Posts each result to a Handler so that listeners run on that Handler's thread; RequestQueue
 * passes a Handler on the main looper. Cancellation is checked when the posted task runs, so a
 * request cancelled before then gets no callback.
 */
package com.rensafen.zhonghengbao.volley;

import android.os.Handler;

/**
 * 把结果和错误交回到 Handler 所在的线程（主线程）
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        mHandler.post(new Runnable() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                // The raw cast lets the wildcard-typed request accept the result.
                if (response.isSuccess()) {
                    ((Request) request).deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                // The runnable runs only after a delivery, and not for a cancelled request.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // Wraps the error in a failed Response so that both paths use the same posted task.
        postResponse(request, Response.error(error), null);
    }
}
