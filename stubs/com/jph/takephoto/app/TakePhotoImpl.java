// Stand-in for TakePhoto (com.jph.takephoto): the camera is asked with ACTION_IMAGE_CAPTURE to
// write to the given Uri, the gallery with ACTION_PICK; a picked image is copied to the given
// Uri. The image is used as it is: this stand-in neither crops nor compresses.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int CAPTURE = 1001;
    private static final int GALLERY = 1002;
    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        activity.startActivityForResult(intent, CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GALLERY);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) outState.putParcelable("takephoto_out_uri", outPutUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAPTURE && requestCode != GALLERY) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        File file = new File(outPutUri.getPath());
        if (requestCode == GALLERY) {
            Uri picked = data == null ? null : data.getData();
            if (picked == null) {
                listener.takeFail(null, "没有选择图片");
                return;
            }
            try (InputStream in = activity.getContentResolver().openInputStream(picked);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            } catch (IOException | NullPointerException e) {
                listener.takeFail(null, "读取图片失败");
                return;
            }
        }
        TResult result = TResult.of(new TImage(file.getPath()));
        if (!file.exists()) {
            listener.takeFail(result, "没有拍到照片");
            return;
        }
        listener.takeSuccess(result);
    }
}
