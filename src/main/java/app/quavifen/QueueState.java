package app.quavifen;

/**
 * What the queue server last answered: the code (an errorName code), the seconds to wait before
 * the next poll, the place in the queue, the server's admissions per second and the waiting
 * counts before and after this client.
 */
public class QueueState implements Cloneable {
    public int code;
    public int waitTime;
    public int position;
    public int weight;
    public int waitBeforeCount;
    public int waitAfterCount;

    public void reset() {
        code = 0;
        waitTime = 0;
        position = 0;
        weight = 0;
        waitBeforeCount = 0;
        waitAfterCount = 0;
    }

    @Override
    public QueueState clone() {
        try {
            return (QueueState) super.clone();
        } catch (CloneNotSupportedException ex) {
            return new QueueState();
        }
    }
}
