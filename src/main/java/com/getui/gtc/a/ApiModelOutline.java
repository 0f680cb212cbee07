/*
 * Static one-line wrappers that call framework constructors, fields and methods directly on their
 * arguments and return exactly what those calls return. They add no checks, so null arguments and
 * API-level limits behave just as in the wrapped framework calls. The two no-op methods do
 * nothing.
 */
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

public final class ApiModelOutline {
  public static ExifInterface openExif (final InputStream stream)
    throws IOException {
    return new ExifInterface (stream);
  }
  public static ExifInterface openExif (final FileDescriptor fileDescriptor)
    throws IOException {
    return new ExifInterface (fileDescriptor);
  }
  public static void setInPreferredColorSpace (final BitmapFactory.Options options,
    final ColorSpace colorSpace) {
    // inPreferredColorSpace exists only from API 26, so callers must guard the version.
    options.inPreferredColorSpace = colorSpace;
  }
  public static KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder (
    final String keystoreAlias, final int purposes) {
    return new KeyGenParameterSpec.Builder (keystoreAlias, purposes);
  }
  public static void noOp () { }
  public static void noOpSecond () { }
  public static void requestPermissions (final PermissionFragment fragment,
    final String [] permissions, final int requestCode) {
    // The result arrives in the fragment's onRequestPermissionsResult with the same requestCode.
    fragment.requestPermissions (permissions, requestCode);
  }
  public static int getColor (final PreviewActivity activity, final int colorId) {
    return activity.getColor (colorId);
  }
}
