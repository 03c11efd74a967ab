/*
 * Walks a DER structure laid out like an X.509 certificate, field by field, through one
 * CryptoHelper2 and a running position. It keeps two blocks parsed by KeyFieldParser and the
 * bit-string payload that follows PREFIX_D. Sequences are entered by their header only, while
 * integers, bit strings and recognised prefixes are skipped whole. Time values are read by
 * readOctets and measured through convertUtcTime. Up to three trailing tagged fields are sized by
 * elementLength, which hands tag 3 to AttributeListParser. Structural mismatches raise
 * DecodeException.
 */
package app.crypto;

import app.quavefen.NetworkState;
import app.logging.AppLogger;
import app.timing.CryptoHelper2;

public class CertificateParser {

    /**
     * Parsed right after the two time values; its offset serves as the byte count of the block.
     */
    public KeyFieldParser secondBlock;
    /**
     * Parsed right after the algorithm field; its offset is likewise the block's byte count.
     */
    public KeyFieldParser firstBlock;
    /**
     * Bit-string contents after PREFIX_D; stays null if parsing fails earlier.
     */
    public byte[] payload;
    public CryptoHelper2 reader;

    public CertificateParser(byte[] data) throws DecodeException {
        this.firstBlock = null;
        this.secondBlock = null;
        this.payload = null;
        this.reader = new CryptoHelper2();
        // start is the outer header size; the body sequence begins there, and pos moves to its
        // first field.
        int start = this.reader.readSequence(data, 0).offset + 0;
        TlvElement body = this.reader.readSequence(data, start);
        int pos = body.offset + start;
        int bodyLength = body.length;
        TlvElement versionTag = this.reader.readContextTag(data, pos);
        // Only context tag [0] is accepted as the first field.
        if (versionTag.extra != 0) {
            throw new DecodeException(NetworkState.xorDecode(""));
        } else {
            pos += versionTag.offset;
            // For integers, offset spans the whole element. So this skips the version, and
            // serialLength below covers the serial's tag and length bytes too.
            pos += this.reader.readInteger(data, pos).offset;
            int serialLength = this.reader.readInteger(data, pos).offset;
            byte[] serial = new byte[serialLength];
            System.arraycopy(data, pos, serial, 0, serialLength);
            pos += serialLength;
            int algorithmLength;
            // A recognised prefix is skipped by its fixed length; anything else is taken as a
            // sequence and skipped whole, header plus length.
            if (this.reader.findMismatch(AppLogger.PREFIX_A, 0, data, pos, AppLogger.PREFIX_A.length) == 0) {
                algorithmLength = AppLogger.PREFIX_A.length;
            } else if (this.reader.findMismatch(AppLogger.PREFIX_B, 0, data, pos, AppLogger.PREFIX_B.length) == 0) {
                algorithmLength = AppLogger.PREFIX_B.length;
            } else if (this.reader.findMismatch(AppLogger.PREFIX_C, 0, data, pos, AppLogger.PREFIX_C.length) == 0) {
                algorithmLength = AppLogger.PREFIX_C.length;
            } else {
                TlvElement algorithm = this.reader.readSequence(data, pos);
                algorithmLength = algorithm.offset + algorithm.length;
            }

            pos += algorithmLength;
            this.firstBlock = new KeyFieldParser(data, pos);
            byte[] block = new byte[this.firstBlock.offset];
            System.arraycopy(data, pos, block, 0, this.firstBlock.offset);
            pos += this.firstBlock.offset;
            // Enters the sequence holding the two times; each advance adds two header bytes to the
            // length of the converted text.
            pos += this.reader.readSequence(data, pos).offset;
            pos += this.convertUtcTime(this.readOctets(data, pos)).length + 2;
            pos += this.convertUtcTime(this.readOctets(data, pos)).length + 2;
            this.secondBlock = new KeyFieldParser(data, pos);
            block = new byte[this.secondBlock.offset];
            System.arraycopy(data, pos, block, 0, this.secondBlock.offset);
            pos += this.secondBlock.offset;
            pos += this.reader.readSequence(data, pos).offset;
            // The key section must begin with PREFIX_D or parsing stops here.
            if (this.reader.findMismatch(AppLogger.PREFIX_D, 0, data, pos, AppLogger.PREFIX_D.length) != 0) {
                throw new DecodeException(NetworkState.xorDecode(""));
            } else {
                pos += AppLogger.PREFIX_D.length;
                TlvElement key = this.reader.readBitString(data, pos);
                this.payload = new byte[key.length];
                System.arraycopy(key.value, 0, this.payload, 0, key.length);
                pos += key.offset;

                // up to three optional tagged fields may follow inside the body
                if (pos - start < bodyLength) {
                    pos += this.elementLength(data, pos);
                }

                if (pos - start < bodyLength) {
                    pos += this.elementLength(data, pos);
                }

                if (pos - start < bodyLength) {
                    pos += this.elementLength(data, pos);
                }

                int signatureAlgorithmLength;
                // Only PREFIX_A is recognised as a fixed form here; otherwise a whole sequence is
                // skipped.
                if (this.reader.findMismatch(AppLogger.PREFIX_A, 0, data, pos, AppLogger.PREFIX_A.length) == 0) {
                    signatureAlgorithmLength = AppLogger.PREFIX_A.length;
                } else {
                    TlvElement algorithm = this.reader.readSequence(data, pos);
                    signatureAlgorithmLength = algorithm.length + algorithm.offset;
                }

                pos += signatureAlgorithmLength;
                TlvElement signatureValue = this.reader.readBitString(data, pos);
                byte[] signature = new byte[signatureValue.length];
                System.arraycopy(signatureValue.value, 0, signature, 0, signatureValue.length);
            }
        }
    }

