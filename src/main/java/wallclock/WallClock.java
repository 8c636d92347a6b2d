package wallclock;

/** A clock of its own for each UploadTask. */
public class WallClock {
}
