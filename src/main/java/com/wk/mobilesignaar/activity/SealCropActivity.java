/*
 * Lets the user mark a square on a photo and saves that region as a PNG seal image. The photo
 * comes from the "imgUri" extra or, if that is absent, from the gallery picker. Touches, seek bar
 * moves and ivCrop layout changes all call layoutFrame, which sizes and places vFrame over the
 * displayed picture. Confirm runs crop, which maps vFrame back to bitmap pixels, saves that region
 * and opens SealCompareActivity with the file path.
 */
package com.wk.mobilesignaar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪印章：在相册图片上拖动方框、拖动滑块调整大小，裁下的图片保存为png后到 SealCompareActivity 确认
 */
public class SealCropActivity extends BaseActivity implements View.OnClickListener {
    private static final int SELECT_PHOTO = 401;

    private ImageView ivCrop;
    private View vFrame;
    private SeekBar sbCrop;
    private Bitmap bitmap;
    //方框中心（ivCrop坐标），-1为图片中心
    private float centerX = -1;
    private float centerY = -1;

    @Override
    public int intiLayout() {
        return R.layout.activity_seal_crop;
    }

    @Override
    public void initView() {
        ivCrop = findViewById(R.id.iv_seal_crop);
        vFrame = findViewById(R.id.v_seal_crop_frame);
        sbCrop = findViewById(R.id.sb_seal_crop);
        findViewById(R.id.iv_seal_crop_back).setOnClickListener(this);
        findViewById(R.id.tv_seal_crop_confirm).setOnClickListener(this);
        ivCrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch points are in ivCrop coordinates, the same space imageRect returns.
                // Returning true keeps the drag's move events coming, so the frame follows the
                // finger.
                centerX = event.getX();
                centerY = event.getY();
                layoutFrame();
                return true;
            }
        });
        ivCrop.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // The image matrix used by imageRect depends on ivCrop's laid-out size, so the
                // frame is placed again after each layout.
                layoutFrame();
            }
        });
        sbCrop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                layoutFrame();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void initData() {
        Uri imgUri = getIntent().getParcelableExtra("imgUri");
        if (imgUri == null) {
            //重新采集时从相册选取
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_PHOTO);
        } else {
            show(imgUri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no picked image there is nothing to crop, so the screen closes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish();
            return;
        }
        show(data.getData());
    }

    private void show(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            // An undecodable image yields a null bitmap rather than an exception. layoutFrame and
            // onClick both check for null and then do nothing.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            ivCrop.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            Toast.makeText(this, "未获取到图片", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    //图片在ivCrop中的显示区域
    private RectF imageRect() {
        // Gives the area, in ivCrop coordinates, where the bitmap is actually drawn after the
        // view's scaling.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        ivCrop.getImageMatrix().mapRect(rect);
        return rect;
    }

    //方框为图片短边的百分比（滑块），中心限制在图片内
    private void layoutFrame() {
        if (bitmap == null) {
            return;
        }
        RectF image = imageRect();
        // The side is a percentage of the shorter displayed side, with progress floored at 10. On
        // an 800x600 display, progress 50 gives 300 and progress 4 gives 60.
        float size = Math.min(image.width(), image.height()) * Math.max(sbCrop.getProgress(), 10) / 100f;
        float x = centerX < 0 ? image.centerX() : centerX;
        float y = centerY < 0 ? image.centerY() : centerY;
        // Keeps the whole frame inside the image. With left 0, right 800 and size 300, x stays
        // within 150..650, so a touch at 20 becomes 150.
        x = Math.min(Math.max(x, image.left + size / 2), image.right - size / 2);
        y = Math.min(Math.max(y, image.top + size / 2), image.bottom - size / 2);
        ViewGroup.LayoutParams params = vFrame.getLayoutParams();
        params.width = Math.round(size);
        params.height = Math.round(size);
        vFrame.setLayoutParams(params);
        // Shifts from the ivCrop-local center to the frame's top-left corner in the coordinates
        // setX and setY use.
        vFrame.setX(ivCrop.getLeft() + x - size / 2);
        vFrame.setY(ivCrop.getTop() + y - size / 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_seal_crop_back) {
            finish();
        } else if (id == R.id.tv_seal_crop_confirm && bitmap != null) {
            crop();
        }
    }

    private void crop() {
        RectF frame = new RectF(vFrame.getX() - ivCrop.getLeft(), vFrame.getY() - ivCrop.getTop(),
                vFrame.getX() - ivCrop.getLeft() + vFrame.getWidth(), vFrame.getY() - ivCrop.getTop() + vFrame.getHeight());
        Matrix inverse = new Matrix();
        ivCrop.getImageMatrix().invert(inverse);
        // The inverse matrix turns view coordinates into bitmap pixels. At display scale 0.5 with
        // no translation, a frame from (100,50) to (400,350) becomes (200,100) to (800,700).
        inverse.mapRect(frame);
        // Clamping to the bitmap keeps createBitmap's rectangle valid. An empty region returns
        // without saving.
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.min(bitmap.getWidth(), Math.round(frame.right)) - left;
        int height = Math.min(bitmap.getHeight(), Math.round(frame.bottom)) - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        try {
            File file = new File(getCacheDir(), "seal/" + System.currentTimeMillis() + "crop.png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(bitmap, left, top, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            startActivity(new Intent(this, SealCompareActivity.class).putExtra("type", 2).putExtra("operatedPath", file.getPath()));
            // RESULT_OK is set before finish so the calling screen sees the crop as done.
            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            Toast.makeText(this, "印章图片保存失败", Toast.LENGTH_LONG).show();
        }
    }
}
