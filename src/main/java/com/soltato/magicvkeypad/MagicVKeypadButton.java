/*
 * ImageButton that ties touch exploration to its accessibility events. A hover-enter requests
 * accessibility focus, and gaining focus re-sends a hover-enter. A hover-enter event is filled
 * with the button's content only when HeadsetPlugReceiver reports skip-registration or a plugged
 * headset.
 */
package com.soltato.magicvkeypad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

public class MagicVKeypadButton extends ImageButton {
    public MagicVKeypadButton(Context context) {
        super(context);
    }

    public MagicVKeypadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        int action = event.getAction();

        if(action == MotionEvent.ACTION_HOVER_ENTER)
            performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

        return super.onHoverEvent(event);
    }

    /**
     * Left empty, so the superclass's default event initialization is skipped.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // Without skip-registration or a headset, the event is sent with nothing populated;
            // any other event type is also left unpopulated.
            if (HeadsetPlugReceiver.isSkipRegistration())
                super.onPopulateAccessibilityEvent(event);
            else if(HeadsetPlugReceiver.isHeadsetPlugged())
                super.onPopulateAccessibilityEvent(event);
        }
        else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            // The re-sent hover-enter goes through the check above before anything is populated.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
    }
}
