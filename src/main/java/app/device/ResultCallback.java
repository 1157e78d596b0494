package app.device;

/** Receives the device id. */
public interface ResultCallback {
    void onResult(String value);
}
