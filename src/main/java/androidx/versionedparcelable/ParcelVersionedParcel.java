/*
 * Wraps an Android Parcel so that each field is written as a length word, then the field id, then
 * its payload. Fields are read back by hopping from header to header using those lengths.
 * setOutputField starts a field, and closeField patches the previous field's length once its end
 * is known. readField walks forward from mNextRead until it finds the id or reaches mEnd. A
 * sub-parcel shares the same Parcel but starts at its current position and has a deeper prefix.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;
import android.util.SparseIntArray;

/**
 * {@link VersionedParcel} around an {@link Parcel}, using length-based encoding.
 *
 * @see VersionedParcel
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class ParcelVersionedParcel extends VersionedParcel
{
    /**
     * Start position of each written field, keyed by field id, so closeField can go back and fill
     * in that field's length.
     */
    private final SparseIntArray mPositionLookup = new SparseIntArray();
    private final Parcel mParcel;
    private final int mOffset;
    private final int mEnd;
    private final String mPrefix;
    private int mCurrentField;
    /**
     * Parcel position of the next unread field header. It only moves forward, so a field that has
     * already been passed cannot be found again.
     */
    private int mNextRead;

    ParcelVersionedParcel(Parcel p)
    {
        // Covers the Parcel from its current position up to its data size, with an empty prefix.
        this(p, p.dataPosition(), p.dataSize(), "");
    }

    ParcelVersionedParcel(Parcel p, int offset, int end, String prefix)
    {
        mCurrentField = -1;
        mNextRead = 0;
        mParcel = p;
        mOffset = offset;
        mEnd = end;
        mNextRead = mOffset;
        mPrefix = prefix;
    }

    @Override
    protected VersionedParcel createSubParcel()
    {
        // If nothing has been sought yet, the sub-parcel keeps this parcel's end. Otherwise it
        // ends where mNextRead points, which is the end of the field just found.
        int newEnd = (mNextRead == mOffset) ? mEnd : mNextRead;
        return new ParcelVersionedParcel(mParcel, mParcel.dataPosition(), newEnd, mPrefix + "  ");
    }

    @Override
    public boolean readField(int fieldId)
    {
        // Returns false when the id is not found before mEnd. On success the Parcel is left just
        // past the header, at the start of the field's payload.
        int nextField = seekField(fieldId);
        if (nextField == -1)
        {
            return false;
        }
        mParcel.setDataPosition(nextField);
        return true;
    }

    @Override
    public byte[] readByteArray()
    {
        final int size = mParcel.readInt();
        // The -1 that writeByteArray stores for null reads back as null here.
        if (size < 0) return null;
        final byte[] bytes = new byte[size];
        mParcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public void writeByteArray(byte[] val)
    {
        if (val != null)
        {
            mParcel.writeInt(val.length);
            mParcel.writeByteArray(val);
        }
        else
        {
            mParcel.writeInt(-1);
        }
    }

    @Override
    public void writeString(String val)
    {
        mParcel.writeString(val);
    }

    @Override
    public String readString()
    {
        return mParcel.readString();
    }

    @Override
    public void writeParcelable(Parcelable val)
    {
        mParcel.writeParcelable(val, 0);
    }

    @Override
    public <T extends Parcelable> T readParcelable()
    {
        return mParcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public void setOutputField(int fieldId)
    {
        closeField();
        mCurrentField = fieldId;
        mPositionLookup.put(fieldId, mParcel.dataPosition());
        // Placeholder length that closeField overwrites. The size is measured from this word, so
        // it includes the two-int header.
        writeInt(0);
        writeInt(fieldId);
    }

    @Override
    public void closeField()
    {
        // Nothing is closed before the first field, because mCurrentField starts at -1. Example: a
        // field starting at 100 with one 4-byte int payload ends at 112, so 12 is written at 100
        // and the position returns to 112.
        if (mCurrentField >= 0)
        {
            int fieldStart = mPositionLookup.get(mCurrentField);
            int fieldEnd = mParcel.dataPosition();
            mParcel.setDataPosition(fieldStart);
            mParcel.writeInt(fieldEnd - fieldStart);
            mParcel.setDataPosition(fieldEnd);
        }
    }

    @Override
    public void writeInt(int val)
    {
        mParcel.writeInt(val);
    }

    @Override
    public int readInt()
    {
        return mParcel.readInt();
    }

    private int seekField(int fieldId)
    {
        int size, fieldNumber;

        while (true)
        {
            if (mNextRead >= mEnd)
            {
                return -1;
            }
            // Adding the header's size to mNextRead jumps to the next header whether or not this
            // field matches.
            mParcel.setDataPosition(mNextRead);
            size = mParcel.readInt();

            fieldNumber = mParcel.readInt();
            mNextRead += size;
            if (fieldNumber == fieldId)
            {
                return mParcel.dataPosition();
            }
        }
    }
}
