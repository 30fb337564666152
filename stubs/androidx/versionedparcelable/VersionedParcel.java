/*
 * Abstract read and write calls, field by field, that a concrete parcel subclass implements.
 */
package androidx.versionedparcelable;

import android.os.Parcelable;

/**
 * Stand-in for the base class of androidx.versionedparcelable: only the members that
 * ParcelVersionedParcel implements. The served releases declare many more abstract members and
 * ship their own parcel class, so they don't fit this copy.
 */
public abstract class VersionedParcel {

    protected abstract VersionedParcel createSubParcel();

    public abstract boolean readField(int fieldId);

    public abstract byte[] readByteArray();

    public abstract void writeByteArray(byte[] val);

    public abstract void writeString(String val);

    public abstract String readString();

    public abstract void writeParcelable(Parcelable val);

    public abstract <T extends Parcelable> T readParcelable();

    public abstract void setOutputField(int fieldId);

    public abstract void closeField();

    public abstract void writeInt(int val);

    public abstract int readInt();
}
