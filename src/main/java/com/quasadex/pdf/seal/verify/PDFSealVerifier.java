/*
 * Reads every signature field of the file opened by PDFSealSigner with PDFBox and converts each
 * widget position to top-left page coordinates. The resulting SealSignature objects go into a
 * static pool used for hit tests and verification. loadSignatureAll replaces the pool's contents
 * on each call, and verifySignatureInAll checks a snapshot in an AsyncTask and reports totals.
 * initialize must come first, and clear empties the pool.
 */
package com.quasadex.pdf.seal.verify;

import android.content.Context;
import android.graphics.RectF;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.quasadex.pdf.seal.IPDFVerifyListener;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.util.FLog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打开的文档中的签章：读出各签章（页、位置、签名与所签内容）并验证。
 */
public class PDFSealVerifier {

    /** 文档中的签章，按页与页内序号排列 */
    public static class SealSignaturePool {
        private final List<SealSignature> mSignatures = new ArrayList<>();

        /** page 页上包含点 (x, y)（页面单位，左上角为原点）的签章 */
        public synchronized SealSignature hitSealAnnot(int page, float x, float y) {
            // Returns the first match in list order, so with overlapping widgets the one read
            // earlier wins.
            for (SealSignature s : mSignatures) {
                if (s.getPage() == page && s.getWidgetRect().contains(x, y)) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Returns a copy, so callers can iterate while set replaces the contents.
         */
        synchronized List<SealSignature> list() {
            return new ArrayList<>(mSignatures);
        }

        synchronized void set(List<SealSignature> signatures) {
            mSignatures.clear();
            mSignatures.addAll(signatures);
        }
    }

    /**
     * Static and shared by every caller, so each reload replaces what all readers see.
     */
    public static SealSignaturePool mSealSignaturePool = new SealSignaturePool();
    private static PDFSealVerifier instance;
    private final Context mContext;
    private MuPDFCore mCore;

    private PDFSealVerifier(Context context) {
        // Holds the application context, so the singleton keeps no Activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized PDFSealVerifier getInstance(Context context) {
        if (instance == null) {
            instance = new PDFSealVerifier(context);
        }
        return instance;
    }

    public void initialize(MuPDFCore core) {
        mCore = core;
    }

    /** 读出文档（PDFSealSigner 打开的文件）中的全部签章 */
    public void loadSignatureAll() {
        List<SealSignature> list = new ArrayList<>();
        // Without initialize, or after clear, the pool is emptied and the file is not read.
        if (mCore == null) {
            mSealSignaturePool.set(list);
            return;
        }
        File file = new File(PDFSealSigner.getInstance(mContext).getFileName());
        try (PDDocument doc = Loader.loadPDF(file)) {
            // getSignedContent cuts the signed ranges out of these raw file bytes using the
            // signature's byte range.
            byte[] bytes = Files.readAllBytes(file.toPath());
            for (int p = 0; p < doc.getNumberOfPages(); p++) {
                PDPage page = doc.getPage(p);
                PDRectangle box = page.getCropBox();
                // The index counts only signature widgets and restarts at 0 on each page.
                int index = 0;
                for (PDAnnotation annot : page.getAnnotations()) {
                    PDSignatureField field = field(doc, annot);
                    if (field == null || field.getSignature() == null) {
                        continue;
                    }
                    PDSignature sig = field.getSignature();
                    PDRectangle r = annot.getRectangle();
                    // PDF rectangles have their origin at the bottom left, so Y is flipped against
                    // the crop box. For example, crop box 0,0–600,800 and widget 100,200–300,260
                    // give left 100, top 540, right 300, bottom 600.
                    RectF rect = new RectF(r.getLowerLeftX() - box.getLowerLeftX(),
                            box.getHeight() - (r.getUpperRightY() - box.getLowerLeftY()),
                            r.getUpperRightX() - box.getLowerLeftX(),
                            box.getHeight() - (r.getLowerLeftY() - box.getLowerLeftY()));
                    // A missing /AuthType counts as 0.
                    list.add(new SealSignature(mContext, p, index++, sig.getCOSObject().getInt(COSName.getPDFName("AuthType"), 0),
                            rect, trim(sig.getContents()), sig.getSignedContent(bytes)));
                }
            }
        } catch (Exception e) {
            // Signatures read before the failure are still stored below.
            FLog.e("读取签章失败 " + e.getMessage());
        }
        mSealSignaturePool.set(list);
    }

    /**
     * Matches by identity of the underlying COS dictionary and compares only the field's first
     * widget.
     */
    private static PDSignatureField field(PDDocument doc, PDAnnotation annot) {
        for (PDSignatureField field : doc.getSignatureFields()) {
            if (!field.getWidgets().isEmpty() && field.getWidgets().get(0).getCOSObject() == annot.getCOSObject()) {
                return field;
            }
        }
        return null;
    }

    /** /Contents 中签名值之后的填充 0 */
    private static byte[] trim(byte[] contents) {
        // When the contents start with the DER SEQUENCE tag 0x30, the declared length decides how
        // many bytes are kept. A length byte below 0x80 is the length itself, 0x81–0x84 announce 1
        // to 4 length bytes, and 0x80 or anything above 0x84 is rejected. For example, 30 82 01 F4
        // gives length 500 after a 4-byte header, so 504 bytes are kept. Otherwise, or when the
        // length exceeds the data, trailing zeros are stripped.
        int n = contents.length;
        if (n > 1 && contents[0] == 0x30) {
            int len = contents[1] & 0xff;
            int head = 2;
            if (len == 0x80 || len > 0x84) {
                len = -1;
            } else if (len > 0x80) {
                int k = len - 0x80;
                len = 0;
                for (int i = 0; i < k && head < n; i++) {
                    len = (len << 8) | (contents[head++] & 0xff);
                }
            }
            if (len >= 0 && len <= n - head) {
                return Arrays.copyOf(contents, head + len);
            }
        }
        while (n > 0 && contents[n - 1] == 0) {
            n--;
        }
        return Arrays.copyOf(contents, n);
    }

    public List<SealSignature> getSignatureSortList() {
        return mSealSignaturePool.list();
    }

    /**
     * The list is taken before the task starts, so signatures loaded later are not checked.
     * onVerifyFinished gets the total and the number that failed.
     */
    public void verifySignatureInAll(final IPDFVerifyListener listener) {
        final List<SealSignature> list = getSignatureSortList();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                listener.onVerifyPre();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int invalid = 0;
                for (SealSignature s : list) {
                    s.verifySignature();
                    invalid += s.isValid() ? 0 : 1;
                }
                return invalid;
            }

            @Override
            protected void onPostExecute(Integer invalid) {
                listener.onVerifyFinished(list.size(), invalid);
            }
        }.execute();
    }

    public void clear() {
        mSealSignaturePool.set(new ArrayList<SealSignature>());
        mCore = null;
    }
}
