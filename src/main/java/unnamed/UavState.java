package unnamed;

/**
 * State of the UAV link as the home screen keeps it. It holds nothing yet: the home screen only
 * creates it.
 */
public class UavState {
}
