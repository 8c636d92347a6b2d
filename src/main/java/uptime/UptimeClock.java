package uptime;

/** A clock of its own for each UploadTask. */
public class UptimeClock {
}
