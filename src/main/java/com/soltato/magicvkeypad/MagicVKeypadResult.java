/*
 * Result object handed to the keypad callback, holding the button type, field name, encrypted
 * bytes, masking string and random layout values. The license result is static, so every instance
 * reports the same value.
 */
package com.soltato.magicvkeypad;

import java.util.ArrayList;

public class MagicVKeypadResult {
    private int buttonType = 0;
    private String fieldName = null;
    private String dummyData = "";
    private byte[] encryptData = null;
    private String maskingValue = "";
    private String tempText = "";
    /**
     * -1 until isLicenseSuccess is first called, then 0 for success or 1 for failure.
     */
    private static int licenseResult = -1;
    private ArrayList randomValue = null;
    private Integer[][] charRandomValue = null;

    /**
     * Zeroes the stored encrypted bytes in place before dropping them. dummyData becomes null,
     * while the masking value, random values and tempText are kept.
     */
    public final void clear() {
        if(encryptData != null && encryptData.length > 0) {
            for(int i=0; i<encryptData.length; i++)
                encryptData[i] = 0;
        }
        encryptData = null;
        dummyData = null;
        buttonType = 0;
        fieldName = null;
    }

    /* getter only */
    public int getButtonType() {
        return this.buttonType;
    }

    public String getDummyData() {
        return this.dummyData;
    }

    /**
     * Returns a copy, so changes by the caller do not reach the stored array, and clear does not
     * zero the caller's copy.
     */
    public byte[] getEncryptData() {
        if(this.encryptData == null)
            return null;
        else
            return this.encryptData.clone();
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public int getLicenseResult() {
        return licenseResult;
    }

    public String getMaskingValue() {
        return maskingValue;
    }

    public ArrayList getRandomValue() {
        return randomValue;
    }

    public Integer[][] getCharRandomValue() {
        return charRandomValue;
    }

    /* setter */
    public final void setButtonType(int type) {
        this.buttonType = type;
    }

    public final void setDummyData(String data){
        this.dummyData = data;
    }

    /**
     * Keeps the caller's array itself, so clear later zeroes that same array.
     */
    public final void setEncryptData(byte[] data) {
        this.encryptData = data;
    }

    public final void setFieldName(String name) {
        // A null name is ignored and the previous name stays.
        if (name != null)
            this.fieldName = name;
    }

    public void setRandomValue(ArrayList value) {
        this.randomValue = value;
    }

    public void setMaskingValue(String value) {
        this.maskingValue = value;
    }

    public void isLicenseSuccess(boolean value) {
        this.licenseResult = value ? 0 : 1;
    }

    public void setCharRadomValue(Integer[][] value) {
        this.charRandomValue = value;
    }
}
