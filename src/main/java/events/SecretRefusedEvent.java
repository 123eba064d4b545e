package events;

/**
 * Posted when the device refused the secret: the remote screen asks for it again.
 */
public class SecretRefusedEvent {
}
