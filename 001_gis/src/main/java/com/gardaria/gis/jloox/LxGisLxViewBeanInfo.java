/*
 * Describes the LxGisLxView bean to JavaBeans tools: five properties, custom editors for the three
 * mode properties, four icons, and the superclass's bean info for inherited features. Failed
 * introspection yields null, which leaves the Introspector to its own analysis.
 */
package com.gardaria.gis.jloox;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * LxGisLxView Bean Descriptor
 */
public class LxGisLxViewBeanInfo extends SimpleBeanInfo {

    /**
     * Both the property bindings and the superclass lookup read this class.
     */
    Class beanClass = LxGisLxView.class;
    /**
     * getIcon resolves these names relative to this package; for example, ICON_MONO_16x16 loads
     * LxGisLxView16m.gif.
     */
    String iconColor16x16Filename = "LxGisLxView16c.gif";
    String iconColor32x32Filename = "LxGisLxView32c.gif";
    String iconMono16x16Filename = "LxGisLxView16m.gif";
    String iconMono32x32Filename = "LxGisLxView32m.gif";

    public PropertyDescriptor[] getPropertyDescriptors() {

        try {
            // The constructor throws if the named accessors are missing, and that abandons the
            // whole array.
            PropertyDescriptor _dragMode = new PropertyDescriptor("dragMode", beanClass, "getDragMode", "setDragMode");
            _dragMode.setDisplayName("dragMode");
            _dragMode.setShortDescription("dragMode");
            if (true) {
                try {
                    // A failure to attach the editor is ignored, and the property stays listed
                    // without it.
                    _dragMode.setPropertyEditorClass(DNDEditor.class);
                } catch (Exception ex) {
                }
            }

            PropertyDescriptor _dropMode = new PropertyDescriptor("dropMode", beanClass, "getDropMode", "setDropMode");
            _dropMode.setDisplayName("dropMode");
            _dropMode.setShortDescription("dropMode");
            if (true) {
                try {
                    _dropMode.setPropertyEditorClass(DNDEditor.class);
                } catch (Exception ex) {
                }
            }

            PropertyDescriptor _editMode = new PropertyDescriptor("editMode", beanClass, "getEditMode", "setEditMode");
            _editMode.setDisplayName("editMode");
            _editMode.setShortDescription("editMode");
            if (true) {
                try {
                    _editMode.setPropertyEditorClass(EditModeEditor.class);
                } catch (Exception ex) {
                }
            }

            // graphBean and tripleBuffered get only a display name, with no short description and
            // no custom editor.
            PropertyDescriptor _graphBean = new PropertyDescriptor("graphBean", beanClass, "getGraphBean", "setGraphBean");
            _graphBean.setDisplayName("graphBean");

            // This is a boolean property, so its read method is isTripleBuffered.
            PropertyDescriptor _tripleBuffered = new PropertyDescriptor("tripleBuffered", beanClass, "isTripleBuffered",
                    "setTripleBuffered");
            _tripleBuffered.setDisplayName("tripleBuffered");

            // A non-null array stops the Introspector searching LxGisLxView for further
            // properties; inherited ones come only through getAdditionalBeanInfo.
            return new PropertyDescriptor[] {_dragMode, _dropMode, _editMode, _graphBean, _tripleBuffered};

        } catch (IntrospectionException ex) {
            ex.printStackTrace();
            // A null return lets the Introspector infer properties by reflection.
            return null;
        }
    }

    public java.awt.Image getIcon(int iconKind) {
        switch (iconKind) {
        case ICON_MONO_16x16:
            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
        case ICON_MONO_32x32:
            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
        case ICON_COLOR_16x16:
            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
        case ICON_COLOR_32x32:
            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
        }
        // Unknown icon kinds return no icon.
        return null;
    }

    public BeanInfo[] getAdditionalBeanInfo() {

        Class superclass = beanClass.getSuperclass();
        try {
            // The superclass info is merged so that inherited features remain visible; null on
            // failure means none is added.
            BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
            return new BeanInfo[] {superBeanInfo};
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
            return null;
        }

    }

}
