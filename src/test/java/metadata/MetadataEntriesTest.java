/*
 * Checks three metadata entry types. Each must survive being written to and read from a Parcel
 * with an equal value and hash, report no wrapped format or bytes, and print its fields. Entries
 * that differ in one field must not be equal.
 */
package metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.exoplayer2.metadata.Metadata;

@RunWith(RobolectricTestRunner.class)
public class MetadataEntriesTest {

    private static <T extends Metadata.Entry> T roundTrip(T entry, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Reading has to start where writing began; without resetting the position, the creator
        // would read past the data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // recycle returns the parcel to the pool once the copy is built.
        parcel.recycle();
        assertEquals(entry, copy);
        assertEquals(entry.hashCode(), copy.hashCode());
        assertNull(copy.getWrappedMetadataFormat());
        assertNull(copy.getWrappedMetadataBytes());
        return copy;
    }

    @Test
    public void eachEntrySurvivesAParcelAndPrintsItsFields() {
        // The mdta text names only the key; the value bytes do not appear in it.
        assertEquals("mdta: key=com.android.capture.fps", roundTrip(
                new MdtaMetadata("com.android.capture.fps", new byte[] {0x43, 0x70, 0, 0}, 23, 0),
                MdtaMetadata.CREATOR).toString());
        assertEquals("Motion photo metadata: photoStartPosition=0, photoSize=1000, "
                        + "photoPresentationTimestampUs=33000, videoStartPosition=1000, videoSize=5000",
                roundTrip(new MotionPhotoMetadata(0, 1000, 33000, 1000, 5000),
                        MotionPhotoMetadata.CREATOR).toString());
        assertEquals("smta: captureFrameRate=240.0, svcTemporalLayerCount=4",
                roundTrip(new SmtaMetadata(240f, 4), SmtaMetadata.CREATOR).toString());
    }

    @Test
    public void entriesDifferingInOneFieldAreNotEqual() {
        assertNotEquals(new MdtaMetadata("k", new byte[] {1}, 23, 0),
                new MdtaMetadata("k", new byte[] {2}, 23, 0));
        assertNotEquals(new MotionPhotoMetadata(0, 1000, 33000, 1000, 5000),
                new MotionPhotoMetadata(0, 1000, 33000, 1000, 5001));
        // Only hashes are compared here: 240 and 120 fps must give different hash codes.
        assertNotEquals(new SmtaMetadata(240f, 4).hashCode(), new SmtaMetadata(120f, 4).hashCode());
    }
}
