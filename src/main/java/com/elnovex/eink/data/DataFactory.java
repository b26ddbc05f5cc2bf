/*
 * Hands out data-layer interface types backed by concrete impl classes, so callers can depend only
 * on the interfaces. Each create method returns a new instance. setChildren is the one mutator,
 * and it reaches through to the container implementation.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.data.attr.Attributes;
import com.elnovex.eink.data.attr.Metadata;
import com.elnovex.eink.data.attr.Style;
import com.elnovex.eink.data.impl.AttributesImpl;
import com.elnovex.eink.data.impl.BlobImpl;
import com.elnovex.eink.data.impl.ContainerImpl;
import com.elnovex.eink.data.impl.DataGroupImpl;
import com.elnovex.eink.data.impl.ItemListImpl;
import com.elnovex.eink.data.impl.MetadataImpl;
import com.elnovex.eink.data.impl.OutlineImpl;
import com.elnovex.eink.data.impl.PlacementImpl;
import com.elnovex.eink.data.impl.PropertySetImpl;
import com.elnovex.eink.data.impl.RootImpl;
import com.elnovex.eink.data.impl.RulerImpl;
import com.elnovex.eink.data.impl.StyleImpl;

import java.util.Collection;

/**
 * A factory to create objects in the data layer.
 * 
 */
public class DataFactory {

    public static ItemList createItemList() {
        return new ItemListImpl();
    }

    /**
     * Casts to ContainerImpl, so a ContainerData of any other implementation throws
     * ClassCastException. ElementBuilder and ClipboardStore use this to set all of a container's
     * children in one call.
     */
    public static void setChildren(ContainerData node,
            Collection<? extends DataObject> children) {
        ((ContainerImpl) node).setChildren(children);
    }

    public static PropertySet createPropertySet() {
        return new PropertySetImpl();
    }

    public static DataRoot createRoot() {
        return new RootImpl();
    }

    public static Style createStyle() {
        return new StyleImpl();
    }

    public static Attributes createAttributes() {
        return new AttributesImpl();
    }

    public static Metadata createMetadata() {
        return new MetadataImpl();
    }

    public static Outline createOutline() {
        return new OutlineImpl();
    }

    public static Placement createPlacement() {
        return new PlacementImpl();
    }

    public static DataGroup createDataGroup() {
        return new DataGroupImpl();
    }

    public static Blob createBlob() {
        return new BlobImpl();
    }

    public static Ruler createRuler() {
        return new RulerImpl();
    }

}
