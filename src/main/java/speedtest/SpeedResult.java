/*
 * Holds one progress report; the constructor takes a whole percent and starts speed at zero, so
 * callers set speed afterwards.
 */
package speedtest;

/**
 * One report of a download speed test: how far the download is (percent, 100 on the last report)
 * and the speed measured so far in bytes per second.
 */
public class SpeedResult {

    public float percent;
    public Double speed;

    public SpeedResult(int percent) {
        this.percent = percent;
        this.speed = 0.0;
    }
}
