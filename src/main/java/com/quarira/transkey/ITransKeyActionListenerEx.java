package com.quarira.transkey;

/**
 * Told of each edit of the input: 0 a key, 1 a delete, 2 a clear.
 */
public interface ITransKeyActionListenerEx {
    void input(int type);
}
