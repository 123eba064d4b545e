package app.ui.dialog;

/**
 * Posted when the panel lock password matched: the controls panel opens.
 */
public class TogglePanelEvent {
}
