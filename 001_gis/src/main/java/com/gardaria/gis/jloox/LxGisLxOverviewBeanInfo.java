/*
 * Describes the LxGisLxOverview bean to JavaBeans tools through three methods: the seven
 * properties a property sheet shows and their custom editors, the icons for the bean, and the
 * superclass's bean info to merge in. The Introspector calls these methods. getPropertyDescriptors
 * and getAdditionalBeanInfo return null when introspection fails. All three methods read
 * beanClass, so changing that field changes the target of every lookup.
 */
package com.gardaria.gis.jloox;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * LxGisLxOverview Bean Descriptor
 */
public class LxGisLxOverviewBeanInfo extends SimpleBeanInfo {

    /**
     * Class whose getters and setters the descriptors bind to by name, and whose superclass
     * supplies the additional bean info.
     */
    Class beanClass = LxGisLxOverview.class;
    /**
     * Icon resource names, which loadImage resolves relative to this class's package; for example,
     * getIcon(ICON_COLOR_32x32) loads LxGisLxOverview32c.gif.
     */
    String iconColor16x16Filename = "LxGisLxOverview16c.gif";
    String iconColor32x32Filename = "LxGisLxOverview32c.gif";
    String iconMono16x16Filename = "LxGisLxOverview16m.gif";
    String iconMono32x32Filename = "LxGisLxOverview32m.gif";

    public PropertyDescriptor[] getPropertyDescriptors() {

        try {
            // This constructor throws IntrospectionException if beanClass lacks matching
            // getDragMode/setDragMode methods, and that jumps straight to the catch, so no
            // descriptors are returned at all.
            PropertyDescriptor _dragMode = new PropertyDescriptor("dragMode", beanClass, "getDragMode", "setDragMode");
            _dragMode.setDisplayName("dragMode");
            _dragMode.setShortDescription("dragMode");
            if (true) {
                try {
                    // Any exception while attaching the editor is swallowed, so the property is
                    // still listed, just with no custom editor.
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
                    // editMode gets its own editor; dragMode and dropMode share DNDEditor.
                    _editMode.setPropertyEditorClass(EditModeEditor.class);
                } catch (Exception ex) {

                }
            }

            PropertyDescriptor _scrollingPolicy = new PropertyDescriptor("scrollingPolicy", beanClass, "getScrollingPolicy",
                    "setScrollingPolicy");
            _scrollingPolicy.setDisplayName("scrollingPolicy");
            _scrollingPolicy.setShortDescription("scrollingPolicy");
            if (true) {
                try {
                    // The scroll-timing choices come from ScrollModeEditor, defined in this
                    // package.
                    _scrollingPolicy.setPropertyEditorClass(ScrollModeEditor.class);
                } catch (Exception ex) {

                }
            }

            PropertyDescriptor _view = new PropertyDescriptor("view", beanClass, "getView", "setView");
            _view.setDisplayName("view");
            _view.setShortDescription("view");

            // This is a boolean property, so its read method uses the is prefix.
            PropertyDescriptor _autoFitView = new PropertyDescriptor("autoFitView", beanClass, "isAutoFitView", "setAutoFitView");
            _autoFitView.setDisplayName("autoFitView");
            _autoFitView.setShortDescription("autoFitView");

            PropertyDescriptor _timerImageDelay = new PropertyDescriptor("timerImageDelay", beanClass, "getTimerImageDelay",
                    "setTimerImageDelay");
            _timerImageDelay.setDisplayName("timerImageDelay");
            _timerImageDelay.setShortDescription("timerImageDelay");

            // When this array is non-null, the Introspector does not search LxGisLxOverview for
            // further properties; inherited ones arrive through getAdditionalBeanInfo. The array
            // order differs from construction order: autoFitView comes before view.
            return new PropertyDescriptor[] {_dragMode, _dropMode, _editMode, _scrollingPolicy, _autoFitView, _view,
                    _timerImageDelay};

        } catch (IntrospectionException ex) {
            // A null result makes the Introspector fall back to reflection to discover properties.
            ex.printStackTrace();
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
        // Unrecognised icon kinds get no icon.
        return null;
    }

    public BeanInfo[] getAdditionalBeanInfo() {

        // This is the superclass of the bean, not of this BeanInfo class.
        Class superclass = beanClass.getSuperclass();
        try {
            // Returning this info lets the Introspector merge in inherited features; a null return
            // on failure means there is no extra info.
            BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
            return new BeanInfo[] {superBeanInfo};
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
            return null;
        }

    }

}
