/*
 * Describes where a motion photo's still image and its video lie inside a container, as five long
 * values: the photo's start, size and presentation time, and the video's start and size. It is an
 * immutable ExoPlayer Metadata.Entry that can be passed through a Parcel. The fields are written
 * and read in a single fixed order. equals and hashCode cover all five fields.
 */
package metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;

import com.google.common.primitives.Longs;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Defines the location and timing of a motion photo embedded within a container.
 */
public final class MotionPhotoMetadata implements Metadata.Entry {

  /** Start position of the photo. */
  public final long photoStartPosition;
  /** Size of the photo. */
  public final long photoSize;
  /** Presentation timestamp of the photo, in microseconds. */
  public final long photoPresentationTimestampUs;
  /** Start position of the video. */
  public final long videoStartPosition;
  /** Size of the video. */
  public final long videoSize;

  /** Creates an instance. */
  public MotionPhotoMetadata(
      long photoStartPosition,
      long photoSize,
      long photoPresentationTimestampUs,
      long videoStartPosition,
      long videoSize) {
    // Values are stored without checks; nothing here ensures that positions or sizes are
    // non-negative or that the regions do not overlap.
    this.photoStartPosition = photoStartPosition;
    this.photoSize = photoSize;
    this.photoPresentationTimestampUs = photoPresentationTimestampUs;
    this.videoStartPosition = videoStartPosition;
    this.videoSize = videoSize;
  }

  // Parcelable implementation.

  private MotionPhotoMetadata(Parcel in) {
    // The read order must match writeToParcel exactly. Swapping two reads would silently assign
    // one long to the wrong field, because the Parcel has no field tags.
    photoStartPosition = in.readLong();
    photoSize = in.readLong();
    photoPresentationTimestampUs = in.readLong();
    videoStartPosition = in.readLong();
    videoSize = in.readLong();
  }

  @Override
  public byte[] getWrappedMetadataBytes() {
    // The wrapped bytes, format and MediaMetadata population all come from Metadata.Entry's
    // default behaviour.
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

    MotionPhotoMetadata other = (MotionPhotoMetadata) obj;
    // Two entries are equal only when all five longs match.
    return photoStartPosition == other.photoStartPosition
        && photoSize == other.photoSize
        && photoPresentationTimestampUs == other.photoPresentationTimestampUs
        && videoStartPosition == other.videoStartPosition
        && videoSize == other.videoSize;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Longs.hashCode folds each 64-bit value into 32 bits by XORing its high and low halves, and
    // the results are combined with the usual 17/31 scheme.
    result = 31 * result + Longs.hashCode(photoStartPosition);
    result = 31 * result + Longs.hashCode(photoSize);
    result = 31 * result + Longs.hashCode(photoPresentationTimestampUs);
    result = 31 * result + Longs.hashCode(videoStartPosition);
    result = 31 * result + Longs.hashCode(videoSize);
    return result;
  }

  @Override
  @Nullable
  public Format getWrappedMetadataFormat() {
      return Metadata.Entry.super.getWrappedMetadataFormat();
  }

  @Override
  public void populateMediaMetadata(MediaMetadata.Builder mediaMetadataBuilder) {
      Metadata.Entry.super.populateMediaMetadata(mediaMetadataBuilder);
  }

  @Override
  public String toString() {
    // Lists all five values by name, in declaration order.
    return "Motion photo metadata: photoStartPosition="
        + photoStartPosition
        + ", photoSize="
        + photoSize
        + ", photoPresentationTimestampUs="
        + photoPresentationTimestampUs
        + ", videoStartPosition="
        + videoStartPosition
        + ", videoSize="
        + videoSize;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the five longs in the order the parcel constructor reads them.
    dest.writeLong(photoStartPosition);
    dest.writeLong(photoSize);
    dest.writeLong(photoPresentationTimestampUs);
    dest.writeLong(videoStartPosition);
    dest.writeLong(videoSize);
  }

  /**
   * Used by the Parcelable machinery to rebuild instances through the private parcel constructor.
   */
  public static final Parcelable.Creator<MotionPhotoMetadata> CREATOR =
      new Parcelable.Creator<MotionPhotoMetadata>() {

        @Override
        public MotionPhotoMetadata createFromParcel(Parcel in) {
          return new MotionPhotoMetadata(in);
        }

        @Override
        public MotionPhotoMetadata[] newArray(int size) {
          return new MotionPhotoMetadata[size];
        }
      };
}
