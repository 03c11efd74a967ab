/*
 * Turns the first and latest queue states of a polling run into a progress percentage and into a
 * position-to-weight ratio that never rises above its first value.
 */
package app.quavifen;

/**
 * 대기열 진행률을 계산하는 클래스
 */
public class ProgressMeter {
    public QueueState startState;
    public QueueState endState;
    public int loopCount;
    public int errorCount;
    public float baseRatio;

    public ProgressMeter() {
        this.startState = new QueueState();
        this.endState = new QueueState();
        this.loopCount = 0;
        this.errorCount = 0;
        this.baseRatio = 0f;
    }

    /**
     * 진행률 계산 (%)
     */
    public float progressPercent() {
        if (startState.position >= 1 && endState.position < startState.position) {
            // The division is in int before widening to float: start 300, end 200 gives
            // 100*100/300 = 33, so the result is 33.0, not 33.3.
            float p = (startState.position - endState.position) * 100 / startState.position;
            return p > 100 ? 100 : p;
        }
        return 0;
    }

    /**
     * 현재 비율 계산
     */
    public float currentRatio() {
        // A weight of 0 or less counts as 1. The first call fixes baseRatio, and later ratios are
        // capped at it: position 50 with weight 2 sets 25, then 60/2 = 30 still returns 25.
        float weight = endState.weight > 0 ? endState.weight : 1;
        float ratio = (float) endState.position / weight;
        
        if (baseRatio == 0f) {
            baseRatio = ratio;
        }
        
        return ratio > baseRatio ? baseRatio : ratio;
    }
}
