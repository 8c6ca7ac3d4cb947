package app;

/**
 * Runs social service tasks, either on the caller's thread or on a worker.
 */
public interface SocialService {
    /** Starts the worker; call once before execute. */
    void start();

    /** Runs task now on this thread when block is set, otherwise queues it for the worker. */
    void execute(Runnable task, boolean block);
}
