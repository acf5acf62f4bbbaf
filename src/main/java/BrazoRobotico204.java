import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ControllerInterface;
import controlP5.DropdownList;
import controlP5.Slider;

import g4p_controls.GButton;

import java.io.File;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.serial.Serial;

public class BrazoRobotico204 extends PApplet {

  
    PImage logo;
    PImage fondo; 
    float scaleFactor;
    boolean isFullscreen = false;
    boolean fullscreen = false;
    GButton minimizeButton, fullscreenButton, closeButton;
    
    String fabriMessage = "F        A        B        R        I                    C        R        E        A        T        O        R";
    ArrayList<Message> messages = new ArrayList<Message>();
    int fadeOutDuration = 3000;
    
    class Message {
      String text;
      int timestamp;
    
      Message(String text) {
        this.text = text;
        this.timestamp = millis();
      }
    
      public void display(float x, float y) {
        int alpha = 255;
        int elapsedTime = millis() - timestamp;
        if (elapsedTime < fadeOutDuration) {
          // This maps elapsed time to opacity across fadeOutDuration. At 1500 ms of 3000, alpha is
          // about 127. Past 3000 ms, isExpired returns true.
          alpha = (int) map(elapsedTime, 0, fadeOutDuration, 255, 0);
        }
        fill(0, alpha);
        textAlign(CENTER);
        text(text, x, y);
      }
    
      public boolean isExpired() {
        if (millis() - timestamp > fadeOutDuration) {
          return true;
        }
        return false;
      }
    }
    
    
  
  public void settings() {
    fullScreen();
  }
  
    Serial myPort;
    ControlP5 cp5;
    String[] portList;
    ArrayList<ArrayList<Integer>> movimientosGuardados;
    boolean reproduciendo = false;
    int velocidadReproduccion = 500;
    int movimientoActual = 0;
    Thread hiloReproduccion;

