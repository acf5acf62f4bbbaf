// Stand-in for the controlP5 library's CallbackEvent: hands a listener the control that changed.
package controlP5;

public class CallbackEvent {

    private final Controller<?> controller;

    CallbackEvent(Controller<?> controller) {
        this.controller = controller;
    }

    public Controller<?> getController() {
        return controller;
    }
}
