// Stand-in for the controlP5 library's Slider: pressing or dragging in the bar sets the value from
// the mouse across the range.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller<Slider> {

    private float min = 0, max = 100;

    Slider(ControlP5 cp5, String name) {
        super(cp5, name);
    }

    public Slider setRange(float min, float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /**
     * Only mouse input is clamped to the range here; a value set in code is kept as given, whereas
     * controlP5's Slider clamps that too.
     */
    void mouse(int mx, int my, boolean press) {
        setValue(PApplet.constrain(PApplet.map(mx, x, x + width, min, max), min, max));
    }

    void draw(PApplet p) {
        p.noStroke();
        p.fill(colorBackground);
        p.rect(x, y, width, height);
        p.fill(inside(p.mouseX, p.mouseY) ? colorActive : colorForeground);
        p.rect(x, y, PApplet.map(value, min, max, 0, width), height);
        if (labelVisible) {
            p.textAlign(PApplet.LEFT, PApplet.CENTER);
            caption.draw(p, colorValueLabel, String.valueOf((int) value), x + 5, y + height / 2);
            caption.draw(p, colorLabel, caption.text, x + width + 5, y + height / 2);
        }
    }
}
