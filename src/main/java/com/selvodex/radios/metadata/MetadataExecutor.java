/*
 * Runs metadata fetches on a small pool and hands their results to a consumer that waits in
 * takeMetadata. With one core thread, five at most and a queue of 200, extra threads start only
 * once the queue is full, and a further task is rejected. Results travel through a private deque
 * that afterExecute fills and takeMetadata drains.
 */
package com.selvodex.radios.metadata;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MetadataExecutor extends ThreadPoolExecutor {
    private final LinkedBlockingDeque queue = new LinkedBlockingDeque();

    public MetadataExecutor() {
        super(1, 5, 20, TimeUnit.SECONDS, new LinkedBlockingQueue(200));
        // The core thread also ends after 20 idle seconds, so an unused selector holds no thread.
        allowCoreThreadTimeOut(true);
    }

    /**
     * Blocks until some finished retriever has offered a result, returning results in completion
     * order.
     */
    public final Metadata takeMetadata() throws InterruptedException {
        Metadata metadata = (Metadata) this.queue.take();
        return metadata;
    }

    @Override
    protected final void afterExecute(Runnable runnable, Throwable th) {
        super.afterExecute(runnable, th);
        // Only a runnable that is itself a MetadataRetriever and ended without a throwable is
        // queued; any other runnable adds nothing.
        if (th == null && (runnable instanceof MetadataRetriever)) {
            Metadata metadata = ((MetadataRetriever) runnable).getMetadata();
            this.queue.offer(metadata);
        }
    }
}
