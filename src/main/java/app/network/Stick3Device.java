/*
 * Drives a networked controller from the app's on-screen elements and mirrors the controller's
 * reported state back onto them. Outgoing traffic starts in sendState: button and slider events
 * become bits and a value in 13-byte frames, which sendButtons and sendSliderStop send to the
 * device's address. Incoming frames reach onReceived, which uses the byte at index 8 to choose
 * whether to update scene buttons, page, mode or level labels, sliders, or blackout buttons found
 * through ElementRegistry. The fields scene, page, mode and level keep the last reported values,
 * so that labels combining two of them stay consistent between frames. connect must run before
 * sendState or stop, because it is the only place that assigns client; getOptions,
 * createElementTypes and onValueChanged supply the editor's choices.
 */
package app.network;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.discovery.ConnectionFactory;
import app.res.CommandIcon;
import app.res.DrawableIds;
import app.ui.ElementType;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.settings.view.SettingView;
import images.ImageCallback;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.BistateButton;
import lordaZa.project.elements.CircularSlider;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.elements.ScrollingLabel;
import lordaZa.project.elements.SliderWidget;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Stick3Device extends BaseDriver implements Driver, ImageCallback {


    /**
     * Eight bytes that open the enumeration frame built by getEnumerateTram; getDriverName also
     * turns them into the driver's name.
     */
    public static final byte[] ENUMERATE_PREFIX = {0x53, 0x74, 0x69, 0x63, 0x6B, 0x5F, 0x55, 0x31};
    /**
     * A single zero byte that getEnumerateTram copies twice after the prefix.
     */
    private static final byte[] ENUMERATE_SUFFIX = {0x00};
    /**
     * Public and mutable; connect requests the channel on this port, and getEnumeratePort reports
     * it.
     */
    public static int enumeratePort = 2430;
    /**
     * Built once in the static block; onValueChanged uses its extras list as the set of commands
     * that show the scene spinner.
     */
    private static RemoteCommand sceneStateProperty;
    private static RemoteCommand eventNameProperty;
    /**
     * Holds the strings "0" to "100" (101 entries); getOptions attaches them as the values of each
     * SLIDE option.
     */
    private static ArrayList sliderValues = new ArrayList();
    /**
     * Null until connect runs; sendButtons, sendSliderStop and stop all call methods on it.
     */
    private Connection client;
    /**
     * Written into byte 10 of each frame. A button's DOWN event assigns its single bit (1, 2, 4
     * ... 128) rather than OR-ing it in, so at most one button bit is set at a time; any button's
     * UP event resets the field to 0.
     */
    private byte buttonBits = 0;
    /**
     * Written into byte 11: PAGE_DOWN sets 1, PAGE_UP 2, SELECT 4, BLACKOUT 8, and any of their UP
     * events sets 0.
     */
    private byte pageBits = 0;
    /**
     * Written into byte 12; -1 (0xFF on the wire) means no slider value is pending. It is reset to
     * -1 after each slider send, so button frames carry 0xFF there.
     */
    private byte sliderValue = -1;
    /**
     * Last value sent while moving, so that repeated MOVE events with the same value send nothing.
     */
    private byte lastSliderValue = 0;
    byte flag = 0x00;
    final byte[] header = {0x06, 0x00};
    final byte[] command = {0x65, 0x00};
    /**
     * The last scene, page, mode and level reported by the device. onReceived keeps them so that a
     * page frame can rebuild the "Page : p - Scene : s" label using the scene stored by an earlier
     * frame, and the reverse.
     */
    int scene = 0;
    int page = 0;
    String mode = "";
    int level;
    boolean blackout;
    private Spinner sceneSpinner;
    /**
     * True from the first slider MOVE until the slider's UP; while it is set, sendState ignores
     * every button.
     */
    private boolean sliding = false;
    /**
     * True between a button's DOWN and UP; while it is set, sendState ignores slider events and
     * clears sliderValue.
     */
    private boolean buttonHeld = false;

    private ReentrantLock lockE = new ReentrantLock();
    private ReentrantLock lockF = new ReentrantLock();
    private ReentrantLock lockG = new ReentrantLock();
    private ReentrantLock lockH = new ReentrantLock();
    private ReentrantLock lockI = new ReentrantLock();
    private ReentrantLock lockJ = new ReentrantLock();
    private ReentrantLock lockK = new ReentrantLock();
    private ReentrantLock lockL = new ReentrantLock();

    static {


        // i runs from 0 to 100 inclusive, giving 101 strings.
        for (int i = 0; i < 101; i++) {
            sliderValues.add(i + "");
        }


        // onValueChanged checks commands against this list with contains, so membership depends on
        // RemoteCommand equality.
        ArrayList extras = new ArrayList();
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED));

        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_OFF));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_PAUSE_OFF));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_PAUSE_ON));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_RESET_CHANGES));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_BLACKOUT_OFF));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_BLACKOUT_ON));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_COLOR));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX));

        sceneStateProperty = RemoteCommand.fromKeyword(ProtocolKeyword.STICK3_SCENE_STATE).setExtras(extras);


        // A new list is created so that the event-name property does not share, and add to, the
        // scene-state extras.
        extras = new ArrayList();


        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.DECREMENT));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.INCREMENT));


        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.POWER));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.RESET_CHANGES));

        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.DISPLAY_COLOR));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.DISPLAY_DIMMER));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.DISPLAY_SPEED));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.DISPLAY_SCENE));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SET));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.CANCEL));
        extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDE));


        eventNameProperty = RemoteCommand.fromKeyword(ProtocolKeyword.STICK3_EVENT_NAME).setExtras(extras);

    }

    /**
     * The device is enabled and marked connected right away. The transport is opened only later,
     * in connect.
     */
    public Stick3Device(Context context, InetAddress source) {
        // The host address string is passed to the superclass and also stored with setAddress;
        // sendButtons resolves it again on every send.
        super(context, source.getHostAddress(), null);
        enabled = true;
        setAddress(source.getHostAddress());
        markConnected();
    }

    /**
     * Sends one frame built from the current buttonBits, pageBits and sliderValue. Example: button
     * 3 held with no page key and no slider value gives bytes 10 to 12 of 4, 0, -1. The address is
     * resolved anew for each frame; if resolution fails, the trace is printed and the frame is not
     * sent.
     */
    private void sendButtons() {
        // "Stick_U1" header, command byte 101, then button, page and slider bytes
        byte tram[] = {83, 116, 105, 99, 107, 95, 85, 49, 101, 0, 0, 0, 0};

        tram[10] = buttonBits;
        tram[11] = pageBits;
        tram[12] = sliderValue;

        try {
            // The port is the literal 2430, not enumeratePort, so changing enumeratePort moves the
            // listening port in connect but not this destination.
            client.send(InetAddress.getByName(getAddress()), 2430, tram);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same eight-byte header and command byte, but with zero button and page bytes and
     * -1 in the slider byte. sendState sends it straight after every slider frame.
     */
    private void sendSliderStop() {
        byte tram[] = {83, 116, 105, 99, 107, 95, 85, 49, 101, 0, 0, 0, -1};
        try {
            client.send(InetAddress.getByName(getAddress()), 2430, tram);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    public static Integer getEnumeratePort() {
        return enumeratePort;
    }

    /**
     * Builds a 10-byte frame: the prefix at indexes 0 to 7, then a zero at 8 and at 9. Its length
     * follows the prefix length, always adding two.
     */
    public static byte[] getEnumerateTram() {


        byte[] t = new byte[ENUMERATE_PREFIX.length + 2];


        System.arraycopy(ENUMERATE_PREFIX, 0, t, 0, ENUMERATE_PREFIX.length);

        System.arraycopy(ENUMERATE_SUFFIX, 0, t, ENUMERATE_PREFIX.length, 1);
        System.arraycopy(ENUMERATE_SUFFIX, 0, t, ENUMERATE_PREFIX.length + 1, 1);


        return t;
    }

    /**
     * Maps one element event to state changes and frames. The button half runs only if the element
     * has a STICK1_BUTTON property and no slide is in progress. The slider half then runs on the
     * same call, using STICK1_SLIDER or, if that property is absent, the button name. Button and
     * event matching compare text forms and RemoteCommand equality.
     */
    @Override
    public void sendState(BaseElement elem) {
        String button = null;
        Object b = elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON));
        if (b != null) button = b.toString();
        Object event = elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.EVENT));

        // Button presses are ignored while a slider drag is in progress, and slider events are
        // ignored while a button is held. This keeps the two from mixing inside one
        // frame.
        if (button != null && !sliding) {
            // Buttons 1 to 8 differ only in the bit they set on DOWN. On UP, each button writes 0
            // to the whole buttonBits byte and sends, so releasing any button clears the byte even
            // if another button set it.
            if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_1).toString())) {

                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    buttonBits = 1;
                    sendButtons();
                }

            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_2).toString())) {

                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    buttonBits = 2;
                    sendButtons();
                }


            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_3).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    buttonBits = 4;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_4).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    buttonBits = 8;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_5).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    buttonBits = 16;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_6).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    buttonBits = 32;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_7).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    buttonBits = 64;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_8).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    buttonBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    // The cast gives -128, which sets only bit 7 in the frame byte.
                    buttonBits = (byte) 128;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE_DOWN).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    pageBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    pageBits = 1;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE_UP).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    pageBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    pageBits = 2;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SELECT).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    pageBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    pageBits = 4;
                    sendButtons();
                }
            } else if (button.equals(RemoteCommand.fromKeyword(ProtocolKeyword.BLACKOUT).toString())) {
                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    buttonHeld = false;
                    pageBits = 0;
                    sendButtons();
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DOWN))) {
                    buttonHeld = true;
                    pageBits = 8;
                    sendButtons();
                }
            }
        }

        // The value must be a String for parsing to work; any other type throws in the cast, and
        // the catch below turns that into -1.
        Object value = elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE));
        Object s = elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SLIDER));
        // without a slider property the button name is checked instead
        String slider = button;
        if (s != null) slider = s.toString();

        // Runs for a slider only when no button is held; otherwise any pending slider value is
        // discarded.
        if (slider != null && !buttonHeld) {
            if (slider.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDE).toString())) {

                if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.MOVE))) {
                    sliding = true;
                    try {
                        // The cast keeps the low 8 bits, so values 0 to 100 go through unchanged,
                        // while 200, for example, becomes -56.
                        sliderValue = (byte) (Integer.parseInt((String) value));

                    } catch (Exception e) {
                        sliderValue = -1;
                    }

                    // Example: lastSliderValue is 40. A MOVE to "40" sends nothing. A MOVE to "41"
                    // sends a frame with byte 12 set to 41, then the stop frame, then stores 41
                    // and returns sliderValue to -1.
                    if (sliderValue != lastSliderValue) {
                        sendButtons();
                        sendSliderStop();
                        lastSliderValue = sliderValue;
                        sliderValue = -1;
                    }
                } else if (event.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    // On release, the final value is always sent, even if it is unchanged; text
                    // that is not numeric becomes -1, as while moving.
                    try {
                        sliderValue = (byte) (Integer.parseInt((String) value));
                    } catch (Exception e) {
                        sliderValue = -1;
                    }
                    // lastSliderValue is not updated here, so after release the next MOVE is still
                    // compared with the last value sent while moving.
                    sendButtons();
                    sendSliderStop();
                    sliderValue = -1;
                    sliding = false;
                }

            }
        } else sliderValue = -1;


    }

    @Override
    public void onImageLoaded(byte[] data, URL url) {

    }

    /**
     * When the chosen command is in the scene-state extras, builds a new Spinner listing that
     * command's extra strings, selects the entry matching the element's stored SCENE_INDEX and
     * adds it to the view. For any other command, removes the spinner held from the most recent
     * build. Only that latest spinner is tracked.
     */
    @Override
    public void onValueChanged(Object obj, BaseElement element, SettingView view) {


        final RemoteCommand command = (RemoteCommand) obj;

        if (sceneStateProperty.getExtras().contains(command)) {
            sceneSpinner = new Spinner(view.getContext());

            ArrayAdapter<String> sceneFilterArrayAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_dropdown_item, command.getExtraStrings());

            sceneSpinner.setAdapter(sceneFilterArrayAdapter);
            sceneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                    // The selected text, not its position, is stored as SCENE_INDEX, and the
                    // element is redrawn.
                    String selectedItem = command.getExtraStrings()[i];

                    element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX), selectedItem);
                    element.postInvalidate();
                }

                @Override
                public void onNothingSelected(AdapterView adapterView) {

                }
            });

            // The stored value is compared with equals against each string, so it matches only if
            // it was stored as that same text. When no entry matches, no selection is set.
            if (element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX)) != null) {
                String[] values = command.getExtraStrings();
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX)))) {
                        sceneSpinner.setSelection(i);
                        break;
                    }
                }

            }

            view.addView(sceneSpinner);
        } else {
            view.removeView(sceneSpinner);
        }

    }


    /**
     * Frame layout as read here: the command byte at index 8 and the payload from index 12. Each
     * branch checks the length it needs before reading the payload, so short frames of a known
     * command are ignored.
     */
    @Override
    public void onReceived(InetAddress source, byte[] data) {
        String s = "";
        int commandByte;
        int length = (data.length > 14) ? 14 : data.length;

        for (int i = 0; i < length; i++) {
            s += String.format("%02x ", data[i]);
        }


        // Frames shorter than 9 bytes have no command byte and are dropped.
        if (data.length < 9) {
            return;
        }
        // The command byte stays signed. Every comparison below masks it with 0xFF, so
        // values above 127 still match.
        commandByte = data[8];


        // When discovery knows a local device, frames from any other host are ignored; when it
        // knows none, every sender is accepted.
        if (DeviceDiscovery.localDevice != null && !source.getHostAddress().equals(DeviceDiscovery.localDevice.getAddress())) {
            return;
        }
        // 103 is a scene frame; index 12 holds a single set bit for scenes 1 to 8, or 255 for all
        // scenes.
        if ((commandByte & 0xFF) == 103 && data.length > 12)    //scene
        {
            int sceneBits = data[12] & 0xFF;


            // Example: 0x10 (16) gives scene 5. 255 gives -1. Any other value, such as 0 or 3,
            // leaves the previous scene in place while the elements below are still refreshed.
            if (sceneBits == 1) this.scene = 1;
            else if (sceneBits == 2) this.scene = 2;
            else if (sceneBits == 4) this.scene = 3;
            else if (sceneBits == 8) this.scene = 4;
            else if (sceneBits == 16) this.scene = 5;
            else if (sceneBits == 32) this.scene = 6;
            else if (sceneBits == 64) this.scene = 7;
            else if (sceneBits == 128) this.scene = 8;
            else if (sceneBits == 255) this.scene = -1;


            // Options picked in the settings dialog are stored as commands, those read from a file as
            // text, and some not at all: each is compared as text.
            ArrayList arrayList = ElementRegistry.getInstance().getTextAndLabelElements();
            for (int i = 0; i < arrayList.size(); i++) {
                BaseElement be = (BaseElement) arrayList.get(i);
                if (be != null) {
                    // The class is compared exactly, so subclasses are skipped. For scene -1 every
                    // bistate button is set to "1". For scenes 1 to 8, only the button bound to
                    // the matching BUTTON_n is set to "1" and all others "0", including buttons
                    // with no binding, whose text form is "null".
                    if (be.getClass().equals(BistateButton.class)) {
                        if (scene == -1) {
                            be.setValue("1");
                        } else if (scene == 1) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_1).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        } else if (scene == 2) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_2).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        } else if (scene == 3) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_3).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        } else if (scene == 4) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_4).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        } else if (scene == 5) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_5).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        } else if (scene == 6) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_6).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        } else if (scene == 7) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_7).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        } else if (scene == 8) {
                            if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_8).toString()))
                                be.setValue("1");
                            else be.setValue("0");
                        }
                    } else if (be.getClass().equals(ScrollingLabel.class)) {
                        if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_LABEL))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SCENE_VALUE).toString())) {
                            // setValue and setName may mark the element changed. The flag is
                            // captured first and cleared afterwards only if it was clear before,
                            // so an update from the device does not leave an element marked
                            // changed unless it already was.
                            boolean changed = be.isChanged();
                            be.setValue("Scene : " + scene);
                            be.setName("Scene : " + scene);
                            if (!changed) be.clearChanged();
                        } else if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_LABEL))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_PAGE_SCENE_VALUE).toString())) {
                            boolean changed = be.isChanged();
                            be.setValue("Page : " + page + " - Scene : " + scene);
                            be.setName("Page : " + page + " - Scene : " + scene);
                            if (!changed) be.clearChanged();
                        }

                    }
                }
            }
        } else if ((commandByte & 0xFF) == 104 && data.length > 12)    //page
        {
            // The byte is sign-extended, so a payload of 0xC8 gives a page of -56.
            page = data[12];

            // Page frames look only at label elements, while scene and mode frames look at text
            // and label elements.
            ArrayList arrayList = ElementRegistry.getInstance().getLabelElements();
            for (int i = 0; i < arrayList.size(); i++) {
                BaseElement be = (BaseElement) arrayList.get(i);
                if (be != null) {
                    if (be.getClass().equals(ScrollingLabel.class)) {
                        if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_LABEL))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_PAGE_VALUE).toString())) {
                            boolean changed = be.isChanged();
                            be.setValue("Page : " + page);
                            be.setName("Page : " + page);
                            if (!changed) be.clearChanged();
                        } else if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_LABEL))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_PAGE_SCENE_VALUE).toString())) {
                            boolean changed = be.isChanged();
                            be.setValue("Page : " + page + " - Scene : " + scene);
                            be.setName("Page : " + page + " - Scene : " + scene);
                            if (!changed) be.clearChanged();
                        }

                    }
                }
            }
        } else if ((commandByte & 0xFF) == 105 && data.length > 12)    //mode, Dimmer 0, 1 Speed, 2 Color
        {
            // Values other than 0, 1 and 2 leave mode unchanged; before the first mode frame, mode
            // is the empty string.
            byte modeIndex = data[12];
            if (modeIndex == 0) mode = "Dimmer";
            else if (modeIndex == 1) mode = "Speed";
            else if (modeIndex == 2) mode = "Color";

            ArrayList arrayList = ElementRegistry.getInstance().getTextAndLabelElements();
            for (int i = 0; i < arrayList.size(); i++) {
                BaseElement be = (BaseElement) arrayList.get(i);
                if (be != null) {

                    if (be.getClass().equals(ScrollingLabel.class)) {
                        if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_LABEL))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_MODE_VALUE).toString())) {
                            boolean changed = be.isChanged();
                            be.setValue("Mode : " + mode);
                            be.setName("Mode : " + mode);
                            if (!changed) be.clearChanged();
                        }

                    } else if (be.getClass().equals(BistateButton.class)) {
                        // The button bound to SELECT shows the current mode name as its label, not
                        // a value.
                        if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SELECT).toString())) {
                            boolean changed = be.isChanged();
                            be.setName(mode);
                            if (!changed) be.clearChanged();
                        }
                    }
                }
            }

        } else if ((commandByte & 0xFF) == 106 && data.length > 13)    //level
        {

            // Little-endian 16-bit value: byte 12 is the low byte and byte 13 the high byte. The
            // integer scaling maps 0 to 1000 onto 0 to 100. Examples: 0xE8 0x03 is 1000, giving
            // 100; 0x2C 0x01 is 300, giving 30; 305 also gives 30.
            int offset = (((data[12] & 255) + (256 * (data[13] & 255))));
            level = offset * 100 / 1000;

            ArrayList<BaseElement> arrayList = ElementRegistry.getInstance().getTouchableElements();
            for (int i = 0; i < arrayList.size(); i++) {
                BaseElement be = arrayList.get(i);

                // An element the user is pressing is not overwritten, so a drag in progress is not
                // pulled back to the device's level.
                if (be.isElementPressed()) continue;

                if (be.getClass().equals(CircularSlider.class) || be.getClass().equals(SliderWidget.class)) {
                    if (be.getClass().equals(CircularSlider.class)) {
                        boolean changed = be.isChanged();
                        ((CircularSlider) be).setValue("" + level);
                        if (!changed) be.clearChanged();


                    } else if (be.getClass().equals(SliderWidget.class)) {
                        boolean changed = be.isChanged();
                        ((SliderWidget) be).setValue("" + level);
                        if (!changed) be.clearChanged();
                    }
                } else if (be.getClass().equals(ScrollingLabel.class)) {
                    if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_LABEL))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SLIDER_VALUE).toString())) {
                        boolean changed = be.isChanged();
                        // Example: mode "Dimmer" and level 30 show "Dimmer : 30".
                        be.setValue(mode + " : " + level);
                        be.setName(mode + " : " + level);
                        if (!changed) be.clearChanged();
                    }

                }


            }
        } else if ((commandByte & 0xFF) == 107)  //blackout ON
        {
            // 107 needs no payload, so there is no length check. The BLACKOUT button is set to "0"
            // and every other input button to "1". blackout changes only if the list holds at
            // least one non-null element.
            List<BistateButton> arrayList = ElementRegistry.getInstance().getInputElements();
            for (int i = 0; i < arrayList.size(); i++) {
                BistateButton be = arrayList.get(i);

                if (be != null) {
                    blackout = true;
                    if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BLACKOUT).toString())) {
                        boolean changed = be.isChanged();
                        be.setValue("0");
                        if (!changed) be.clearChanged();
                    } else {
                        boolean changed = be.isChanged();
                        be.setValue("1");
                        if (!changed) be.clearChanged();
                    }
                }


            }
        } else if ((commandByte & 0xFF) == 102)  //blackout OFF
        {
            // 102 does the reverse of 107: the BLACKOUT button is set to "1" and the others to
            // "0", with the same condition on blackout.
            List<BistateButton> arrayList = ElementRegistry.getInstance().getInputElements();
            for (int i = 0; i < arrayList.size(); i++) {
                BistateButton be = arrayList.get(i);

                if (be != null) {
                    blackout = false;
                    if (String.valueOf(be.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BLACKOUT).toString())) {
                        boolean changed = be.isChanged();
                        be.setValue("1");
                        if (!changed) be.clearChanged();
                    } else {
                        boolean changed = be.isChanged();
                        be.setValue("0");
                        if (!changed) be.clearChanged();
                    }
                }


            }
        }
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {

    }

    /**
     * client is assigned only in connect, so this must follow a successful connect.
     */
    @Override
    public void stop() {
        client.close();
    }

    /**
     * Stops discovery before opening the channel on enumeratePort, then registers this driver to
     * receive its traffic through onReceived. It always reports success; it does not check the
     * channel it was given.
     */
    @Override
    public boolean connect() {
        DeviceDiscovery.getInstance().stop();
        client = ConnectionFactory.getInstance().getChannel(enumeratePort);
        client.setDriver(this);
        client.setTimeout(0);
        return true;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * Decodes the prefix bytes with the platform's default charset.
     */
    @Override
    public String getDriverName() {
        return new String(ENUMERATE_PREFIX);
    }

    /**
     * Returns at most one top-level command, chosen by the element's type and carrying its
     * sub-options on layer 1; each sub-option list starts with NULLE. Sliders and dials get one
     * SLIDE option whose extras are the integers 1 to 500 and whose values are sliderValues. An
     * unknown type gives an empty list.
     */
    @Override
    public ArrayList getOptions(BaseElement element) {
        ArrayList<RemoteCommand> commands = new ArrayList<>();

        ArrayList<RemoteCommand> subButtonOptions = new ArrayList<>();

        subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.NULLE).setResourceId(CommandIcon.NULLE));

        ArrayList numbers = new ArrayList();
        for (int i = 1; i <= 500; i++)
            numbers.add(i);

        // Types are matched by equality with RemoteCommand instances, in order: slider, button,
        // dial, label.
        if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDER))) {

            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDE).setResourceId(CommandIcon.SLIDE).setExtras(numbers).setValues(sliderValues));
            commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SLIDER).setResourceId(CommandIcon.STICK1_SLIDER).setLayer(1).setExtras(subButtonOptions));
        } else if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON))) {

            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_1).setResourceId(CommandIcon.BUTTON_1));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_2).setResourceId(CommandIcon.BUTTON_2));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_3).setResourceId(CommandIcon.BUTTON_3));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_4).setResourceId(CommandIcon.BUTTON_4));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_5).setResourceId(CommandIcon.BUTTON_5));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_6).setResourceId(CommandIcon.BUTTON_6));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_7).setResourceId(CommandIcon.BUTTON_7));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_8).setResourceId(CommandIcon.BUTTON_8));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE_UP).setResourceId(CommandIcon.PAGE_UP));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE_DOWN).setResourceId(CommandIcon.PAGE_DOWN));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.SELECT).setResourceId(CommandIcon.SELECT));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.BLACKOUT).setResourceId(CommandIcon.BLACKOUT));

            commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON).setResourceId(CommandIcon.STICK1_BUTTON).setLayer(1).setExtras(subButtonOptions));
        } else if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.DIAL))) {

            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDE).setResourceId(CommandIcon.SLIDE).setExtras(numbers).setValues(sliderValues));

            commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SLIDER).setResourceId(CommandIcon.STICK1_SLIDER).setLayer(1).setExtras(subButtonOptions));
        } else if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.LABEL))) {

            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_PAGE_VALUE).setResourceId(CommandIcon.STICK1_PAGE_VALUE));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SCENE_VALUE).setResourceId(CommandIcon.STICK1_SCENE_VALUE));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_PAGE_SCENE_VALUE).setResourceId(CommandIcon.STICK1_PAGE_SCENE_VALUE));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SLIDER_VALUE).setResourceId(CommandIcon.STICK1_SLIDER_VALUE));
            subButtonOptions.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_MODE_VALUE).setResourceId(CommandIcon.STICK1_MODE_VALUE));

            commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_LABEL).setResourceId(CommandIcon.STICK1_LABEL).setLayer(1).setExtras(subButtonOptions));
        }

        return commands;
    }

    /**
     * Returns the command stored on the element under STICK1_BUTTON or STICK1_SLIDER, ignoring the
     * pre-rendered command. Unlike the exact class checks in onReceived, instanceof here also
     * matches subclasses. Other element kinds give null.
     */
    @Override
    public RemoteCommand resolveTemplate(BaseElement element, RemoteCommand preRenderedRemoteCommand) {
        if (element instanceof BistateButton) {
            return (RemoteCommand) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_BUTTON));
        } else if (element instanceof CircularSlider) {
            return (RemoteCommand) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SLIDER));
        } else if (element instanceof SliderWidget) {
            return (RemoteCommand) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.STICK1_SLIDER));
        }
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    protected void createElementTypes(Context context) {

        // Fills five groups, keyed 0 to 4: buttons, sliders, dials, a label, and page keys. Each
        // entry pairs a category and display name with a drawable.
        types = new SparseArray<ElementType[]>();
        types.put(0, new ElementType[]{

                new ElementType(context, "Button", "Bistate", DrawableIds.bistate),
                new ElementType(context, "Button", "Button", DrawableIds.button),
        });
        types.put(1, new ElementType[]{
                new ElementType(context, "Slider", "Slider V", DrawableIds.sliderVertical), //vertical
                new ElementType(context, "Slider", "Slider H", DrawableIds.sliderHorizontal), //horizontal
        });

        types.put(2, new ElementType[]{
                new ElementType(context, "Dial", "Dial V", DrawableIds.dialVertical), //vertical
                new ElementType(context, "Dial", "Dial H", DrawableIds.dialHorizontal), //horizontal
        });

        types.put(3, new ElementType[]{
                new ElementType(context, "Extra", "Label", DrawableIds.label),
        });
        types.put(4, new ElementType[]{
                new ElementType(context, "Extra", "Page+", DrawableIds.pagePlus),
                new ElementType(context, "Extra", "Page-", DrawableIds.pageMinus),
        });


    }

}
