package events;

/**
 * Posted when the device accepted the secret and has no layout to send.
 */
public class DismissProgressEvent {
}
