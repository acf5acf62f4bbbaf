// Stand-in for the controlP5 library's Label: a control's caption and the font its texts are drawn
// in.
package controlP5;

import processing.core.PApplet;
import processing.core.PFont;

public class Label {

    String text;
    private PFont font;

    Label(String text) {
        this.text = text;
    }

    public Label setFont(PFont font) {
        this.font = font;
        return this;
    }

    void draw(PApplet p, int color, String text, float x, float y) {
        if (font != null) p.textFont(font);
        p.fill(color);
        p.text(text, x, y);
    }
}
