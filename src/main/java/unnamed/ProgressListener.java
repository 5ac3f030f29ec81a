/*
 * Receives start, stop and float progress updates of a task.
 */
package unnamed;

public interface ProgressListener {
    /**
     * 开始
     */
    void onStart();

    /**
     * 停止
     */
    void onStop();

    /**
     * 进度
     */
    void onProgress(float progress);
}
