package kr.go.galredor.model;

/**
 * The result of one intro step: success, or a failure code telling the splash screen whether to
 * go on or to show the message and finish.
 */
public class RxResultData {

    public enum RESULT_CODE { SUCCESS, FAIL_WITH_CONTINUE, FAIL_WITH_FINISH_DIALOG }

    public final boolean success;

    public final RESULT_CODE resultCode;

    public final String message;

    public RxResultData(boolean success) {
        this(success, success ? RESULT_CODE.SUCCESS : RESULT_CODE.FAIL_WITH_CONTINUE, null);
    }

    public RxResultData(boolean success, RESULT_CODE resultCode, String message) {
        this.success = success;
        this.resultCode = resultCode;
        this.message = message;
    }
}
