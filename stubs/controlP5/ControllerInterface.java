// Stand-in for the controlP5 library's ControllerInterface: the type of what ControlP5.getAll()
// lists.
package controlP5;

public interface ControllerInterface<T> {
}
