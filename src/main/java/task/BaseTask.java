package task;

/** An asynchronous job (a download, a request) that reports once, with its result, when it ends. */
public abstract class BaseTask {
}
