import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PApplet;
import processing.serial.Serial;

/**
 * Runs the sketch under the display of xvfb-run, with the arm stand-in of stubs/ on /dev/ttyACM0 as
 * the first serial port. The tests follow the jobs in order, since they share the running sketch.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BrazoRobotico204Test {

    static final List<Process> arms = new ArrayList<Process>();
    /**
     * Lines received on the first port, the one the sketch opens at start.
     */
    static BlockingQueue<String> arm0;
    static BrazoRobotico204 sketch;

    @BeforeAll
    static void start() throws Exception {
        arm0 = plug("/dev/ttyACM0");
        sketch = new BrazoRobotico204();
        PApplet.runSketch(new String[] { "BrazoRobotico204" }, sketch);
        // Waits until the animation thread is past its first frame, so the controls the tests use
        // exist.
        waitFor(() -> sketch.frameCount > 1);
    }

    @AfterAll
    static void unplug() {
        arms.forEach(Process::destroy);
    }

    // Starts the arm stand-in on the port and returns the lines that it receives.
    static BlockingQueue<String> plug(String port) throws Exception {
        Process arm = new ProcessBuilder("stubs/arm.sh", port).start();
        arms.add(arm);
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        // The reader thread drains the process's output into the queue, and its stream ends when
        // the process is destroyed.
        new Thread(() -> new BufferedReader(new InputStreamReader(arm.getInputStream())).lines().forEach(lines::add)).start();
        // Returns only once the device file exists, so the sketch can see and open the port.
        waitFor(() -> new File(port).exists());
        return lines;
    }

    // Plugs a stand-in in while the sketch runs and waits until draw has rebuilt the dropdown.
    static BlockingQueue<String> plugWhileRunning(String port) throws Exception {
        // Keeps the current dropdown object, so the wait below can tell when draw has replaced it
        // with a new one.
        Object dropdown = sketch.cp5.getController("portDropdown");
        BlockingQueue<String> lines = plug(port);
        // The null check covers the moment between removing the old dropdown and adding the new
        // one.
        waitFor(() -> sketch.cp5.getController("portDropdown") != dropdown && sketch.cp5.getController("portDropdown") != null);
        return lines;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times at 100 ms intervals, about ten seconds in all, then asserts, so a
        // condition that never holds fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    // Empties the lines once the port has been silent for 300 ms; a playback that never ends fails.
    static void quiet(BlockingQueue<String> lines) throws InterruptedException {
        // Each poll waits up to 300 ms, and the first poll that times out ends the loop; more than
        // 5000 lines in a row counts as a playback that never stops.
        for (int i = 0; lines.poll(300, TimeUnit.MILLISECONDS) != null; i++) assertTrue(i < 5000, "the port never went quiet");
    }

    static String next(BlockingQueue<String> lines) throws InterruptedException {
        // Five seconds is the limit for one line to arrive.
        String line = lines.poll(5, TimeUnit.SECONDS);
        assertNotNull(line, "nothing arrived at the arm");
        return line;
    }

    static void press(String button) {
        // A button has no sketch field of its name, so setting its value calls the sketch method
        // of that name; the 0 itself is not used.
        sketch.cp5.getController(button).setValue(0);
    }

    static void servo(int servo, int value) {
        sketch.cp5.getController("servo_" + servo).setValue(value);
    }

    // Saves two poses that differ in servo 3 (90, then 120) and plays them from the first, fast.
    static void startPlayback() throws InterruptedException {
        // Puts all six sliders at 90 so that the two saved poses differ only in servo 3.
        for (int i = 1; i <= 6; i++) servo(i, 90);
        sketch.movimientosGuardados.clear();
        press("guardarMovimientos");
        servo(3, 120);
        press("guardarMovimientos");
        // Servo 3 goes back to 90 so that the sliders match the first pose when playback starts.
        servo(3, 90);
        sketch.movimientoActual = 0;
        sketch.velocidadReproduccion = 200;
        // Drains the lines that the slider moves above sent, so later reads see only playback.
        quiet(arm0);
        press("reproducirMovimientos");
    }

    @Test
    @Order(1)
    void startSetsTheSlidersAndOpensTheFirstPort() {
        for (int i = 1; i <= 6; i++) assertEquals(90, sketch.cp5.getController("servo_" + i).getValue());
        assertEquals(1000, sketch.velocidadReproduccion);
        assertEquals(Serial.list()[0], sketch.myPort.port.getPortName());
    }

    @Test
    @Order(2)
    void movingAServoSendsItsNumberAndValue() throws Exception {
        quiet(arm0);
        servo(4, 135);
        // A line holds the servo number and its value, separated by a space.
        assertEquals("4 135", next(arm0));
        // With no port open, moving, playing and stopping send nothing and fail nowhere.
        Serial port = sketch.myPort;
        sketch.myPort = null;
        startPlayback();
        // Playback still moves the slider to the second pose even though no line can be sent.
        waitFor(() -> sketch.cp5.getController("servo_3").getValue() == 120);
        sketch.detenerMovimiento();
        waitFor(() -> !sketch.hiloReproduccion.isAlive());
        sketch.myPort = port;
    }

    @Test
    @Order(3)
    void pickingAPortSendsTheNextCommandsThere() throws Exception {
        Serial first = sketch.myPort;
        BlockingQueue<String> arm2 = plugWhileRunning("/dev/ttyACM2");
        // The dropdown's value is an index into the sketch's port list, so this selects the second
        // arm.
        sketch.cp5.getController("portDropdown").setValue(Arrays.asList(sketch.portList).indexOf("/dev/ttyACM2"));
        servo(2, 30);
        // Uses poll instead of next so that the first port is selected again below even when
        // nothing arrived.
        String sent = arm2.poll(5, TimeUnit.SECONDS);
        sketch.cp5.getController("portDropdown").setValue(0);
        assertEquals("2 30", sent);
        // Switching ports closes the port that was open before.
        assertFalse(first.port.isOpened());
        assertEquals("/dev/ttyACM0", sketch.myPort.port.getPortName());
    }

    @Test
    @Order(4)
    void aPluggedPortJoinsTheList() throws Exception {
        plugWhileRunning("/dev/ttyACM1");
        assertTrue(Arrays.asList(sketch.portList).contains("/dev/ttyACM1"));
    }

    @Test
    @Order(5)
    void savingAPoseStoresTheSixSliderValues() {
        servo(5, 45);
        press("guardarMovimientos");
        ArrayList<Integer> pose = sketch.movimientosGuardados.get(sketch.movimientosGuardados.size() - 1);
        assertEquals(6, pose.size());
        assertEquals(45, pose.get(4));
        // The status message ends with the saved list as printed by ArrayList.toString.
        assertTrue(sketch.fabriMessage.endsWith(pose.toString()));
    }

    @Test
    @Order(6)
    void playbackGlidesFromPoseToPoseInALoop() throws Exception {
        sketch.movimientosGuardados.clear();
        // With no saved poses, playing does not start.
        press("reproducirMovimientos");
        assertFalse(sketch.reproduciendo);
        startPlayback();
        List<String> sent = new ArrayList<String>();
        // Reads 612 lines: two glides of 51 steps, each step sending all six servos in order.
        for (int i = 0; i < 2 * 51 * 6; i++) sent.add(next(arm0));
        press("detenerMovimiento");
        assertEquals("3 105", sent.get(25 * 6 + 2));
        assertEquals("3 120", sent.get(50 * 6 + 2));
        // Step 101 is the last step of the second glide, which loops back from the second pose to
        // the first, 90.
        assertEquals("3 90", sent.get(101 * 6 + 2));
        quiet(arm0);
    }

    @Test
    @Order(7)
    void theSpeedSliderSetsThePlaybackSpeed() {
        sketch.cp5.getController("velocidadReproduccion").setValue(1500);
        // The slider's value lands in the sketch field of the same name.
        assertEquals(1500, sketch.velocidadReproduccion);
    }

    @Test
    @Order(8)
    void stopEndsPlaybackAndSendsThePositions() throws Exception {
        startPlayback();
        // Waits for the first playback line, so the thread is running before the stop.
        next(arm0);
        press("detenerMovimiento");
        // Play again while the stopped glide still runs: no second thread starts.
        press("reproducirMovimientos");
        quiet(arm0);
        assertFalse(sketch.reproduciendo);
        // While the flag is up the servo listener sends nothing, so these lines are the stop's own.
        sketch.reproduciendo = true;
        sketch.detenerMovimiento();
        // The stop sends each servo's current slider value, servos 1 to 6 in order; the cast
        // matches the integer the sketch sends.
        for (int i = 1; i <= 6; i++) assertEquals(i + " " + (int) sketch.cp5.getController("servo_" + i).getValue(), next(arm0));
    }

    @Test
    @Order(9)
    void exportWritesOnePoseALine(@TempDir File dir) throws Exception {
        sketch.movimientosGuardados.clear();
        sketch.movimientosGuardados.add(new ArrayList<Integer>(List.of(1, 2, 3, 4, 5, 6)));
        sketch.movimientosGuardados.add(new ArrayList<Integer>(List.of(90, 90, 90, 90, 90, 90)));
        File file = new File(dir, "poses.txt");
        // Writes one line per pose, with the six values separated by spaces.
        sketch.guardarArchivo(file);
        assertEquals(List.of("1 2 3 4 5 6", "90 90 90 90 90 90"), Files.readAllLines(file.toPath()));
        // Null, which Processing's file dialogs pass when the user cancels, writes nothing and
        // only sets the status message.
        sketch.guardarArchivo(null);
        assertTrue(sketch.fabriMessage.contains("S  E  L  E  C  C  I  O  N  Ó"));
    }

    @Test
    @Order(10)
    void importReplacesTheSavedPoses(@TempDir File dir) throws Exception {
        File file = new File(dir, "poses.txt");
        Files.write(file.toPath(), List.of("10 20 30 40 50 60", "1 2 3 4 5 6"));
        // Playback is running, so the check below shows that loading stops it.
        startPlayback();
        sketch.cargarArchivo(file);
        assertFalse(sketch.reproduciendo);
        // The file's poses replace the saved list instead of being appended to it.
        assertEquals(List.of(List.of(10, 20, 30, 40, 50, 60), List.of(1, 2, 3, 4, 5, 6)), sketch.movimientosGuardados);
        sketch.cargarArchivo(null);
        assertTrue(sketch.fabriMessage.contains("S  E  L  E  C  C  I  O  N  Ó"));
        // A file that does not exist leaves the poses alone and sets a different message.
        sketch.cargarArchivo(new File(dir, "missing.txt"));
        assertTrue(sketch.fabriMessage.contains("E  N  C  O  N  T  R  Ó"));
    }

    @Test
    @Order(11)
    void resetStopsPlaybackAndEmptiesThePoses() throws Exception {
        startPlayback();
        press("resetearPosiciones");
        quiet(arm0);
        assertFalse(sketch.reproduciendo);
        assertTrue(sketch.movimientosGuardados.isEmpty());
    }

    @Test
    @Order(12)
    void portListsDifferByOrderOrLength() {
        String[] ports = { "/dev/ttyACM0", "/dev/ttyACM1" };
        // A copy with the same elements counts as equal, so the method compares contents, not
        // array identity.
        assertTrue(sketch.sonIguales(ports, ports.clone()));
        assertFalse(sketch.sonIguales(ports, new String[] { "/dev/ttyACM1", "/dev/ttyACM0" }));
        assertFalse(sketch.sonIguales(ports, new String[] { "/dev/ttyACM0" }));
    }
}
