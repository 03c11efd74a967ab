/*
 * Specialises KeypadBase by resolving five layout and view resource ids by name in the app's
 * package and setting the label text through KeypadLayoutHelper, both at construction and when the
 * layout is built. Before delegating key layout to the base class, it clears the shared
 * layoutName.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.e.KeypadLayoutHelper;
import com.quarira.transkey.pattern.zhanghai.ResourceNames;

public class KeypadView extends KeypadBase
{
    public static final String EMPTY_TEXT = "";
    
    @Override
    public void loadKeyIdentifiers()
    {
        // getIdentifier returns 0 when no resource matches, so an unresolved name leaves that id
        // at 0 instead of failing here.
        keypadLayoutId = resources.getIdentifier(PopupWindows.decodeString(EMPTY_TEXT), ResourceNames.get(EMPTY_TEXT), packageName);
        keyLayoutId = resources.getIdentifier(PopupWindows.decodeString(EMPTY_TEXT), ResourceNames.get(EMPTY_TEXT), packageName);
        keyImageId = resources.getIdentifier(PopupWindows.decodeString(EMPTY_TEXT), ResourceNames.get(EMPTY_TEXT), packageName);
        keyTextId = resources.getIdentifier(PopupWindows.decodeString(EMPTY_TEXT), ResourceNames.get(EMPTY_TEXT), packageName);
        buttonLayoutId = resources.getIdentifier(PopupWindows.decodeString(EMPTY_TEXT), ResourceNames.get(EMPTY_TEXT), packageName);
    }
    
    @Override
    public void createKeyboardLayout()
    {
        KeypadLayoutHelper.setLabel(labelView, ResourceNames.get(EMPTY_TEXT));
        // The layout is always built from KeypadBase.defaultKeyboardLayout, whatever state the
        // instance holds.
        super.createKeyboardLayout(KeypadBase.defaultKeyboardLayout);
    }
    
    public KeypadView(Context context, KeypadSettings settings, boolean z, StringBuffer ks)
    {
        super(context, settings, z, ks);
        KeypadLayoutHelper.setLabel(labelView, PopupWindows.decodeString(EMPTY_TEXT));
    }
    
    @Override
    public void layoutKeys(int i, StringBuffer os, int i1, boolean flag, boolean flag1, int i2)
    {
        // layoutName is static, so resetting it here affects every keypad sharing KeypadBase, not
        // only this instance.
        KeypadBase.layoutName = EMPTY_TEXT;
        super.layoutKeys(i, os, i1, flag, flag1, i2);
    }
}
