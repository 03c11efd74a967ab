/*
 * Wraps an Android PopupWindow with its content view, background and window manager. Callers set
 * content and optionally a background, then call show to configure size, focus and touch handling;
 * dismiss closes the window. It also holds the static XOR string decoder that KeypadView uses for
 * resource names.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarira.transkey.pattern.zhanghai.ServiceNames;
import com.quarira.transkey.u.MemoryLogTags;

public class PopupWindows
{
    public WindowManager windowManager;
    public View contentView;
    public PopupWindow popupWindow;
    public Drawable backgroundDrawable;
    public Context context;
    
    public PopupWindows(Context context)
    {
        backgroundDrawable = null;
        this.context = context;
        popupWindow = new PopupWindow(context);
        windowManager = (WindowManager)context.getSystemService(ServiceNames.get(""));
    }
    
    public void hook()
    {
    }
    
    // The name some callers use for decodeString.
    public static String decode(String s)
    {
        return decodeString(s);
    }
    
    // Decodes from the end, XOR-ing characters alternately with 5 and 0x71.
    public static String decodeString(String s)
    {
        int length = s.length();
        char ac[] = new char[length];
        int i = length - 1;
        while(i >= 0)
        {
            char c = s.charAt(i);
            int j = i - 1;
            ac[i] = (char)(c ^ 5);
            // With an odd length the final pass reaches index 0 with j at -1 and breaks; with an
            // even length i drops to -1 after the last pair and the loop ends.
            if(j < 0)
                break;
            i = j - 1;
            ac[j] = (char)(s.charAt(j) ^ 0x71);
        }
        return new String(ac);
    }
    
    public void prepare()
    {
    }
    
    public void setOnDismissListener(PopupWindow.OnDismissListener ondismisslistener)
    {
        popupWindow.setOnDismissListener(ondismisslistener);
    }
    
    public void setContentView(View view)
    {
        contentView = view;
        popupWindow.setContentView(view);
    }
    
    public void setContentView(int i)
    {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(MemoryLogTags.get(""));
        // Inflating with a null root means the layout root's own layout parameters are not
        // applied.
        setContentView(layoutinflater.inflate(i, null));
    }
    
    public void show(int i)
    {
        // Content must first be set through either setContentView overload.
        if(contentView == null)
            throw new IllegalStateException(ServiceNames.get(""));
        // prepare runs before any configuration, so an override can adjust fields such as
        // backgroundDrawable first.
        prepare();
        if(backgroundDrawable == null)
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        else
            popupWindow.setBackgroundDrawable(backgroundDrawable);
        // Width -2 is WRAP_CONTENT, so a zero or negative i sizes the popup to its content; height
        // always wraps.
        if(i > 0)
            popupWindow.setWidth(i);
        else
            popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }
    
    public void setBackgroundDrawable(Drawable drawable)
    {
        backgroundDrawable = drawable;
    }
    
    public void dismiss()
    {
        popupWindow.dismiss();
    }
}
