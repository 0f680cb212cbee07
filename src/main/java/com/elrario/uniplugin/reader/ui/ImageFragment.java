/*
 * Shows one image file on a black full-view ImageView. onActivityCreated passes the file to Glide,
 * which animates it when the path ends in ".gif" and otherwise shows it as a still bitmap.
 * loadDataByMy is a separate path: it decodes a down-sampled bitmap on a worker thread and hands
 * it to a MatrixImageView on the main thread.
 */
package com.elrario.uniplugin.reader.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrario.uniplugin.reader.view.image.MatrixImageView;

import io.dcloud.plugin.reader.utils.CommonUtils;
import io.dcloud.plugin.reader.utils.ScreenUtils;
import io.dcloud.plugin.reader.utils.StringUtil;

public class ImageFragment extends AbsBaseFragment {
    private ImageView mImageView;

    public ImageFragment(String filePath) {
        super(filePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageView = new ImageView(getContext());
        mImageView.setBackgroundColor(Color.BLACK);
        return mImageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(mImageView);
    }

    private void loadData(ImageView imageView) {
        try {
            // The extension is matched in any case, so "A.GIF" is also loaded as an animation.
            // Failures from Glide are ignored.
            if (StringUtil.getNoNullStr(mFilePath).toLowerCase().endsWith(".gif")) {
                Glide.with(mActivity).asGif().load(mFilePath).into(imageView);
            } else {
                Glide.with(mActivity).asBitmap().load(mFilePath).into(imageView);
            }
        } catch (Exception e) {
        }
    }

    public void loadDataByMy(final MatrixImageView matrixImageView) {
        try {
            CommonUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first decode reads only outWidth and outHeight and allocates no pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mFilePath, opts);
                    int screenWidth = ScreenUtils.getScreenWidth(getContext());
                    int screenHeight = ScreenUtils.getScreenHeight(getContext());
                    // Integer division per axis, using the larger ratio. Example: a 4000×3000
                    // image on a 1080×1920 screen gives 4000/1080=3 and 3000/1920=1, so the sample
                    // size is 3. BitmapFactory rounds that down to a power of two, and values
                    // below 1 decode at full size.
                    int widthRatio = opts.outWidth / screenWidth;
                    int heightRatio = opts.outHeight / screenHeight;
                    int inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
                    opts.inDither = false;
                    opts.inTempStorage = new byte[16 * 1024];
                    opts.inSampleSize = inSampleSize;
                    // Must be cleared before the real decode. Otherwise decodeFile again returns
                    // no bitmap.
                    opts.inJustDecodeBounds = false;
                    final Bitmap bitmap = BitmapFactory.decodeFile(mFilePath, opts);
                    // The view is changed only on the main thread. A null bitmap means decoding
                    // failed, and the view is left as it was.
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null)
                                matrixImageView.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        } catch (Throwable t) {
        }
    }
}
