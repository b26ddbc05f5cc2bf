/*
 * Converts between trees of data objects and DOM element trees, using converters looked up in a
 * registry. Writing goes from writeDataObject to buildElement and then applyAttributes, and
 * recurses into container children. Reading goes from readDataObject to convertFromElement and
 * then readAttributes, and recurses over child elements. Each value that has a converter becomes
 * one attribute, keyed by that converter's name. On reading, each attribute is turned back into a
 * value by the converter found for its key. Child elements with one particular name go to a shared
 * tracker instead of becoming children, and trackRange feeds ranges into that same tracker.
 */
package com.elnovex.eink.builder.archive;

import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.builder.DocumentBuilder;
import com.elnovex.eink.builder.converter.AttributeTracker;
import com.elnovex.eink.builder.converter.ConverterRegistry;
import com.elnovex.eink.builder.converter.ElementConverter;
import com.elnovex.eink.data.ContainerData;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataObject;
import com.elnovex.eink.data.impl.DataObjectImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class ElementBuilder implements DocumentBuilder {
    protected final ConverterRegistry registry;
    /**
     * One tracker serves every read made through this builder; it receives both the trackRange
     * calls and the elements that readDataObject sets aside.
     */
    private AttributeTracker tracker = new AttributeTracker();

    public ElementBuilder(ConverterRegistry registry) {
        this.registry = registry;
    }

    /**
     * Returns null when no converter handles the node; writeDataObject then drops the node
     * together with its whole subtree.
     */
    private Element buildElement(Document doc, DataObject node) {
        ElementConverter converter = registry.findForData(node);
        if (converter == null)
            return null;
        Element element = converter.toElement(doc, node);
        return applyAttributes(element, node);
    }

    private DataObject convertFromElement(Element element) {
        ElementConverter converter = registry.findForKey(element.getName());
        if (converter != null) {
            // The converter gets null as its first argument and builds the object from the element
            // alone; the element's attributes are then copied onto that object as values.
            return readAttributes(converter
                    .fromElement(null, element), element);
        } else {
            return null;
        }
    }

    protected Element applyAttributes(Element element, DataObject node) {
        if (element == null || node == null)
            return element;

        // Values are fetched as Object so that every kind of value is offered to the registry; a
        // value with no converter is left out of the element.
        Object[] values = node.getValues(Object.class);

        if (values != null) {
            for (Object value : values) {
                ElementConverter converter = registry.findForValue(value);
                if (converter != null) {
                    element.setAttribute(converter.getName(), converter
                            .toValue(value));
                }
            }
        }

        return element;
    }

    protected DataObject readDataObject(Element ele) {
        // The instanceof test also rejects null, so a null element yields null.
        if (!(ele instanceof Element))
            return null;

        DataObject rc = convertFromElement(ele);
        // Only container results collect children; for any other result, the element's child
        // elements are ignored.
        if (rc != null && rc instanceof ContainerData) {
            List<DataObject> children = new ArrayList<DataObject>();
            for (int i = 0, len = ele.size(); i < len; ++i) {
                Element code = ele.get(i);
                // elements named 2176 go to the tracker instead of becoming children
                if (code.getName() == 2176) {
                    tracker.track(rc, code);
                } else {
                    // A child element that cannot be converted comes back as null and is skipped,
                    // along with everything below it.
                    DataObject node = readDataObject(code);
                    if (node != null)
                        children.add(node);
                }
            }
            // Children are set in one call after the loop, in the same order as the child
            // elements.
            DataFactory.setChildren((ContainerData) rc, children);
        }

        return rc;
    }

    protected DataObject readAttributes(DataObject dest, Element element) {
        if (dest == null || !(element instanceof Element))
            return dest;
        @SuppressWarnings("rawtypes")
        SparseArray atts = element.getAttributes();
        // Attribute keys are looked up the same way as element names; an attribute with no
        // converter is skipped.
        for (int i = 0; i < atts.size(); ++i) {
            ElementConverter converter = registry.findForKey(atts
                    .keyAt(i));
            if (converter != null) {
                dest.setValue(converter.fromValue((Value) atts
                        .valueAt(i)));
            }
        }
        return dest;
    }

    public void trackRange(int start, int end, int key, int count) {
        tracker.addRange(start, end, key, count);
    }

    /**
     * The element is added to its parent before its children are written, so the output order
     * follows the container's child iterator.
     */
    protected void writeDataObject(Document doc, Element parent, DataObject obj) {
        Element element = buildElement(doc, obj);
        if (element == null)
            return;
        parent.add(element);
        if (!(obj instanceof ContainerData))
            return;
        ListIterator<DataObject> iterator = ((ContainerData) obj)
                .childIterator();
        while (iterator.hasNext()) {
            // Each child is cast to DataObjectImpl, so a child of any other implementation throws
            // ClassCastException.
            writeDataObject(doc, element, (DataObjectImpl) iterator.next());
        }
    }

    public <T> void registerConverter(Class<T> clazz,
            ElementConverter converter) {
        registry.register(clazz, converter);
    }
}
