// Stand-in for the controlP5 library's Button: a press calls the sketch method of its name.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller<Button> {

    Button(ControlP5 cp5, String name) {
        super(cp5, name);
    }

    void mouse(int mx, int my, boolean press) {
        if (press) setValue(value);
    }

    void draw(PApplet p) {
        boolean over = inside(p.mouseX, p.mouseY);
        p.noStroke();
        p.fill(over ? (p.mousePressed ? colorActive : colorForeground) : colorBackground);
        p.rect(x, y, width, height);
        if (labelVisible) {
            p.textAlign(PApplet.CENTER, PApplet.CENTER);
            caption.draw(p, colorLabel, caption.text, x + width / 2, y + height / 2);
        }
    }
}
