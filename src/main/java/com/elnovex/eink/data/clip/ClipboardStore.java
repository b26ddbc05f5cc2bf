/*
 * Stores copied data objects in a single archive file on external storage and reads them back,
 * either to get their bounds or to paste them. writeClip copies the items under a property set
 * that holds the bounds, and writes them with DefaultDocumentBuilder. readBounds and pasteClip
 * read the whole file back and use collectItems to pull out the bounds and the top-level items.
 * pasteClip then shifts every item so that the clip's top-left corner lands on the requested
 * point.
 */
package com.elnovex.eink.data.clip;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.elnovex.eink.builder.DocumentBuilder;
import com.elnovex.eink.builder.archive.ZipArchiveReader;
import com.elnovex.eink.builder.archive.ZipArchiveWriter;
import com.elnovex.eink.builder.impl.DefaultDocumentBuilder;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataObject;
import com.elnovex.eink.data.DataRoot;
import com.elnovex.eink.data.PropertySet;
import com.elnovex.eink.match.BoundsProperty;
import com.elnovex.eink.match.TransformProperty;
import com.elnovex.eink.util.DataUtils;
import com.elnovex.utils.latest.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ClipboardStore {
    /**
     * A single fixed path, so there is one clip slot shared by every caller.
     */
    public static final String clipPath = Environment
            .getExternalStorageDirectory().getPath() + "/ink.clip";

    public static Rect readBounds(Uri clipId) {
        ZipArchiveReader input = null;
        try {
            input = new ZipArchiveReader(new File(clipPath));
            DocumentBuilder builder = new DefaultDocumentBuilder();
            DataRoot root = DataFactory.createRoot();
            builder.read(input, root);
            Rect clipRect = new Rect();
            collectItems(root, clipRect);
            // An empty rectangle, from a missing bounds property or a zero area, yields null, just
            // like a read failure.
            if (!clipRect.isEmpty())
                return clipRect;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(input);
        }

        return null;
    }

    /**
     * Unlike the read methods, this one lets exceptions propagate; the writer is still closed in
     * the finally block.
     */
    public static Uri writeClip(DataObject[] item, Rect bounds) {
        DataRoot clipRoot = buildClipRoot(item, bounds);
        ZipArchiveWriter output = null;
        try {
            output = new ZipArchiveWriter(new File(clipPath), "eclip");
            new DefaultDocumentBuilder().write(clipRoot, output);
            return Uri.parse(clipPath);
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    public static DataObject[] pasteClip(Uri clipId, float x, float y) {
        ZipArchiveReader input = null;
        try {
            input = new ZipArchiveReader(new File(clipPath));
            DocumentBuilder builder = new DefaultDocumentBuilder();
            DataRoot root = DataFactory.createRoot();
            builder.read(input, root);
            Rect clipRect = new Rect();
            DataObject[] items = collectItems(root, clipRect);
            if (!clipRect.isEmpty()) {
                // For example, with clip bounds at left 100, top 40 and a paste at (250, 90), dx
                // is 150 and dy is 50.
                float dx = x - clipRect.left;
                float dy = y - clipRect.top;
                Matrix m = new Matrix();
                m.setTranslate(dx, dy);
                // One transform instance is shared by every item that has no transform of its own.
                // Items that already have one get the translation post-applied to their own matrix
                // instead.
                TransformProperty transform = new TransformProperty(m);
                for (DataObject item : items) {
                    TransformProperty t = item
                            .getValue(TransformProperty.class);
                    if (t != null) {
                        t.getMatrix().postTranslate(dx, dy);
                    } else {
                        item.setValue(transform);
                    }
                }
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(input);
        }
        return null;
    }

    private static DataObject[] collectItems(DataRoot root, Rect clipRect) {
        List<DataObject> items = new ArrayList<DataObject>();
        // Expects the root's content to be the PropertySet built by buildClipRoot; anything else
        // throws ClassCastException, which both callers catch.
        PropertySet pset = (PropertySet) root.getContent();
        BoundsProperty bounds = pset.getValue(BoundsProperty.class);
        if (bounds != null) {
            RectF b = bounds.getBounds();
            // The float bounds are truncated toward zero by the int casts, so 10.7 becomes 10.
            clipRect.set((int) b.left, (int) b.top, (int) b.right,
                    (int) b.bottom);
        }
        for (ListIterator<DataObject> iterator = root.getContent()
                .childIterator(); iterator.hasNext();) {
            items.add(iterator.next());
        }
        return items.toArray(new DataObject[0]);
    }

    private static DataRoot buildClipRoot(DataObject[] items, Rect bounds) {
        DataRoot root = DataFactory.createRoot();
        PropertySet properties = DataFactory.createPropertySet();
        // The root's only child is the property set; the bounds are stored as a value on it and
        // the items become its children.
        DataFactory.setChildren(root, DataUtils.asCollection(properties));
        properties.setValue(new BoundsProperty(new RectF(bounds)));
        DataObject[] newItems = new DataObject[items.length];
        for (int i = 0; i < items.length; ++i) {
            // Each item's copy() result is stored in the clip, not the item itself.
            newItems[i] = items[i].copy();
        }
        DataFactory.setChildren(properties, DataUtils.asCollection(newItems));
        return root;
    }
}
