/*
 * Stand-in for Luban 1.1.x (top.zibin.luban, not served), a small working copy of the called
 * members: a picture that passes the filter and is larger than ignoreBy KB is decoded with a
 * sample size that keeps its long side near 1280 px and written as JPEG (quality 60) into the
 * target folder; other pictures are handed back as they are. Callbacks run on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

public class Luban {
    private File file;
    private int ignoreBy = 100;
    private String targetDir;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban ignoreBy(int size) {
        this.ignoreBy = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler handler = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws Exception {
        if ((predicate != null && !predicate.apply(file.getPath())) || file.length() <= ignoreBy * 1024L) {
            return file;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1280);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null) {
            throw new Exception("cannot decode " + file);
        }
        File dir = new File(targetDir);
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        }
        return out;
    }
}