    /**
     * Returns bytes from start to the end of one optional tagged field: the tag header plus what
     * the content reader consumed. Tags 1 and 2 hold bit strings; tag 3 is an attribute list; any
     * other tag number throws.
     */
    public int elementLength(byte[] data, int start) throws DecodeException {
        TlvElement tag = this.reader.readContextTag(data, start);
        int contentStart = start + tag.offset;
        int consumed;
        switch (tag.extra) {
            case 1:
                TlvElement issuerUniqueId = this.reader.readBitString(data, contentStart);
                byte[] issuerBytes = new byte[issuerUniqueId.length];
                System.arraycopy(issuerUniqueId.value, 0, issuerBytes, 0, issuerUniqueId.length);
                consumed = issuerUniqueId.offset;
                break;
            case 2:
                TlvElement subjectUniqueId = this.reader.readBitString(data, contentStart);
                byte[] subjectBytes = new byte[subjectUniqueId.length];
                System.arraycopy(subjectUniqueId.value, 0, subjectBytes, 0, subjectUniqueId.length);
                consumed = subjectUniqueId.offset;
                break;
            case 3:
                AttributeListParser attributes = new AttributeListParser(data, contentStart);
                consumed = attributes.endOffset;
                break;
            default:
                throw new DecodeException(NetworkState.xorDecode(""));
        }

        return contentStart + consumed - start;
    }

    public byte[] readOctets(byte[] data, int pos) throws DecodeException {
        // Both the tag byte and the length byte must lie inside data.
        if (pos < 0 || pos + 1 >= data.length) {
            throw new DecodeException(NetworkState.xorDecode(""));
        }

        byte tag = data[pos];
        ++pos;
        // 23 is the DER UTCTime tag; only its contents are returned, without the two header bytes.
        if (tag != 23) {
            throw new DecodeException(NetworkState.xorDecode(""));
        } else {
            byte length = data[pos];
            ++pos;
            // The length is a signed byte, so 128 and above arrive negative and are rejected, as
            // are lengths past the end. Example: 0x17 0x0D followed by 13 bytes returns those 13
            // bytes.
            if (length < 0 || length > data.length - pos) {
                throw new DecodeException(NetworkState.xorDecode(""));
            }

            byte[] result = new byte[length];
            System.arraycopy(data, pos, result, 0, length);
            return result;
        }
    }

    // Shifts a UTCTime value forward by nine hours, carrying into day, month and year.
    private byte[] convertUtcTime(byte[] time) {
        // Needs at least twelve digits, two each for year, month, day, hour, minute and second.
        // Shorter or non-numeric input throws StringIndexOutOfBoundsException or
        // NumberFormatException.
        String text = new String(time);
        int year = Integer.parseInt(new StringBuilder().insert(0, NetworkState.xorDecode("")).append(text.substring(0, 2)).toString());
        int month = Integer.parseInt(text.substring(2, 4));
        int day = Integer.parseInt(text.substring(4, 6));
        int hour = Integer.parseInt(text.substring(6, 8));
        int minute = Integer.parseInt(text.substring(8, 10));
        int second = Integer.parseInt(text.substring(10, 12));
        hour += 9;
        int carry = 0;
        // At most 23 plus 9 is 32, so a single subtraction of 24 and a one-day carry suffice.
        if (hour >= 24) {
            hour -= 24;
            carry = 1;
        }

        // Every branch below overwrites this default. February follows the Gregorian rule:
        // divisible by 400, or by 4 but not by 100.
        int daysInMonth = 29;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            daysInMonth = 31;
        } else if (month == 2) {
            if (year % 4 == 0 && year % 100 == 0 && year % 400 == 0 || year % 4 == 0 && year % 100 != 0) {
                daysInMonth = 29;
            } else {
                daysInMonth = 28;
            }
        } else {
            daysInMonth = 30;
        }

        day += carry;
        carry = 0;
        // Example: 31 December at 20:00 gives hour 5 and day 32. That exceeds 31, so the day
        // becomes 1 and the month 13, which resets to 1 and carries into the year.
        if (day - daysInMonth > 0) {
            day -= daysInMonth;
            carry = 1;
        }

        month += carry;
        carry = 0;
        if (month - 12 > 0) {
            carry = 1;
            month = 1;
        }

        year += carry;
        // Only the last two digits of the year are kept.
        String yearText = Integer.toString(year % 100);
        if (yearText.length() == 1) {
            yearText = new StringBuilder().insert(0, "").append(yearText).toString();
        }

        String monthText = Integer.toString(month);
        if (monthText.length() == 1) {
            monthText = new StringBuilder().insert(0, "").append(monthText).toString();
        }

        String dayText = Integer.toString(day);
        if (dayText.length() == 1) {
            dayText = new StringBuilder().insert(0, "").append(dayText).toString();
        }

        String hourText = Integer.toString(hour);
        if (hourText.length() == 1) {
            hourText = new StringBuilder().insert(0, "").append(hourText).toString();
        }

        String minuteText = Integer.toString(minute);
        if (minuteText.length() == 1) {
            minuteText = new StringBuilder().insert(0, "").append(minuteText).toString();
        }

        String secondText = Integer.toString(second);
        if (secondText.length() == 1) {
            secondText = new StringBuilder().insert(0, "").append(secondText).toString();
        }

        // Fields are joined in UTCTime order with a trailing Z and encoded with the platform
        // default charset.
        return new StringBuilder().insert(0, yearText).append(monthText).append(dayText).append(hourText).append(minuteText).append(secondText).append('Z').toString().getBytes();
    }
}
