// Stand-in for the G4P library's GButton class, which no reachable registry serves. The program only
// declares fields of this type.
package g4p_controls;

public class GButton {
}
