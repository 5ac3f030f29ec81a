/*
 * Accumulates download speed samples, keeping the fastest and slowest speeds seen plus running
 * totals of size and duration, which PlaybackStats turns into an average speed.
 */
package unnamed;

public class SpeedTracker {

    /**
     * -1 means no sample yet, so the first sample sets both maxSpeed and minSpeed.
     */
    public double maxSpeed = -1;
    public double minSpeed = -1;

    public double totalSize = -1;
    public double totalTime = -1;

    public void addSample(SpeedSample speedSample) {
        if (speedSample == null) return;
        maxSpeed = maxSpeed < 0 ? speedSample.speed : maxSpeed;
        minSpeed = minSpeed < 0 ? speedSample.speed : minSpeed;
        maxSpeed = maxSpeed < speedSample.speed ? speedSample.speed : maxSpeed;
        minSpeed = minSpeed > speedSample.speed ? speedSample.speed : minSpeed;
        totalSize += speedSample.size;
        totalTime += speedSample.durationMs;
    }

    public static class SpeedSample {

        public double durationMs;
        public long size;
        public double speed;

        public SpeedSample(double elapsedInMills, long size, double speed) {
            this.durationMs = elapsedInMills;
            this.size = size;
            this.speed = speed;
        }
    }
}
