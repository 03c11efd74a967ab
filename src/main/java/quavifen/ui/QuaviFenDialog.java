/*
 * Shows queue-wait progress for a QuaviFenContext in a dialog the user cannot cancel. Results
 * arrive through onResult, which records the context and posts the result code and the context to
 * a Handler, so view updates run on the thread that created the handler. The handler treats codes
 * 201 and 211 as waiting. It reveals the layout and wraps two help texts on the first loop. It
 * then updates the percent, the wait time and the before and after counts, capping each by the
 * context's settings when that cap is positive, and cycles a one-to-three dot animation. Other
 * codes change nothing on screen.
 */
package quavifen.ui;

import app.quavifen.ProgressMeter;
import app.quavifen.QuaviFenContext;
import app.quavifen.QueueState;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import kr.go.galredor.android.R;

public class QuaviFenDialog extends Dialog implements QuaviFenContext.ResultListener {
	public static Context appContext;
	public static QuaviFenDialog instance;
	public LinearLayout mainLayout = null;
	public TextView messageView = null;
	public ProgressBar progressBar = null;
	public TextView waitTimeView = null;
	public TextView waitCountView = null;
	public TextView stopButton = null;
	public Handler handler = null;
	/**
	 * Set by onResult before each message is posted, and never cleared in this class.
	 */
	public QuaviFenContext quaviFen = null;

	// Breaks the view's text into lines that fit into maxWidth pixels.
	public static void wrapText(QuaviFenDialog dialog, TextView textView, int maxWidth) {
		Paint paint = textView.getPaint();
		String text = "" + textView.getText();
		int start = 0;
		// breakText measures forward and returns how many leading characters fit in maxWidth; e.g.
		// if 40 of 100 characters fit, display takes characters 0 to 39 and the loop goes on with
		// the remaining 60.
		int cnt = paint.breakText(text, true, (float) maxWidth, null);
		String display = text.substring(start, cnt);
		while (true) {
			// A zero count, from empty text or from a first character wider than maxWidth, returns
			// without calling setText, so the view keeps its text unchanged.
			if (cnt <= 0) {
				return;
			}
			text = text.substring(cnt);
			// The view is rewritten only once all the text is consumed, with the pieces joined by
			// newlines.
			if (text.length() == 0) {
				textView.setText(display);
				return;
			}
			cnt = paint.breakText(text, true, (float) maxWidth, null);
			display = display + "\n" + text.substring(0, cnt);
		}
	}

