package app.alvorix;

/** Marks a receiver of the definition updater's progress. */
public interface UpdateCallback {
}
