/*
 * Container data that also carries an item list and an assignable style.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.data.attr.Style;

public interface DataGroup extends ContainerData {
    public ItemList getItemList();
    public void setStyle(Style style);
    public Style getStyle();
}
