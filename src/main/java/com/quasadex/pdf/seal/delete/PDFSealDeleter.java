/*
 * Deletes one signature from the currently open file. initialize must first hand it the open
 * MuPDFCore, and the file path comes from PDFSealSigner at call time. The work runs in mupdf's
 * AsyncTask: PDFBox loads the file, the signature is found by page and per-page index, and its
 * AuthType is checked. The file is then saved incrementally to a temporary copy that replaces the
 * original. Failures reach the listener as a PDFException instead of being thrown.
 */
package com.quasadex.pdf.seal.delete;

import android.content.Context;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.quasadex.pdf.seal.IPDFDeleteListener;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.sign.PDFSealSigner;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 删除打开的文档中的签章：去掉签章域与其页面上的外观，增量保存后替换原文件。
 */
public class PDFSealDeleter {
    private static PDFSealDeleter instance;
    private final Context mContext;
    private MuPDFCore mCore;

    private PDFSealDeleter(Context context) {
        // The application context is kept so that the process-wide instance does not hold an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized PDFSealDeleter getInstance(Context context) {
        if (instance == null) {
            instance = new PDFSealDeleter(context);
        }
        return instance;
    }

    public void initialize(MuPDFCore core) {
        mCore = core;
    }

    /** 删除 page 页上的第 index 个签章，其认证类型须为 authType */
    public void deleteSignature(final int page, final int index, final IPDFDeleteListener listener, final int authType) {
        // Read on the calling thread when the task is created, not when it runs.
        final String fileName = PDFSealSigner.getInstance(mContext).getFileName();
        new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected void onPreExecute() {
                listener.onDeletePre();
            }

            @Override
            protected PDFException doInBackground(Void... params) {
                // Without initialize the core is null and deletion is refused with code 2, as it
                // is for encrypted files.
                if (mCore == null || mCore.isEncryptedPDF()) {
                    return new PDFException(2, "文档未打开或已加密，无法删除签章");
                }
                File file = new File(fileName);
                File temp = new File(fileName + ".tmp");
                try (PDDocument doc = Loader.loadPDF(file)) {
                    // page is zero-based, as PDFBox's getPage expects.
                    PDPage pdPage = doc.getPage(page);
                    List<PDSignatureField> fields = doc.getSignatureFields();
                    int n = 0;
                    // Signatures are counted in annotation order. An annotation counts only when a
                    // signed field's first widget is that same object, and n advances only then.
                    // With annotations [link, sigA, sigB] and index 1, sigA moves n to 1 without
                    // matching, and sigB matches.
                    for (PDAnnotation annot : pdPage.getAnnotations()) {
                        for (PDSignatureField field : fields) {
                            if (field.getSignature() != null && !field.getWidgets().isEmpty()
                                    && field.getWidgets().get(0).getCOSObject() == annot.getCOSObject() && n++ == index) {
                                // AuthType is read from the signature dictionary, 0 when absent; a
                                // mismatch returns before anything is changed.
                                if (field.getSignature().getCOSObject().getInt(COSName.getPDFName("AuthType"), 0) != authType) {
                                    return new PDFException(1, "签章类型不符，无法删除");
                                }
                                pdPage.getAnnotations().remove(annot);
                                doc.getDocumentCatalog().getAcroForm().getFields().remove(field);
                                // 增量保存：原有字节不变，其余签章的签名范围仍然有效
                                try (FileOutputStream out = new FileOutputStream(temp)) {
                                    doc.saveIncremental(out);
                                }
                                // The document is closed before the original is deleted and the
                                // temporary copy is renamed over it.
                                doc.close();
                                // If the delete or the rename fails, the .tmp file can be left
                                // behind and the result is code 2.
                                if (!file.delete() || !temp.renameTo(file)) {
                                    return new PDFException(2, "替换文件失败");
                                }
                                return null;
                            }
                        }
                    }
                    // Reached when the page holds fewer than index+1 signatures.
                    return new PDFException(1, "没有找到要删除的签章");
                } catch (Exception e) {
                    return new PDFException(2, "删除签章失败: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(PDFException result) {
                if (result == null) {
                    listener.onDeleteSuccess();
                } else {
                    listener.onDeleteFailed(result);
                }
            }
        }.execute();
    }
}
