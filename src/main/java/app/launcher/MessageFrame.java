/*
 * Holds one frame's raw length text and its payload bytes, and derives a padding count from the
 * two. setRawData must be called before setPayload or parseDeclaredLength, because both read
 * rawData and fail on null. setPayload parses the length text, subtracts 9, and sets padding to
 * that figure minus the payload length. For example, raw "120" gives 111, and a 100-byte payload
 * gives padding 11. A payload longer than the derived length makes padding negative.
 */
package app.launcher;

public class MessageFrame {
    private static final String TAG = AccountInfo.decode("");

    private int declaredLength;
    private int dataLength;
    private int padding;

    private byte[] rawData = null;
    private byte[] payload = null;

    public int getPadding() {
        return padding;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setRawData(byte[] raw) {
        rawData = raw;
        // Throws NullPointerException for a null array, before rawData is replaced... rawData is
        // assigned first, so a null raw leaves rawData null and dataLength unchanged.
        dataLength = raw.length;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Removes every regex match from the raw text and parses the rest as a decimal int. Leftover
     * non-digit text throws NumberFormatException.
     */
    public int parseDeclaredLength() {

        String str = new String(rawData);
        // preprocess input string.
        str = str.replaceAll(StringCipherA.decode(""), "");
        int len = Integer.valueOf(str);
        int frameMinimumLength = len - 9;

        AppLogs.Logger2.print(AccountInfo.decode(""), StringCipherA.decode("")+len+AccountInfo.decode("")+frameMinimumLength);

        return frameMinimumLength;
    }

    /**
     * Any value set here is overwritten by the next setPayload call.
     */
    public void setDeclaredLength(int length) {
        declaredLength = length;
    }

    public void setPayload(byte[] data) {
        payload = data;
        declaredLength = parseDeclaredLength();
        padding = declaredLength - data.length;

        AppLogs.Logger2.print(StringCipherA.decode(""), AccountInfo.decode("")+declaredLength+StringCipherA.decode("")+data.length+AccountInfo.decode("")+padding);
    }

    public byte[] getRawData() {
        return rawData;
    }
}
