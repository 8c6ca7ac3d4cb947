/*
 * Runs social service tasks either right away on the caller's thread or through a queue that one
 * daemon worker drains in the order tasks were added. Queued tasks run only after start has
 * launched the worker.
 */
package app;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued tasks one after another on a single daemon thread.
 */
public class DefaultSocialService implements SocialService, Runnable {
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    @Override
    public void start() {
        Thread worker = new Thread(this, "social-service");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void execute(Runnable task, boolean block) {
        if (block) {
            task.run();
        } else {
            queue.add(task);
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                // take waits while the queue is empty. An interrupt during that wait ends the
                // loop.
                queue.take().run();
            }
        } catch (InterruptedException e) {
            // The worker ends.
        }
    }
}
