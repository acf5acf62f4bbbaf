// Stand-in for the controlP5 library's ControlEvent: what the sketch's controlEvent gets on every
// change of a control.
package controlP5;

public class ControlEvent {

    private final Controller<?> controller;

    ControlEvent(Controller<?> controller) {
        this.controller = controller;
    }

    public boolean isFrom(String name) {
        return controller.getName().equals(name);
    }

    public float getValue() {
        return controller.getValue();
    }
}
