// Stand-in for the controlP5 library's Controller: what every control has, with setters that
// return the control's own type so that calls chain.
package controlP5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;
import processing.core.PFont;

/**
 * Keeps each control's bounds, colours, caption and value, and setValue hands every change first
 * to the onChange listeners and then to ControlP5.broadcast; setPosition here takes int
 * coordinates, where the library's takes floats.
 */
public abstract class Controller<T> implements ControllerInterface<T> {

    private final ControlP5 cp5;
    private final String name;
    private final List<CallbackListener> listeners = new CopyOnWriteArrayList<CallbackListener>();
    final Label caption;
    int x, y, width, height;
    float value;
    boolean labelVisible = true;
    int colorBackground = 0xff003652, colorForeground = 0xff00698c, colorActive = 0xff08a2cf;
    int colorLabel = 0xffffffff, colorValueLabel = 0xffffffff;

    Controller(ControlP5 cp5, String name) {
        this.cp5 = cp5;
        this.name = name;
        caption = new Label(name);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return self();
    }

    public T setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return self();
    }

    public T setCaptionLabel(String text) {
        caption.text = text;
        return self();
    }

    public T setLabel(String text) {
        return setCaptionLabel(text);
    }

    public T setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
        return self();
    }

    public T setFont(PFont font) {
        caption.setFont(font);
        return self();
    }

    public T setColorBackground(int color) {
        colorBackground = color;
        return self();
    }

    public T setColorForeground(int color) {
        colorForeground = color;
        return self();
    }

    public T setColorActive(int color) {
        colorActive = color;
        return self();
    }

    public T setColorLabel(int color) {
        colorLabel = color;
        return self();
    }

    public T setColorValueLabel(int color) {
        colorValueLabel = color;
        return self();
    }

    // Every change, from code as from the mouse, reaches the listeners and the sketch.
    public T setValue(float value) {
        this.value = value;
        CallbackEvent event = new CallbackEvent(this);
        for (CallbackListener listener : listeners) {
            listener.controlEvent(event);
        }
        cp5.broadcast(this);
        return self();
    }

    public T onChange(CallbackListener listener) {
        listeners.add(listener);
        return self();
    }

    public Label getCaptionLabel() {
        return caption;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    boolean inside(int mx, int my) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    abstract void mouse(int mx, int my, boolean press);

    abstract void draw(PApplet p);
}
