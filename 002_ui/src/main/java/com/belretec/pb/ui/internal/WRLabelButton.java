/*
 * Builds a button-like control from a composite whose StackLayout shows one of two children. One
 * is a CLabel subclass that shows an image chosen by enabled state and draws a border; the other
 * is a plain Label showing the same text. Enabling shows the image widget, and disabling switches
 * to the text label, but only when the image widget has text. Mouse down, up and double-click
 * events on the image widget are re-sent from the composite, so listeners attach to the composite
 * itself. The inner widget writes the outer fields directly, so the image and border fields are
 * state shared by both classes.
 */
package com.belretec.pb.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * This is a button like label.
 * You can set a image for enabled state and one for disabled state.
 * 
 * When disabled the label text is shown.
 */
public class WRLabelButton extends Composite implements Listener {

    /**
     * These images are picked by the inner widget's setEnabled and are set through setEnabledImage
     * and setDisabledImage.
     */
    public Image fDisabledImage = null;
    public Image fEnabledImage = null;
    public boolean fShowBorder = false;
    public boolean fAlwaysShowBorder = false;
    private boolean fbEnabled = true;

    /**
     * Must be created with a WRLabelButton as parent, because the constructor casts the parent to
     * Listener to forward mouse events.
     */
    private class WRLabelButtonWidget extends CLabel {

        WRLabelButtonWidget(Composite parent) {
            super(parent, SWT.NONE);
            addMouseTrackListener(new MouseTrackAdapter() {

                @Override
                public void mouseEnter(MouseEvent event) {
                    // Hover sets or clears fShowBorder and repaints, but only when the widget
                    // under the mouse is visible and enabled.
                    if (event.getSource() instanceof WRLabelButtonWidget) {
                        if (((WRLabelButtonWidget) event.getSource()).isVisible() && ((WRLabelButtonWidget) event.getSource()).isEnabled()) {
                            fShowBorder = true;
                            redraw();
                        }
                    }
                }

                @Override
                public void mouseExit(MouseEvent event) {
                    if (event.getSource() instanceof WRLabelButtonWidget) {
                        if (((WRLabelButtonWidget) event.getSource()).isVisible() && ((WRLabelButtonWidget) event.getSource()).isEnabled()) {
                            fShowBorder = false;
                            redraw();
                        }
                    }
                }
            });
            addPaintListener(new PaintListener() {
                @Override
                public void paintControl(PaintEvent event) {
                    paint(event);
                }
            });

            // Forwarded events reach handleEvent in the outer composite, which re-fires them from
            // there.
            addListener(SWT.MouseDown, (Listener) parent);
            addListener(SWT.MouseUp, (Listener) parent);
            addListener(SWT.MouseDoubleClick, (Listener) parent);
        }

        /**
         * Draws a one-pixel frame over the client area whenever fAlwaysShowBorder is set or the
         * widget itself is enabled. The top and left edges use the highlight shadow, and the right
         * and bottom edges use the normal shadow.
         */
        void paint(PaintEvent event) {
            GC gc = event.gc;
            Display disp = getDisplay();

            Rectangle rect = getClientArea();
            if (fAlwaysShowBorder || super.isEnabled()) {
                gc.setForeground(disp.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));

                // For a 20x10 area at 0,0, the top line runs from (0,0) to (18,0) and the left
                // from (0,0) to (0,8), while the right edge lies at x=19 and the bottom at y=9,
                // each over its full length.
                gc.drawLine(rect.x, rect.y, rect.x + rect.width - 2, rect.y);
                gc.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height - 2);

                gc.setForeground(disp.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                gc.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
                gc.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + rect.height - 1);
            }
        }

        /**
         * @param bShow
         *            the bShowBorder to set
         */
        public void setShowBorderAlways(boolean bShow) {
            fAlwaysShowBorder = bShow;
        }

        /**
         * @param image
         *            - the enabled image
         */
        public void setEnabledImage(Image image) {
            fEnabledImage = image;
            setImage(fEnabledImage);
        }

        /**
         * @param image
         *            - the disabled image
         */
        public void setDisabledImage(Image image) {
            fDisabledImage = image;
        }

        /**
         * Swaps the image before delegating to CLabel; disabling also clears the hover border
         * flag.
         */
        @Override
        public void setEnabled(boolean enabled) {
            if (enabled) {
                setImage(fEnabledImage);
            } else {
                if (fShowBorder) {
                    fShowBorder = false;
                }
                setImage(fDisabledImage);
            }
            super.setEnabled(enabled);
        }
    }

    private WRLabelButtonWidget fWRLabelButtonWidget = null;
    private Label fLabel = null;
    private StackLayout fStackLayout = null;

    /**
     * @param parent
     */
    public WRLabelButton(Composite parent) {
        super(parent, SWT.NONE);
        fStackLayout = new StackLayout();
        setLayout(fStackLayout);

        // Both children are created inside this composite, and the stack starts with the image
        // widget on top.
        fWRLabelButtonWidget = new WRLabelButtonWidget(this);

        fLabel = new Label(this, SWT.NONE);

        fStackLayout.topControl = fWRLabelButtonWidget;
    }

    /**
     * @param bShow
     *            the bShowBorder to set
     */
    public void setShowBorderAlways(boolean bShow) {
        fWRLabelButtonWidget.setShowBorderAlways(bShow);
    }

    /**
     * @param image
     *            - the enabled image
     */
    public void setEnabledImage(Image image) {
        fWRLabelButtonWidget.setEnabledImage(image);
    }

    /**
     * @param image
     *            - the disabled image
     */
    public void setDisabledImage(Image image) {
        fWRLabelButtonWidget.setDisabledImage(image);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Text is checked before any state changes; with no text, disabling leaves the image
        // widget on top showing the disabled image.
        boolean bText = fWRLabelButtonWidget.getText() != null;
        fWRLabelButtonWidget.setEnabled(enabled);
        fLabel.setEnabled(enabled);
        if (enabled) {
            fStackLayout.topControl = fWRLabelButtonWidget;
            // layout() on the composite is needed for the StackLayout to show the new top control.
            fWRLabelButtonWidget.getParent().layout();
        } else if (bText) {
            fStackLayout.topControl = fLabel;
            fLabel.getParent().layout();
        }
        // Enablement is kept here because isEnabled below reports this flag rather than the
        // composite's own SWT state.
        fbEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return fbEnabled;
    }

    /**
     * @param text
     */
    public void setText(String text) {
        /*
         * Keep texts equal.
         */
        fWRLabelButtonWidget.setText(text);
        // Both children get the same text, so switching the top control does not change the
        // wording shown.
        fLabel.setText(text);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        // The StackLayout sizes the inner widget to fill the composite, so the widget needs the
        // tooltip itself for it to appear on hover.
        fWRLabelButtonWidget.setToolTipText(text);
    }

    @Override
    public void handleEvent(Event event) {
        // Re-fires each forwarded mouse event from this composite, with the same type and event
        // object.
        notifyListeners(event.type, event);
    }
}