	public QuaviFenDialog(Context context) {
		super(context, R.style.quavifen_simple_transparent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_quavifen);
		// Outside touches and cancelling are blocked, and onBackPressed below ignores the back
		// key, which leaves the stop button as the on-screen way to close the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		this.messageView = (TextView) findViewById(R.id.txtQuavifenMessageRunning);
		this.waitTimeView = (TextView) findViewById(R.id.txtQuavifenWaitTime);
		this.progressBar = (ProgressBar) findViewById(R.id.pgbQuavifenWaitPercent);
		this.stopButton = (TextView) findViewById(R.id.btnQuavifenStop);
		this.waitCountView = (TextView) findViewById(R.id.txtQuavifenWaitCount);
		this.mainLayout = (LinearLayout) findViewById(R.id.loQuavifenMain);
		// Stays invisible until the first waiting update with loopCount 1 makes it visible.
		this.mainLayout.setVisibility(View.INVISIBLE);
		this.stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Before any result has arrived, stop simply closes the dialog; afterwards it
					// only sets the context's userStopped flag.
					if (quaviFen == null) {
						dismiss();
					} else {
						quaviFen.userStopped = true;
					}
				} catch (Exception e) {
				}
			}
		});
		// The no-argument Handler binds to the looper of the thread running onCreate, so messages
		// posted from onResult on any thread are handled there.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					msg.getData();
					QuaviFenContext.ResultCode code = QuaviFenContext.ResultCode.fromCode(msg.what);
					QuaviFenContext context = (QuaviFenContext) msg.obj;
					int rc = code.code;
					boolean isWaiting = rc == 201 || rc == 211;
					if (isWaiting) {
						ProgressMeter progressMeter = context.progress;
						// The width available to the help texts is the message area's width minus
						// a fixed 70 pixels.
						int maxWidth = ((LinearLayout) QuaviFenDialog.this.findViewById(R.id.loQuavifenMessage)).getWidth() - 70;
						int value = progressMeter.loopCount;
						// Only the first loop reveals the layout and wraps the two help texts, so
						// they are laid out once.
						if (value == 1) {
							QuaviFenDialog.this.mainLayout.setVisibility(View.VISIBLE);
							QuaviFenDialog quaviFenDialog = QuaviFenDialog.this;
							QuaviFenDialog.wrapText(quaviFenDialog,
									(TextView) quaviFenDialog.findViewById(R.id.txtQuavifenWaitCountText1),
									maxWidth);
							quaviFenDialog = QuaviFenDialog.this;
							QuaviFenDialog.wrapText(quaviFenDialog,
									(TextView) quaviFenDialog.findViewById(R.id.txtQuavifenWaitCountText2),
									maxWidth);
						}
						// ContinueInterval updates only the dots below and leaves the numbers from
						// the previous update in place.
						if (code != QuaviFenContext.ResultCode.ContinueInterval) {
							// Groups thousands, e.g. 12345 shows as 12,345 in an English locale.
							DecimalFormat decimalFormat = new DecimalFormat("#,##0");
							QuaviFenDialog.this.progressBar.setProgress((int) progressMeter.progressPercent());
							// Rounded up, e.g. 2.1 seconds shows as 3, then capped at maxWait
							// when that is positive.
							int waitTime = (int) Math.ceil((double) progressMeter.currentRatio());
							if (context.settings.maxWait > 0 && ((float) waitTime) > ((float) context.settings.maxWait)) {
								waitTime = context.settings.maxWait;
							}
							QuaviFenDialog.this.waitTimeView.setText(Html
									.fromHtml(QuaviFenDialog.this.getContext().getString(R.string.quavifen_waittime_text)
											.replace("[[wait_time]]", "" + decimalFormat.format(waitTime))));
							// The before and after counts come from progressMeter.endState and are
							// capped the same way as the wait time, where a cap of zero or less
							// means no cap.
							QueueState queueState = progressMeter.endState;
							int waitBeforeCount = queueState.waitBeforeCount;
							if (context.settings.maxWaitBeforeCount > 0 && waitBeforeCount > context.settings.maxWaitBeforeCount) {
								waitBeforeCount = context.settings.maxWaitBeforeCount;
							}
							value = queueState.waitAfterCount;
							if (context.settings.maxWaitAfterCount > 0 && value > context.settings.maxWaitAfterCount) {
								value = context.settings.maxWaitAfterCount;
							}
							QuaviFenDialog.this.waitCountView.setText(Html
									.fromHtml(QuaviFenDialog.this.getContext().getString(R.string.quavifen_waitcount_text)
											.replace("[[wait_before_count]]", decimalFormat.format((long) waitBeforeCount))
											.replace("[[wait_after_count]]", decimalFormat.format((long) value))));
						}
						TextView textView = QuaviFenDialog.this.messageView;
						String str = ".";
						// loopCount 1 shows two dots, 2 shows three and 3 shows one, so the dots
						// cycle once per loop.
						switch (progressMeter.loopCount % 3) {
						case 0:
							str = ".";
							break;
						case 1:
							str = "..";
							break;
						case 2:
							str = "...";
							break;
						}
						textView.setText(str);
						return;
					}
					rc = code.code;
					// Failure codes 301, 302 and 203 and ErrorService return without touching the
					// views; ErrorSystem only writes a debug log.
					boolean isCode30x = (rc == 301 || rc == 302) ? true : false;
					boolean isCode203 = rc == 203;
					if (!code.isSuccess()) {
						if (isCode30x || isCode203) {
							return;
						}
						if (code == QuaviFenContext.ResultCode.ErrorService) {
							return;
						}
						if (code == QuaviFenContext.ResultCode.ErrorSystem) {
							Log.d("CHECK", "TEST~~");
						}
					}
				} catch (Exception e) {
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onResult(QuaviFenContext quaviFenContext, QuaviFenContext.ResultCode resultCode) {
		try {
			// Stored before posting, so the stop button can reach the context as soon as a result
			// is delivered, even before the handler runs.
			this.quaviFen = quaviFenContext;
			Message msg = this.handler.obtainMessage();
			// The code travels as msg.what, and the handler turns it back into a ResultCode with
			// fromCode.
			msg.what = resultCode.code;
			msg.obj = quaviFenContext;
			this.handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}
}
