/*
 * Mutable holder that the readers fill for one parsed tag-length-value element.
 */
package app.crypto;

public final class TlvElement {
    public int offset = 0;
    public int length = 0;
    public int tag = 0;
    public int extra = 0;
    public byte[] value = null;
}
