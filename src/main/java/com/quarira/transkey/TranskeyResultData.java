package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One keypad result of the mTK_ResultsArray list: the same values as the single mTK_* result extras.
 */
public class TranskeyResultData implements Parcelable {
    public String cipherData;
    public String cipherDataEx;
    public String cipherDataExWithPadding;
    public String dummyData;
    public byte[] secureKey;
    public int dataLength;

    public TranskeyResultData() {
    }

    protected TranskeyResultData(Parcel in) {
        cipherData = in.readString();
        cipherDataEx = in.readString();
        cipherDataExWithPadding = in.readString();
        dummyData = in.readString();
        secureKey = in.createByteArray();
        dataLength = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cipherData);
        out.writeString(cipherDataEx);
        out.writeString(cipherDataExWithPadding);
        out.writeString(dummyData);
        out.writeByteArray(secureKey);
        out.writeInt(dataLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TranskeyResultData> CREATOR = new Creator<TranskeyResultData>() {
        @Override
        public TranskeyResultData createFromParcel(Parcel in) {
            return new TranskeyResultData(in);
        }

        @Override
        public TranskeyResultData[] newArray(int size) {
            return new TranskeyResultData[size];
        }
    };
}
