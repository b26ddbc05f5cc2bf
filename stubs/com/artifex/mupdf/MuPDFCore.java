/*
 * Stand-in for MuPDF's MuPDFCore (the PDF core, with this code base's seal calls). What reads or
 * changes the file goes to Apache PDFBox: opening, password and encryption, page count and sizes,
 * the outline, and the seal: insertSealImage puts the picture on the page with a signature field
 * whose /Contents is reserved, saved incrementally, and returns the digest of the signed byte
 * range; insertSealSignature writes the signature into the reserved /Contents. drawPage renders a
 * page with PDFBox's PDFRenderer (on java.awt) into the Android bitmap the page view draws.
 * Page rectangles are in PDF units from the lower left corner of the page's crop box.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.quasadex.pdf.seal.sign.PDFSealSignInternal;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MuPDFCore {
    private PDDocument mDoc;
    private boolean mNeedsPassword;

    public MuPDFCore(String filename) throws Exception {
        try {
            mDoc = Loader.loadPDF(new File(filename));
        } catch (InvalidPasswordException e) {
            mNeedsPassword = true;
        }
    }

    public boolean needsPassword() {
        return mNeedsPassword;
    }

    public boolean isEncryptedPDF() {
        return mNeedsPassword || mDoc.isEncrypted();
    }

    public int countPages() {
        return mDoc == null ? 0 : mDoc.getNumberOfPages();
    }

    /** Size of the page's crop box in PDF units. */
    public PointF getPageSize(int page) {
        PDRectangle box = mDoc.getPage(page).getCropBox();
        return new PointF(box.getWidth(), box.getHeight());
    }

    /** Draws page into bm, scaled to the bitmap's width; white where it can't be rendered. */
    public void drawPage(Bitmap bm, int page) {
        bm.eraseColor(Color.WHITE);
        try {
            BufferedImage image = new PDFRenderer(mDoc).renderImage(page, bm.getWidth() / getPageSize(page).x);
            int w = Math.min(image.getWidth(), bm.getWidth());
            int h = Math.min(image.getHeight(), bm.getHeight());
            bm.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        } catch (IOException e) {
            // the page stays white
        }
    }

    public OutlineItem[] getOutline() {
        if (mDoc == null || mDoc.getDocumentCatalog().getDocumentOutline() == null) {
            return null;
        }
        List<OutlineItem> items = new ArrayList<>();
        addOutline(items, mDoc.getDocumentCatalog().getDocumentOutline(), 0);
        return items.isEmpty() ? null : items.toArray(new OutlineItem[0]);
    }

    private void addOutline(List<OutlineItem> items, PDOutlineNode node, int level) {
        for (PDOutlineItem item : node.children()) {
            int page = -1;
            try {
                PDPage target = item.findDestinationPage(mDoc);
                if (target != null) {
                    page = mDoc.getPages().indexOf(target);
                }
            } catch (IOException e) {
                // an entry without a usable destination keeps page -1
            }
            items.add(new OutlineItem(level, item.getTitle(), page));
            addOutline(items, item, level + 1);
        }
    }

    public void onDestroy() {
        if (mDoc != null) {
            try {
                mDoc.close();
            } catch (IOException e) {
                // nothing left to release
            }
            mDoc = null;
        }
    }

    /**
     * Stamps img onto page of file at rect (page units; top and bottom may come in either order)
     * and adds a signature field whose /Contents is reserved, saving file incrementally. alg 2
     * digests the byte range with SM3, otherwise SHA-1. Returns null when the file can't be
     * written.
     */
    public PDFSealSignInternal insertSealImage(String file, int page, RectF rect, byte[] img,
                                               int authType, int alg) {
        byte[] out;
        int[] byteRange;
        try (PDDocument doc = Loader.loadPDF(new File(file));
             SignatureOptions options = new SignatureOptions()) {
            PDPage pdPage = doc.getPage(page);
            PDRectangle box = pdPage.getCropBox();
            float w = Math.abs(rect.right - rect.left);
            float h = Math.abs(rect.bottom - rect.top);
            PDRectangle place = new PDRectangle(box.getLowerLeftX() + Math.min(rect.left, rect.right),
                    box.getLowerLeftY() + Math.min(rect.top, rect.bottom), w, h);

            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSignDate(Calendar.getInstance());
            signature.getCOSObject().setInt(COSName.getPDFName("AuthType"), authType);
            options.setPage(page);
            // the signed value (seseal.Signature) holds the picture Base64'd four times over,
            // (4/3)^4 = 256/81 of it, with the certificates and the time stamp
            options.setPreferredSignatureSize(img.length * 256 / 81 + 0x4000);
            doc.addSignature(signature, options);

            PDAnnotationWidget widget = null;
            for (PDSignatureField field : doc.getSignatureFields()) {
                if (field.getCOSObject().getDictionaryObject(COSName.V) == signature.getCOSObject()) {
                    widget = field.getWidgets().get(0);
                }
            }
            PDAppearanceStream appearance = new PDAppearanceStream(doc);
            appearance.setBBox(new PDRectangle(w, h));
            appearance.setResources(new PDResources());
            try (PDPageContentStream cs = new PDPageContentStream(doc, appearance)) {
                cs.drawImage(PDImageXObject.createFromByteArray(doc, img, "seal"), 0, 0, w, h);
            }
            PDAppearanceDictionary appearances = new PDAppearanceDictionary();
            appearances.setNormalAppearance(appearance);
            widget.setAppearance(appearances);
            widget.setRectangle(place);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.saveIncrementalForExternalSigning(bytes).setSignature(new byte[0]);
            out = bytes.toByteArray();
            byteRange = signature.getByteRange();
        } catch (Exception e) {
            return null;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out);
        } catch (IOException e) {
            return null;
        }
        Digest digest = alg == 2 ? new SM3Digest() : new SHA1Digest();
        digest.update(out, byteRange[0], byteRange[1]);
        digest.update(out, byteRange[2], byteRange[3]);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return new PDFSealSignInternal(result, byteRange);
    }

    /**
     * Writes sig as hex into the /Contents that insertSealImage reserved between the two parts
     * of byteRange. False when it does not fit or the file can't be written.
     */
    public boolean insertSealSignature(String file, int[] byteRange, byte[] sig) {
        int start = byteRange[0] + byteRange[1];
        int space = byteRange[2] - start - 2;
        StringBuilder hex = new StringBuilder();
        for (byte b : sig) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        if (hex.length() > space) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(start);
            if (raf.read() != '<') {
                return false;
            }
            raf.write(hex.toString().getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
