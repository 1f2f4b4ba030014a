/*
 * Holds the capture frame rate and the SVC temporal layer count from an "smta" box as an immutable
 * ExoPlayer Metadata.Entry that can be passed through a Parcel. The parcel constructor reads a
 * float and then an int, mirroring writeToParcel. equals and hashCode use both fields.
 */
package metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;

import com.google.common.primitives.Floats;

import com.google.android.exoplayer2.metadata.Metadata;

/** Stores capture frame rate and SVC temporal layer count from an "smta" box. */
public final class SmtaMetadata implements Metadata.Entry {

  /**
   * The capture frame rate, in frames per second.
   */
  public final float captureFrameRate;
  /** The number of SVC temporal layers. */
  public final int svcTemporalLayerCount;

  /**
   * Creates an instance.
   *
   * @param captureFrameRate The capture frame rate, in frames per second.
   * @param svcTemporalLayerCount The number of SVC temporal layers.
   */
  public SmtaMetadata(float captureFrameRate, int svcTemporalLayerCount) {
    this.captureFrameRate = captureFrameRate;
    this.svcTemporalLayerCount = svcTemporalLayerCount;
  }

  // Parcelable implementation.

  private SmtaMetadata(Parcel in) {
    // The float must be read before the int, because writeToParcel writes them in that order.
    captureFrameRate = in.readFloat();
    svcTemporalLayerCount = in.readInt();
  }

  @Override
  public byte[] getWrappedMetadataBytes() {
    // Returns Metadata.Entry's default result, as getWrappedMetadataFormat and
    // populateMediaMetadata also do.
    return Metadata.Entry.super.getWrappedMetadataBytes();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    SmtaMetadata other = (SmtaMetadata) obj;
    // The frame rate is compared with the primitive == operator, not through Float.compare.
    return captureFrameRate == other.captureFrameRate
        && svcTemporalLayerCount == other.svcTemporalLayerCount;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Floats.hashCode gives the same result as Float.hashCode, which is based on the float's bit
    // pattern. It is combined with the layer count using the 17/31 scheme.
    result = 31 * result + Floats.hashCode(captureFrameRate);
    result = 31 * result + svcTemporalLayerCount;
    return result;
  }

  @Override
  public Format getWrappedMetadataFormat() {
    return Metadata.Entry.super.getWrappedMetadataFormat();
  }

  @Override
  public void populateMediaMetadata(MediaMetadata.Builder mediaMetadataBuilder) {
      Metadata.Entry.super.populateMediaMetadata(mediaMetadataBuilder);
  }

  @Override
  public String toString() {
    // Prints both fields, for example "smta: captureFrameRate=240.0, svcTemporalLayerCount=4".
    return "smta: captureFrameRate="
        + captureFrameRate
        + ", svcTemporalLayerCount="
        + svcTemporalLayerCount;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order is float then int, which the parcel constructor depends on.
    dest.writeFloat(captureFrameRate);
    dest.writeInt(svcTemporalLayerCount);
  }

  public static final Parcelable.Creator<SmtaMetadata> CREATOR =
      new Parcelable.Creator<SmtaMetadata>() {

        @Override
        public SmtaMetadata createFromParcel(Parcel in) {
          return new SmtaMetadata(in);
        }

        @Override
        public SmtaMetadata[] newArray(int size) {
          return new SmtaMetadata[size];
        }
      };
}
