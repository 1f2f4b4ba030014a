/*
 * Holds one key/value entry from an MP4 "mdta" metadata box as an immutable ExoPlayer
 * Metadata.Entry that can be passed through a Parcel. The value is kept as raw bytes, together
 * with a type indicator and a locale indicator. The parcel constructor and writeToParcel must keep
 * the same field order. Equality and hashing compare the byte array by content.
 */
package metadata;

import com.google.android.exoplayer2.util.Util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.Arrays;

/**
 * Stores a single key/value entry from an MP4 "mdta" metadata box.
 */
public final class MdtaMetadata implements Metadata.Entry {

  public final String key;
  /**
   * The array is stored and exposed as given, so a caller that changes it also changes this
   * entry's equality and hash.
   */
  public final byte[] value;
  public final int typeIndicator;
  public final int localeIndicator;


  /**
   * Reads fields in the exact order writeToParcel writes them: key, value, type and then locale.
   * castNonNull only narrows the nullness type and adds no runtime check.
   */
  private MdtaMetadata(Parcel in) {
    key = Util.castNonNull(in.readString());
    value = Util.castNonNull(in.createByteArray());
    typeIndicator = in.readInt();
    localeIndicator = in.readInt();
  }

  public MdtaMetadata(String key, byte[] value, int typeIndicator, int localeIndicator) {
    this.key = key;
    this.value = value;
    this.typeIndicator = typeIndicator;
    this.localeIndicator = localeIndicator;
  }

  /**
   * This method, getWrappedMetadataFormat and populateMediaMetadata all defer to Metadata.Entry's
   * default behaviour.
   */
  @Override
  public byte[] getWrappedMetadataBytes() {
      return Metadata.Entry.super.getWrappedMetadataBytes();
  }

  // Parcelable implementation.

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

    MdtaMetadata other = (MdtaMetadata) obj;
    // Arrays.equals compares the value bytes element by element, so two entries built from equal
    // but separate arrays are equal.
    return key.equals(other.key)
        && Arrays.equals(value, other.value)
        && typeIndicator == other.typeIndicator
        && localeIndicator == other.localeIndicator;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + key.hashCode();
    // Arrays.hashCode matches the content comparison in equals, so equal entries hash alike.
    result = 31 * result + Arrays.hashCode(value);
    result = 31 * result + typeIndicator;
    result = 31 * result + localeIndicator;
    return result;
  }

  @Override
  public Format getWrappedMetadataFormat() {
    return Metadata.Entry.super.getWrappedMetadataFormat();
  }

  @Override
  public void populateMediaMetadata(MediaMetadata.Builder metadata) {
      Metadata.Entry.super.populateMediaMetadata(metadata);
  }

  @Override
  public String toString() {
    // Only the key is printed; the value bytes are left out.
    return "mdta: key=" + key;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(key);
    dest.writeByteArray(value);
    dest.writeInt(typeIndicator);
    dest.writeInt(localeIndicator);
  }

  public static final Parcelable.Creator<MdtaMetadata> CREATOR =
      new Parcelable.Creator<MdtaMetadata>() {
        @Override
        public MdtaMetadata createFromParcel(Parcel in) {
          return new MdtaMetadata(in);
        }

        @Override
        public MdtaMetadata[] newArray(int size) {
          return new MdtaMetadata[size];
        }
      };
}
