/*
 * Stand-in for the phone system framework's StatePosition (outside code): a list row told where it
 * stands in its group (0 top, 1 middle, 2 bottom, 3 single), to pick its background.
 */
package braneto.stateposition;

public interface StatePosition {
    void setPosition(int position);
}
