// Stand-in for the controlP5 library, which no reachable registry serves. It keeps the sketch's
// controls, draws them after each draw() of the sketch, hands them the mouse, and links each value
// change to the sketch field or method of the control's name and to the sketch's controlEvent.
package controlP5;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {

    private final PApplet papplet;
    // The playback thread changes values while the animation thread draws and rebuilds controls.
    private final List<Controller<?>> controllers = new CopyOnWriteArrayList<Controller<?>>();
    private Controller<?> pressed;

    public ControlP5(PApplet papplet) {
        this.papplet = papplet;
        papplet.registerMethod("draw", this);
        papplet.registerMethod("mouseEvent", this);
    }

    public Button addButton(String name) {
        return add(new Button(this, name));
    }

    public Slider addSlider(String name) {
        return add(new Slider(this, name));
    }

    public DropdownList addDropdownList(String name) {
        return add(new DropdownList(this, name));
    }

    private <C extends Controller<?>> C add(C controller) {
        controllers.add(controller);
        return controller;
    }

    public void remove(String name) {
        controllers.remove(getController(name));
    }

    public Controller<?> getController(String name) {
        for (Controller<?> controller : controllers) {
            if (controller.getName().equals(name)) return controller;
        }
        return null;
    }

    public List<ControllerInterface<?>> getAll() {
        return new ArrayList<ControllerInterface<?>>(controllers);
    }

    public void draw() {
        papplet.pushStyle();
        for (Controller<?> controller : controllers) {
            controller.draw(papplet);
        }
        papplet.popStyle();
    }

    public void mouseEvent(MouseEvent event) {
        int action = event.getAction();
        if (action == MouseEvent.PRESS) {
            // The control drawn last, on top, takes the press.
            pressed = null;
            for (Controller<?> controller : controllers) {
                if (controller.inside(event.getX(), event.getY())) pressed = controller;
            }
        }
        if (pressed != null && (action == MouseEvent.PRESS || action == MouseEvent.DRAG)) {
            pressed.mouse(event.getX(), event.getY(), action == MouseEvent.PRESS);
        }
    }

    void broadcast(Controller<?> controller) {
        try {
            Field field = papplet.getClass().getDeclaredField(controller.getName());
            field.setAccessible(true);
            field.setInt(papplet, (int) controller.getValue());
        } catch (NoSuchFieldException e) {
            invoke(controller.getName());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        invoke("controlEvent", new ControlEvent(controller));
    }

    private void invoke(String name, Object... args) {
        for (Method method : papplet.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.invoke(papplet, args);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