    public void setup() {
        size(displayWidth, displayHeight);
        // The scale is based on the shorter screen side. On 1920x1080 it is 1.08, so text size 25
        // becomes 27.
        scaleFactor = min(width, height) / 1000.0f;
        logo = loadImage("Logo con título.png");

        surface.setResizable(true);

        cp5 = new ControlP5(this);

        portList = Serial.list();
        if (portList.length > 0) {
            cp5.addDropdownList("portDropdown")
              .setPosition((int) (width * 0.03f), (int) (height * 0.02f)) // Ajuste de posición relativa
              .setSize((int) (width * 0.11f), (int) (height * 0.1f)) // Ajuste de tamaño relativo
              .setBarHeight((int) (height * 0.02f)) // Ajuste de altura de barra relativa
              .setItemHeight((int) (height * 0.02f)) // Ajuste de altura de ítem relativa
              .setCaptionLabel("SELECCIONA EL PUERTO")
              .setItems(portList);

            // The first listed port is opened at 9600 baud by default until another is picked from
            // the dropdown.
            myPort = new Serial(this, Serial.list()[0], 9600);
        } else {
            println("No serial ports available.");
        }
        // This rebuilds the dropdown right away, so the position and size given in
        // actualizarPuertos are what actually appear on screen.
        actualizarPuertos();

        int totalSliderHeight = (int) (6 * height * 0.04f);
        int totalSpacing = (int) (5 * height * 0.05f);
        // This centers the block of six sliders vertically. At a height of 1000, startY = (1000 -
        // 240 - 250) / 2 = 255, and the rows are spaced 100 + 10 = 110 px apart.
        int startY = (height - totalSliderHeight - totalSpacing) / 2;
        int sliderWidth = (int) (width * 0.35f);
        // The +350 moves the slider column 175 px right of center.
        int sliderX = (width - sliderWidth + 350) / 2; // Cambiar la posición en el eje X

        for (int i = 0; i < 6; i++) {
            Slider slider = cp5.addSlider("servo_" + (i + 1))
              .setPosition(sliderX, startY + i * ((int) (height * 0.1f) + (int) (height * 0.01f))) // Ajuste de posición relativa
              .setSize(sliderWidth, (int) (height * 0.05f)) // Ajuste de tamaño relativo
              .setCaptionLabel("Servo " + (i + 1))
              .setFont(createFont("Tahoma", 20));

            if (i == 0) {
                // The first servo is limited to 0–90 and starts at 90, which is the top of its
                // range.
                slider.setRange(0, 90).setValue(90); // Rango del primer slider solo será de 0 a 90
            } else {
                slider.setRange(0, 180).setValue(90); // Rango de los demás sliders será de 0 a 180
            }

            slider.onChange(new CallbackListener() {
                public void controlEvent(CallbackEvent event) {
                    // The servo number comes from the text after "_" in the controller name, so
                    // names must stay "servo_N" with N starting at 1. Each command is sent as "N
                    // value" followed by a newline.
                    int servoIndex = Integer.parseInt(event.getController().getName().split("_")[1]);
                    int servoValue = (int) event.getController().getValue();

                    // During playback the thread's setValue calls also fire this listener. The
                    // flag check keeps each value from being written twice, because the thread
                    // writes the serial line itself.
                    if (!reproduciendo && myPort != null) {
                        myPort.write(servoIndex + " " + servoValue + "\n");
                    }
                }
            });
        }

        // controlP5 calls the sketch method whose name matches the controller name. Renaming a
        // button or one of these methods breaks the link between them.
        cp5.addButton("cerrar")
          .setPosition((int) (width * 0.945f), (int) (height * 0.01f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.05f), (int) (height * 0.05f)) // Ajuste de tamaño relativo
          .setCaptionLabel("SALIR")
          .setFont(createFont("Tahoma", 15)); // Ajuste de tamaño de fuente

        movimientosGuardados = new ArrayList<ArrayList<Integer>>();

        cp5.addButton("guardarMovimientos")
          .setPosition((int) (width * 0.03f), (int) (height * 0.3f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.18f), (int) (height * 0.1f)) // Ajuste de tamaño relativo
          .setCaptionLabel("Guardar Posiciones")
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente

        cp5.addButton("reproducirMovimientos")
          .setPosition((int) (width * 0.03f), (int) (height * 0.45f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.18f), (int) (height * 0.1f)) // Ajuste de tamaño relativo
          .setCaptionLabel("Reproducir Movimientos")
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente

        cp5.addButton("detenerMovimiento")
          .setPosition((int) (width * 0.03f), (int) (height * 0.6f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.18f), (int) (height * 0.1f)) // Ajuste de tamaño relativo
          .setCaptionLabel("Detener Movimiento")
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente

        cp5.addSlider("velocidadReproduccion")
          .setPosition((int) (width * 0.03f), (int) (height * 0.75f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.18f), (int) (height * 0.05f)) // Ajuste de tamaño relativo
          .setRange(200, 2000)
          .setValue(velocidadReproduccion)
          .setCaptionLabel("")
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente
        // This replaces the slider created just above with one whose value starts at 1000 instead
        // of 500.
        actualizarVelocidadReproduccion();

        cp5.addButton("exportarPosiciones")
          .setPosition((int) (width * 0.8f), (int) (height * 0.3f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.18f), (int) (height * 0.1f)) // Ajuste de tamaño relativo
          .setCaptionLabel("Exportar Posiciones")
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente

        cp5.addButton("importarPosiciones")
          .setPosition((int) (width * 0.8f), (int) (height * 0.45f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.18f), (int) (height * 0.1f)) // Ajuste de tamaño relativo
          .setCaptionLabel("Importar Posiciones")
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente

        cp5.addButton("resetearPosiciones")
          .setPosition((int) (width * 0.8f), (int) (height * 0.6f))
          .setSize((int) (width * 0.18f), (int) (height * 0.1f))
          .setLabel("Resetear Posiciones")
          .getCaptionLabel()
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente

        // Colors are applied only to controllers that exist at this point. The port dropdown is
        // rebuilt later in actualizarPuertos, so it sets its own colors there.
        for (ControllerInterface<?> controller : cp5.getAll()) {
            if (controller instanceof Button) {
                Button button = (Button) controller;
                button.setColorBackground(color(0));
                button.setColorForeground(color(100, 0, 20));
                button.setColorActive(color(20, 0, 100));
                button.setColorLabel(color(255));
                button.setColorValueLabel(color(0));
            }
        }

        for (ControllerInterface<?> controller : cp5.getAll()) {
            if (controller instanceof Slider) {
                Slider slider = (Slider) controller;
                slider.setColorForeground(color(0));
                slider.setColorActive(color(100, 0, 20));
                slider.setColorBackground(color(255));
                slider.setColorValueLabel(color(255));
            }
        }
        fondo = loadImage("Brazo Robótico para aplicación.png");
    }
    public void actualizarVelocidadReproduccion() {
        // The old slider is removed first so that two controllers do not share the name that
        // controlP5 links to the velocidadReproduccion field.
        cp5.remove("velocidadReproduccion");
        cp5.addSlider("velocidadReproduccion")
          .setPosition((int) (width * 0.03f), (int) (height * 0.75f)) // Ajuste de posición relativa
          .setSize((int) (width * 0.18f), (int) (height * 0.05f)) // Ajuste de tamaño relativo
          .setRange(200, 2000)
          .setValue(1000)
          .setCaptionLabel("")
          .setLabelVisible(true)
          .setLabel("")
          .setFont(createFont("Tahoma", 25)); // Ajuste de tamaño de fuente
    }
    public void draw() {
        background(255);
        // Mostrar la imagen de fondo ocupando toda la ventana
        image(fondo, 0, 0, width, height);
        textSize(25 * scaleFactor); // Ajuste de tamaño de fuente
        textAlign(CENTER, CENTER); // Ajuste de posición del texto

        String[] currentPortList = Serial.list();
        // The port list is polled every frame, but the dropdown is rebuilt only when the list
        // actually differs.
        if (!sonIguales(portList, currentPortList)) {
            portList = currentPortList;
            actualizarPuertos();
        }
        fill (0); // Color del texto
        textAlign(CENTER); // Alineación del texto
        text(fabriMessage, width / 2 + 400, height - 50); // Posición del mensaje
        
        // Dibuja los mensajes y elimina los que ya no deben mostrarse
          for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            float x = width / 2;
            float y = height / 2 + (messages.size() - i - 1) * 20;
            message.display(x, y);
            if (message.isExpired()) {
              messages.remove(i);
            }
          }
        
        
    }

    public void controlEvent(ControlEvent theEvent) {
        if (theEvent.isFrom("portDropdown")) {
            int selection = ((int) theEvent.getValue());
            // The dropdown items were built from portList, and draw rebuilds them whenever the
            // list changes. This keeps the selected index matching an entry in this array.
            String selectedPort = portList[selection];
            println("Selected port: " + selectedPort);
            if (myPort != null) myPort.stop(); // Libera el puerto abierto antes de abrir el elegido
            myPort = new Serial(this, selectedPort, 9600);
        } else if (theEvent.isFrom("detenerMovimiento")) {
            detenerMovimiento();
        }
    }



    public void guardarMovimientos() {
        ArrayList<Integer> movimientos = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            int barValue = (int) cp5.getController("servo_" + (i + 1)).getValue();
            movimientos.add(barValue);
        }
        // The stored pose is a separate list, so later changes to movimientos do not affect it.
        movimientosGuardados.add(new ArrayList<Integer>(movimientos)); // Create a deep copy
        println("Movimiento guardado: " + movimientos);
        fabriMessage = "P  O  S  I  C  I  Ó  N    G  U  A  R  D  A  D  A  :   " + movimientos; // Mensaje informativo

    }

    public void reproducirMovimientos() {
        // The guard keeps a second playback thread from starting while one is still running, also
        // while a stopped one finishes its last transition.
        if (!reproduciendo && (hiloReproduccion == null || !hiloReproduccion.isAlive()) && !movimientosGuardados.isEmpty()) {
            reproduciendo = true;
            // La lista pudo haberse acortado desde la última reproducción
            if (movimientoActual >= movimientosGuardados.size()) {
                movimientoActual = 0;
            }
            println("Reproduciendo movimientos!.");
            fabriMessage = "¡  R  E  P  R  O  D  U  C  I  E  N  D  O    M  O  V  I  M  I  E  N  T  O  S  !"; // Mensaje informativo

            // Crear un hilo para la reproducción de movimientos
            hiloReproduccion = new Thread(new Runnable() {
                public void run() {
                    // The flag is checked only between segments, so after a stop the current
                    // 51-step transition runs to its end.
                    while (reproduciendo) {
                        int numMovimientos = movimientosGuardados.size();
                        // The modulo wraps from the last saved pose back to the first. With a
                        // single saved pose, the next pose equals the current one and the loop
                        // keeps re-sending it.
                        int movimientoSiguiente = (movimientoActual + 1) % numMovimientos;
                        ArrayList<Integer> movimientosActuales = movimientosGuardados.get(movimientoActual);
                        ArrayList<Integer> movimientosSiguientes = movimientosGuardados.get(movimientoSiguiente);

                        // Obtener el valor actual de cada slider en la interfaz de usuario
                        ArrayList<Integer> currentValues = new ArrayList<Integer>();
                        for (int i = 0; i < movimientosActuales.size(); i++) {
                            currentValues.add((int) cp5.getController("servo_" + (i + 1)).getValue());
                        }

                        // Realizar la transición suave entre las posiciones actuales y las siguientes
                        int steps = 50; // Número de pasos para la transición
                        // The loop runs from 0 to steps inclusive, so there are 51 passes. The
                        // last pass has step == steps, which puts every servo exactly on the
                        // target pose.
                        for (int step = 0; step <= steps; step++) {
                            for (int i = 0; i < movimientosActuales.size(); i++) {
                                int servoValueSiguiente = movimientosSiguientes.get(i);
                                int currentValue = currentValues.get(i);

                                // The step is multiplied before dividing so that integer division
                                // does not truncate step/steps to zero. For example, going from 90
                                // to 180 at step 25 gives 90 + 90*25/50 = 135. The start point is
                                // the slider value read before the segment, not the saved pose, so
                                // a stopped or hand-moved arm still glides from where it is.
                                int newValue = currentValue + (servoValueSiguiente - currentValue) * step / steps;

                                // Actualizar la interfaz de usuario y enviar el valor por comunicación serial
                                cp5.getController("servo_" + (i + 1)).setValue(newValue);
                                if (myPort != null) myPort.write((i + 1) + " " + newValue + "\n");
                            }
                            // This is integer milliseconds per step. At 500 it is 10 ms, so a
                            // segment takes about 510 ms; at 1000 it is 20 ms. The slider's
                            // minimum of 200 still yields 4 ms.
                            delay(velocidadReproduccion / steps);
                        }

                        // Incrementar el movimiento actual
                        movimientoActual = movimientoSiguiente;
                    }
                }
            });
            hiloReproduccion.start();
        }
    }




    public void detenerMovimiento() {
        // Envía la posición actual de cada servo a través del puerto serial
        for (int i = 0; i < 6; i++) {
            int currentValue = (int) cp5.getController("servo_" + (i + 1)).getValue();
            cp5.getController("servo_" + (i + 1)).setValue(currentValue); // Actualiza el slider con la posición actual
            if (myPort != null) myPort.write((i + 1) + " " + currentValue + "\n");
        }
        reproduciendo = false;
        println("Movimientos detenidos.");
        fabriMessage = "M  O  V  I  M  I  E  N  T  O  S    D  E  T  E  N  I  D  O  S"; // Mensaje informativo

    }


    public void exportarPosiciones() {
        selectOutput("Seleccionar archivo para exportar", "guardarArchivo");
    }

    /**
     * Processing calls this method by name after selectOutput, and archivo is null when the dialog
     * is cancelled. Each saved pose is written as one line of space-separated values, such as "90
     * 90 90 90 90 90".
     */
    public void guardarArchivo(File archivo) {
        if (archivo != null) {
            String[] lines = new String[movimientosGuardados.size()];
            for (int i = 0; i < movimientosGuardados.size(); i++) {
                ArrayList<Integer> movimientos = movimientosGuardados.get(i);
                StringBuilder line = new StringBuilder();
                for (Integer movimiento : movimientos) {
                    line.append(movimiento).append(" ");
                }
                lines[i] = line.toString().trim();
            }
            saveStrings(archivo.getAbsolutePath(), lines);
            println("Posiciones guardadas exportadas exitosamente.");
        fabriMessage = "P  O  S  I  C  I  O  N  E  S    E  X  P  O  R  T  A  D  A  S    E  X  I  T  O  S  A  M  E  N  T  E"; // Mensaje informativo
        } else {
            println("No se seleccionó ningún archivo para exportar.");
        fabriMessage = "N  O    S  E    S  E  L  E  C  C  I  O  N  Ó    A  R  C  H  I  V  O"; // Mensaje informativo
        }
    }

    public void importarPosiciones() {
        selectInput("Seleccionar archivo para importar", "cargarArchivo");
    }

    /**
     * Each line must contain only integers separated by single spaces. The old poses are cleared
     * before the first line is parsed.
     */
    public void cargarArchivo(File archivo) {
        if (archivo != null) {
            String[] lines = loadStrings(archivo.getAbsolutePath());
            if (lines != null) {
                // The imported list replaces the saved poses rather than being added to them, so
                // playback is stopped first, as in resetearPosiciones.
                reproduciendo = false;
                movimientosGuardados.clear();
                for (String line : lines) {
                    String[] valores = line.split(" ");
                    ArrayList<Integer> movimientos = new ArrayList<Integer>();
                    for (String valor : valores) {
                        movimientos.add(Integer.parseInt(valor));
                    }
                    movimientosGuardados.add(movimientos);
                }
                println("Posiciones guardadas importadas exitosamente.");
            fabriMessage = "P  O  S  I  C  I  O  N  E  S    I  M  P  O  R  T  A  D  A  S    E  X  I  T  O  S  A  M  E  N  T  E"; // Mensaje informativo
            } else {
                println("No se encontró ningún archivo de posiciones guardadas.");
            fabriMessage = "N  O    S  E    E  N  C  O  N  T  R  Ó    N  I  N  G  Ú  N    A  R  C  H  I  V  O"; // Mensaje informativo
            }
        } else {
            println("No se seleccionó ningún archivo para importar.");
            fabriMessage = "N  O    S  E    S  E  L  E  C  C  I  O  N  Ó    A  R  C  H  I  V  O"; // Mensaje informativo
        }
    }
    public void resetearPosiciones() {
        // Playback is stopped and the current slider positions are sent before the saved poses are
        // emptied.
        detenerMovimiento(); // Detienes el movimiento antes de resetear
        movimientosGuardados.clear();  // Borra todas las posiciones guardadas
        println("Posiciones guardadas reseteadas. Ahora puedes empezar a grabar desde cero.");
        fabriMessage = "P  O  S  I  C  I  O  N  E  S    R  E  S  E  T  E  A  D  A  S"; // Mensaje informativo

    }

    public void cerrar() {
        exit();
    }


    public void actualizarPuertos() {
        cp5.remove("portDropdown");
        if (portList.length > 0) {
            cp5.addDropdownList("portDropdown")
              .setPosition((int) (width * 0.03f), (int) (height * 0.09f)) // Ajuste de posición relativa
              .setSize((int) (width * 0.18f), (int) (height * 0.15f)) // Ajuste de tamaño relativo
              .setBarHeight((int) (height * 0.05f)) // Ajuste de altura de barra relativa
              .setItemHeight((int) (height * 0.05f)) // Ajuste de altura de ítem relativa
              .setCaptionLabel("Selecciona el puerto")
              .setItems(portList)
              .setFont(createFont("Tahoma", 20)); // Ajuste de tamaño de fuente

            textAlign(CENTER, CENTER);

            cp5.getController("portDropdown").setColorBackground(color(0, 0, 0));
            cp5.getController("portDropdown").setColorForeground(color(100, 0, 20));
            cp5.getController("portDropdown").setColorActive(color(20, 0, 100));
        } else {
            println("No hay puertos seriales disponibles.");
        }
    }

    /**
     * Both arrays must be non-null. Entries are compared by order as well as content.
     */
    public boolean sonIguales(String[] arr1, String[] arr2) {
        if (arr1.length != arr2.length) return false;
        for (int i = 0; i < arr1.length; i++) {
            if (!arr1[i].equals(arr2[i])) return false;
        }
        return true;
    }

  static public void main(String[] passedArgs) {
    // Arguments passed on the command line are appended after the sketch name and forwarded to
    // PApplet.main.
    String[] appletArgs = new String[] { "--full-screen", "--bgcolor=#000000", "--stop-color=#000000", "BrazoRobotico204" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
