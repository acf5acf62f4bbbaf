// Stand-in for the controlP5 library's CallbackListener: what a control's onChange calls.
package controlP5;

public interface CallbackListener {

    void controlEvent(CallbackEvent event);
}
