/*
 * Checks that values written under numbered fields through ParcelVersionedParcel come back by
 * field id from the same Parcel, including a null byte array and a Parcelable, and that ids never
 * written are reported absent.
 */
package androidx.versionedparcelable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelVersionedParcelTest {

  @Test
  public void fieldsAreReadBackById() {
    Parcel parcel = Parcel.obtain();
    ParcelVersionedParcel out = new ParcelVersionedParcel(parcel);
    out.setOutputField(1);
    out.writeInt(42);
    out.setOutputField(3);
    out.writeString("画板");
    out.setOutputField(5);
    out.writeByteArray(new byte[] {1, 2, 3});
    out.setOutputField(6);
    out.writeByteArray(null);
    out.setOutputField(8);
    out.writeParcelable(new Point(7, 9));
    // Ends field 8, the last open field, before the parcel is rewound for reading.
    out.closeField();

    parcel.setDataPosition(0);
    ParcelVersionedParcel in = new ParcelVersionedParcel(parcel);
    assertTrue(in.readField(1));
    assertEquals(42, in.readInt());
    assertFalse(in.readField(2));

    // A fresh reader from position 0 keeps the following lookups independent of where the failed
    // search for field 2 left the parcel.
    parcel.setDataPosition(0);
    in = new ParcelVersionedParcel(parcel);
    assertTrue(in.readField(3));
    assertEquals("画板", in.readString());
    assertTrue(in.readField(5));
    assertArrayEquals(new byte[] {1, 2, 3}, in.readByteArray());
    assertTrue(in.readField(6));
    assertNull(in.readByteArray());
    assertTrue(in.readField(8));
    assertEquals(new Point(7, 9), in.readParcelable());
    // Field 9 lies past every written id, so the lookup fails.
    assertFalse(in.readField(9));
    parcel.recycle();
  }
}
