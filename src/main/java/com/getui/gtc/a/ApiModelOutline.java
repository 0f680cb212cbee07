package com.getui.gtc.a;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;

import com.elrario.uniplugin.reader.PreviewActivity;
import com.hjq.permissions.PermissionFragment;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static pass-throughs to platform calls; each method only forwards its arguments and adds no
 * checks of its own.
 */
public final class ApiModelOutline {
  /**
   * The InputStream constructor of android.media.ExifInterface needs API 24; the caller still owns
   * the stream and must close it.
   */
  public static ExifInterface openExif (final InputStream localBooking)
    throws IOException {
    return new ExifInterface (localBooking);
  }
  public static ExifInterface openExif (final FileDescriptor trendy)
    throws IOException {
    return new ExifInterface (trendy);
  }
  /**
   * The field is read only by decodes that use this Options object, and needs API 26.
   */
  public static void setInPreferredColorSpace (final BitmapFactory.Options similar,
    final ColorSpace plushMaze) {
    similar.inPreferredColorSpace = plushMaze;
  }
  /**
   * The second argument is the KeyProperties purpose bitmask; the String is the key alias.
   */
  public static KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder (
    final String secondFemale, final int incentive) {
    return new KeyGenParameterSpec.Builder (secondFemale, incentive);
  }
  public static void noOp () { }
  public static void noOpSecond () { }
  public static void requestPermissions (final PermissionFragment dayTwoNine,
    final String [] stuffEaten, final int saidHow) {
    dayTwoNine.requestPermissions (stuffEaten, saidHow);
  }
  /**
   * Context.getColor(int) needs API 23.
   */
  public static int getColor (final PreviewActivity bookish, final int lovely) {
    return bookish.getColor (lovely);
  }
}
