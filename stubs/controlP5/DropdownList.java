// Stand-in for the controlP5 library's DropdownList: a click on the bar opens or closes the list,
// and a click on an item makes its index the value.
package controlP5;

import processing.core.PApplet;

/**
 * The library's list has a settable height and scrolls its items, but this stub's open list simply
 * grows to fit every item with no scrolling, and any click inside it flips it open or shut.
 */
public class DropdownList extends Controller<DropdownList> {

    private int barHeight = 10, itemHeight = 10;
    private String[] items = new String[0];
    private boolean open;

    DropdownList(ControlP5 cp5, String name) {
        super(cp5, name);
        value = -1;
    }

    public DropdownList setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        return this;
    }

    public DropdownList setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    public DropdownList setItems(String[] items) {
        this.items = items;
        return this;
    }

    boolean inside(int mx, int my) {
        int listHeight = open ? items.length * itemHeight : 0;
        return mx >= x && mx < x + width && my >= y && my < y + barHeight + listHeight;
    }

    void mouse(int mx, int my, boolean press) {
        if (!press) return;
        open = !open;
        if (my >= y + barHeight) setValue((my - y - barHeight) / itemHeight);
    }

    void draw(PApplet p) {
        p.noStroke();
        p.textAlign(PApplet.LEFT, PApplet.CENTER);
        p.fill(open ? colorActive : colorBackground);
        p.rect(x, y, width, barHeight);
        String text = value < 0 ? caption.text : items[(int) value];
        caption.draw(p, colorLabel, text, x + 5, y + barHeight / 2);
        for (int i = 0; open && i < items.length; i++) {
            int itemY = y + barHeight + i * itemHeight;
            boolean over = inside(p.mouseX, p.mouseY) && p.mouseY >= itemY && p.mouseY < itemY + itemHeight;
            p.fill(over ? colorForeground : colorBackground);
            p.rect(x, itemY, width, itemHeight - 1);
            caption.draw(p, colorLabel, items[i], x + 5, itemY + itemHeight / 2);
        }
    }
}
