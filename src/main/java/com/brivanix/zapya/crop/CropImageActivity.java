package com.brivanix.zapya.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.brivanix.zapya.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture. Takes the picture as the intent data and, as extras, the frame aspect
 * (aspectX, aspectY), the output size (outputX, outputY), the file to write (output) and its
 * format (outputFormat, a Bitmap.CompressFormat name). Answers RESULT_OK once the file is written.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    /** Longest side, in pixels, of the picture loaded for cropping. */
    private static final int MAX_SIDE = 1024;

    private CropImageView mImageView;
    private Bitmap mBitmap;
    private Uri mOutput;
    private int mOutputX;
    private int mOutputY;
    private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        mImageView = (CropImageView) findViewById(R.id.crop_image);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.discard).setOnClickListener(this);

        Intent intent = getIntent();
        mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mOutputX = intent.getIntExtra("outputX", 0);
        mOutputY = intent.getIntExtra("outputY", 0);
        String format = intent.getStringExtra("outputFormat");
        if (format != null) {
            mFormat = Bitmap.CompressFormat.valueOf(format);
        }
        mBitmap = loadBitmap(intent.getData());
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mImageView.setImageBitmap(mBitmap);
        mImageView.setAspect(intent.getFloatExtra("aspectX", 0), intent.getFloatExtra("aspectY", 0));
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            // A crop that cannot be written answers as cancelled.
            if (save()) {
                setResult(RESULT_OK, new Intent().setData(mOutput));
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean save() {
        Rect r = mImageView.getCropRectInBitmap();
        if (!r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || mOutput == null) {
            return false;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
        if (mOutputX > 0 && mOutputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
        }
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(mOutput);
            return cropped.compress(mFormat, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }
}
