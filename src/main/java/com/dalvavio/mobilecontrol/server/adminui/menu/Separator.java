/*
 * Implements the PrimeFaces menu Separator as a fixed, always-rendered divider with no id, style,
 * style class or title.
 */
package com.dalvavio.mobilecontrol.server.adminui.menu;

public class Separator implements org.primefaces.model.menu.Separator {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public boolean isRendered() {
        return true;
    }

    /**
     * The id is ignored, so getId keeps returning null after this call.
     */
    @Override
    public void setId(String id) {
        //not necessary
    }

    @Override
    public String getStyle() {
        return null;
    }

    @Override
    public String getStyleClass() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

}
