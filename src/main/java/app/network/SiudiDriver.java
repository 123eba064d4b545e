/*
 * Drives a scene device through a channel from ConnectionFactory. connect opens the channel on
 * enumeratePort and registers this driver for replies. sendState turns a UI element's action and
 * scene index into a 20-byte frame, and onReceived decodes replies to update matching elements and
 * bistate buttons. The last scene the device reports is kept in sceneNumber and sceneLetter, so
 * the current-scene option can be sent back. getOptions and onValueChanged give the editor the
 * actions for each element type and a spinner for picking the scene index, both drawn from the
 * shared sceneOptions list.
 */
package app.network;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.BistateButton;
import lordaZa.project.elements.CircularSlider;
import lordaZa.project.elements.ColorPicker;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.elements.ScrollingLabel;
import lordaZa.project.elements.SliderWidget;
import app.ui.ElementType;
import app.res.CommandIcon;
import app.res.DrawableIds;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.settings.view.SettingView;
import app.discovery.ConnectionFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SiudiDriver extends BaseDriver implements Driver {
    /**
     * Eight bytes that open each outgoing frame and the discovery frame; getDriverName returns
     * them as text.
     */
    public static final byte[] signature = {'S', 'i', 'u', 'd', 'i', '_', '7', 'B'};

    /**
     * A single zero byte, copied twice by getEnumerateTram to pad the signature.
     */
    private static final byte[] zeroPad = { 0x00 };
    /**
     * Two-byte command codes written to frame offsets 14 and 15; the first byte selects the action
     * and the second is zero in every code.
     */
    private static final byte[] offCommand = {0x00, 0x00};
    private static final byte[] onCommand = {0x01, 0x00};
    static final byte[] stepCommand = {0x02, 0x00};
    static final byte[] stepBackCommand = {0x03, 0x00};
    private static final byte[] resetCommand = {0x04, 0x00};
    private static final byte[] dimmerCommand = {0x05, 0x00};
    private static final byte[] speedCommand = {0x06, 0x00};
    private static final byte[] colorCommand = {0x07, 0x00};
    static final byte[] indexCommand = {0x08, 0x00};
    static final byte[] indexResetCommand = {0x09, 0x00};

    /**
     * Destination port of every sent frame and the port of the channel opened in connect.
     */
    public static int enumeratePort = 2430;

    /**
     * Scene labels offered to the editor: "--", the current-scene label, "A 0", then the 250
     * labels built in the constructor, 253 entries in all after construction. The list is static,
     * so every driver and the static block share one list.
     */
    private static ArrayList sceneOptions = new ArrayList();
    private static RemoteCommand pageSelector;

    /**
     * Replaced by a new spinner on each onValueChanged call.
     */
    private Spinner sceneSpinner;

    /**
     * Last scene number and letter index reported in onReceived, 0 until a reply arrives;
     * sendState sends them when the current-scene option is chosen.
     */
    private int sceneNumber = 0, sceneLetter = 0;

    /**
     * Its first byte is written at offset 8 of each outgoing frame, and onReceived accepts only
     * replies carrying that same byte there.
     */
    private final byte[] ackMarker = new byte[]{0x6D, 0x00};
    final byte[] eventMarker = new byte[]{0x65, 0x00};

    private Context context;
    private Connection connection;

    public SiudiDriver(final Context context, InetAddress inetAddress) {
        super(context, inetAddress.getHostAddress(), null);


        enabled = true;
        this.context = context;
        // The base constructor does not store its address argument, so it is set here.
        setAddress(inetAddress.getHostAddress());
        // isConnected returns true from here on, whether or not connect has been called.
        markConnected();

        // sceneOptions is static and shared, so each new driver fills it afresh.
        sceneOptions.clear();
        sceneOptions.add("--");
        sceneOptions.add(context.getString(CommandIcon.currentScene));
        sceneOptions.add("A 0");
        // Scene labels "A 1" .. "E 50": letter per block of 50, then the number within the block
        for (int i = 0; i <= 249; i++) {
            // Worked example: i = 73 gives 73 / 50 = 1, so letter 65 + 1 = 'B', and 73 % 50 + 1 =
            // 24, giving "B 24"; i = 249 gives "E 50".
            sceneOptions.add((char) ((i / 50 + 65)) + " " + ((i % 50) + 1));
        }
    }

    public static Integer getEnumeratePort() {
        return enumeratePort;
    }

    public static byte[] getEnumerateTram() {
        // The discovery frame is 10 bytes: the 8 signature bytes followed by two zero bytes.
        byte[] xtram = new byte[signature.length + 2];
        System.arraycopy(signature, 0, xtram, 0, signature.length);
        System.arraycopy(zeroPad, 0, xtram, signature.length, 1);
        System.arraycopy(zeroPad, 0, xtram, signature.length + 1, 1);

        return xtram;
    }

    @Override
    public void sendState(BaseElement sourceElement) {
        // Frame: signature, marker at 8, scene number at 10, scene letter at 12, command at 14-15, value at 16-19
        byte[] sendTram = new byte[]{'S', 'i', 'u', 'd', 'i', '_', '7', 'B', 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        // Offset 9, and every other offset not written below, stays zero.
        sendTram[8] = ackMarker[0];

        boolean breakTime = false;

        // A missing scene index or scene action still lets a bistate button update its own visual
        // state below, but nothing is sent.
        String ind = (String) sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX));

        // When this is true the bistate-button branch still runs, but the method then returns at
        // the breakTime check, so no frame is sent.
        if (ind == null || sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)) == null) {
            breakTime = true;
        }

        // This is an exact class match, so subclasses of BistateButton skip this visual update.
        if (sourceElement.getClass() == BistateButton.class) {
            // The event is compared only with UP; any other event value takes the press branch.
            RemoteCommand button_state = (RemoteCommand) sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.EVENT));

            Object action = sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE));

            // The action may be stored as a RemoteCommand or as its string form, and both branches
            // compare it against the same keywords.
            if (action != null) {
                if (action.getClass().equals(RemoteCommand.class)) {
                    if (button_state.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                        if ("--".equals(ind)) {
                            ((BistateButton) sourceElement).setValueDirect("0");
                        } else if (action.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_RESET_CHANGES))) {
                            ((BistateButton) sourceElement).setValueDirect("0");
                        } else if (action.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON))) {
                            // Releasing a scene-on button leaves its visual state alone and
                            // returns before any frame is built, so only the press sends SCENE_ON.
                            return;
                        }
                    } else {
                        if ("--".equals(ind)) {
                            ((BistateButton) sourceElement).setValueDirect("1");
                        } else if (action.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_RESET_CHANGES))) {
                            ((BistateButton) sourceElement).setValueDirect("1");
                        }
                    }
                } else if ("--".equals(ind)) {
                    // With the "--" index and a non-RemoteCommand action, the button just follows
                    // the event: released shows "0", pressed shows "1".
                    if (button_state.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                        ((BistateButton) sourceElement).setValueDirect("0");
                    } else {
                        ((BistateButton) sourceElement).setValueDirect("1");
                    }
                } else if (action.getClass().equals(String.class)) {
                    String act = action.toString();
                    if (button_state.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                        if (act.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_RESET_CHANGES).toString())) {
                            ((BistateButton) sourceElement).setValueDirect("0");
                        } else if (act.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON).toString())) {
                            return;
                        }
                    } else {
                        if (act.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_RESET_CHANGES).toString())) {
                            ((BistateButton) sourceElement).setValueDirect("1");
                        }
                    }
                }
            } else {
                // With no action set, the button only mirrors the event; breakTime is already
                // true, so nothing is sent.
                if (button_state.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UP))) {
                    ((BistateButton) sourceElement).setValueDirect("0");
                } else {
                    ((BistateButton) sourceElement).setValueDirect("1");
                }
            }
        }

        if (breakTime) {
            return;
        }

        // Scene bytes are filled three ways: "--" sends zeros, the current-scene label resends the
        // last values from onReceived, and any other label is parsed as letter then number.
        if (ind.equals("--")) {
            sendTram[10] = 0x00;
            sendTram[12] = 0x00;
        } else if (ind.equals(context.getString(CommandIcon.currentScene))) {
            sendTram[10] = (byte) sceneNumber;
            sendTram[12] = (byte) sceneLetter;
        }else {
            // Worked example: "C 12" has its last space at 1, so index = 12 and scene = 'C' - 65 =
            // 2, giving byte 10 = 12 and byte 12 = 2; "A 0" gives zero for both.
            int index = Integer.parseInt(ind.substring(ind.lastIndexOf(" ") + 1, ind.length()));

            int scene = ind.substring(0, ind.lastIndexOf(" ")).charAt(0) - 65;

            sendTram[10] = (byte) index;
            sendTram[12] = (byte) scene;
        }

        // If the action matches none of the branches below, command and value stay all zero, the
        // same bytes as offCommand.
        byte[] command = new byte[2];
        byte[] value = new byte[4];

        // Dimmer and speed share one value path and differ only in the command code.
        if (sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)).toString().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).toString()) || (sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)).toString().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED).toString()))) {

            if (sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)).toString().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).toString())) {
                command = dimmerCommand;
            } else {
                command = speedCommand;
            }

            // Both bounds stay 0 unless the element is one of the two slider kinds checked below.
            int sliderLower = 0, sliderHigher = 0;

            int pos = Integer.parseInt(sourceElement.getValue());

            if (sourceElement instanceof SliderWidget) {
                SliderWidget slide_ref = (SliderWidget) sourceElement;
                sliderLower = slide_ref.getMinValue();
                sliderHigher = slide_ref.getMaxValue();
            }

            if (sourceElement instanceof CircularSlider) {
                CircularSlider ro_ref = (CircularSlider) sourceElement;
                sliderLower = ro_ref.getMinValue();
                sliderHigher = ro_ref.getMaxValue();
            }

            // Scale the position to the device's 0..1000 range
            pos = (int) ((pos - sliderLower) * 1000.0f / (sliderHigher - sliderLower));

            // Worked example: a slider from 0 to 255 at 128 scales to 128 * 1000 / 255 = 501.96,
            // cast to 501, which is 0x01F5. It goes out little-endian as bytes F5 01 00 00 at
            // offsets 16 to 19.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(pos);
            value = byteBuffer.array();
        } else if (sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)).toString().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON).toString())) {
            command = onCommand;
        } else if (sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)).toString().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_OFF).toString())) {
            command = offCommand;
        } else if (sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)).toString().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_RESET_CHANGES).toString())) {
            command = resetCommand;
        } else if (sourceElement.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE)).toString().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_COLOR).toString())) {
            // Any element carrying the color action is cast to ColorPicker, so that action has to
            // stay limited to color wheels, as getOptions does.
            ColorPicker wheel = (ColorPicker) sourceElement;
            command = colorCommand;
            // Full alpha 255 and the picker's HSV array give a packed color whose channels are
            // split out below; for pure red, r = 255 and g = b = 0, sent as value bytes 00 00 FF
            // 00.
            int color = Color.HSVToColor(255, wheel.getColorValue());
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            // Color bytes go out in blue, green, red order with a zero fourth byte;
            // onReceived reads them back from offsets 20..22 in the same order.
            value[0] = (byte) b;
            value[1] = (byte) g;
            value[2] = (byte) r;
            value[3] = 0x00;
        }

        // The command lands at offsets 14 and 15 and the value at 16 to 19, completing the 20-byte
        // frame.
        sendTram[14] = command[0];
        sendTram[15] = command[1];

        sendTram[16] = value[0];
        sendTram[17] = value[1];
        sendTram[18] = value[2];
        sendTram[19] = value[3];

        try {
            // Replies come back through the connection opened in connect, which must run before any
            // send.
            connection.send(InetAddress.getByName(getAddress()), enumeratePort, sendTram);
        } catch (UnknownHostException ex) {
            // A failed host lookup is only logged, and the frame is not sent.
            Log.v("console", Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onValueChanged(Object option, final BaseElement element, SettingView view) {
        // The chosen action command supplies the spinner entries through its extra strings.
        final RemoteCommand command = (RemoteCommand) option;

        sceneSpinner = new Spinner(view.getContext());

        ArrayAdapter adapter = new ArrayAdapter(
                view.getContext(), android.R.layout.simple_spinner_dropdown_item, command.getExtraStrings());
        sceneSpinner.setAdapter(adapter);

        // Choosing an entry stores that label as the element's SCENE_INDEX, which sendState later
        // parses, and asks the element to redraw.
        sceneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> av, View view, int i, long l) {
                String propertyValue = command.getExtraStrings()[i];
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX), propertyValue);
                element.postInvalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {

            }
        });


        // Preselects the entry equal to the stored index; if none matches, the spinner keeps its
        // default selection.
        if (element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX)) != null) {
            String[] options = command.getExtraStrings();
            int i = 0;
            for (String entry : options) {
                if (entry.equals(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX)))) {
                    sceneSpinner.setSelection(i);
                    break;
                }
                i++;
            }
        }

        // A new spinner is added to the settings view on every call.
        view.addView(sceneSpinner);
    }

    @Override
    public void onReceived(InetAddress senderAddress, byte[] receiveTram) {
        if (senderAddress == null) {
            return;
        }



        // Replies are accepted only from the address of DeviceDiscovery.localDevice, and none are
        // accepted while it is null.
        if (DeviceDiscovery.localDevice == null) {
            return;
        }
        if (!senderAddress.getHostAddress().equals(DeviceDiscovery.localDevice.getAddress())) {
            return;
        }


        // Only frames whose byte 8 equals the first byte of ackMarker are processed.
        if (receiveTram[8] != (byte) 0x6D) {
            return;
        }

        // Stored so that a later send with the current-scene option targets this scene.
        sceneNumber = receiveTram[10];
        sceneLetter = receiveTram[12];

        int index = receiveTram[10];

        char letter;
        letter = (char) (receiveTram[12] + 65);

        // Rebuilds the label format sceneOptions uses: byte 10 = 12 and byte 12 = 2 give "C 12".
        String ind = letter + " " + index;

        // Only elements whose SCENE_INDEX property equals that label are updated in this loop.
        List<BaseElement> matches = ElementRegistry.getInstance().getElementsByValue(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX), ind);

        for (BaseElement element : matches) {
            // Elements the user is pressing or has selected are skipped, so incoming state does
            // not override the interaction in progress.
            if (element.isElementPressed() || element.isElementSelected()) {
                continue;
            }


            if (element instanceof BistateButton) {
                // Only scene-on buttons are switched on here; the loop over input buttons below
                // handles turning buttons off.
                if (element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_BUTTON)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON))) {
                    element.setValue("1");
                }
            } else if (element instanceof ColorPicker) {
                // Color bytes are read back in the blue, green, red order that sendState writes
                // them.
                int red = receiveTram[22] & 0xFF;
                int green = receiveTram[21] & 0xFF;
                int blue = receiveTram[20] & 0xFF;

                float[] mHsv = new float[3];
                Color.RGBToHSV(red, green, blue, mHsv);
                ((ColorPicker) element).setColorValue(mHsv);
            } else if (element instanceof SliderWidget) {
                // data stays empty when the action is neither dimmer nor speed, and the empty
                // string is still set as the value.
                String data = "";

                if (String.valueOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).toString())) {
                    // Worked example: bytes 14 and 15 of 0xF5 and 0x01 give 245 + 1 * 255 = 500,
                    // and 500 * 255 / 997 with integer division gives 127, stored as "127". Speed
                    // is read the same way from bytes 16 and 17.
                    int pos = (receiveTram[14] & 0xFF) + (receiveTram[15] & 0xFF) * 255;
                    int slider_change_amount = (pos) * 255 / 997;
                    data = slider_change_amount + "";
                } else if (String.valueOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED).toString())) {
                    int pos = (receiveTram[16] & 0xFF) + (receiveTram[17] & 0xFF) * 255;
                    int slider_change_amount = (pos) * 255 / 997;
                    data = slider_change_amount + "";
                }

                element.setValue(data);
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), data);
                element.postInvalidate();
            } else if (element instanceof CircularSlider) {
                String data = "";

                // Same decoding as the slider branch above, applied to dials.
                if (String.valueOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).toString())) {
                    int pos = (receiveTram[14] & 0xFF) + (receiveTram[15] & 0xFF) * 255;
                    int slider_change_amount = (pos) * 255 / 997;
                    data = slider_change_amount + "";
                } else if (String.valueOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED).toString())) {
                    int pos = (receiveTram[16] & 0xFF) + (receiveTram[17] & 0xFF) * 255;
                    int slider_change_amount = (pos) * 255 / 997;
                    data = slider_change_amount + "";
                }

                element.setValue(data);
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), data);
                element.postInvalidate();
            } else if (element instanceof ScrollingLabel) {
                String data = "";

                if (String.valueOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).toString())) {
                    int pos = (receiveTram[14] & 0xFF) + (receiveTram[15] & 0xFF) * 255;
                    int slider_change_amount = (pos) * 255 / 997;
                    data = "Dimmer : " + slider_change_amount;
                } else if (String.valueOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED).toString())) {
                    int pos = (receiveTram[16] & 0xFF) + (receiveTram[17] & 0xFF) * 255;
                    int slider_change_amount = (pos) * 255 / 997;
                    data = "Speed : " + slider_change_amount;
                } else if (String.valueOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE))).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_NAME).toString())) {
                    // Example: for "C 12" with byte 10 equal to 12, the text is "Scene : C 12 12".
                    data = "Scene : " + ind + " " + sceneNumber;
                }

                element.setValue(data);
                // The label text is written as both value and name.
                element.setName(data);
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), data);
                element.postInvalidate();
            }
        }

        // A second pass over all input buttons, matched above or not, so that scene buttons show
        // which scene is active.
        List<BistateButton> buttons = ElementRegistry.getInstance().getInputElements();

        for (BistateButton button : buttons) {
            String button_index = (String) button.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX));
            Object button_data = button.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE));

            if (button_data != null) {
                String button_state = button_data.toString();

                // Worked example with "C 12" received: a scene-on button on "C 12" turns on and
                // every other scene-on button turns off, while scene-off buttons do the opposite;
                // buttons with other actions are left as they are.
                if (button_state.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON).toString())) {
                    if (ind.equals(button_index)) {
                        button.setValue("1");
                    } else {
                        button.setValue("0");
                    }
                } else if (button_state.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_OFF).toString())) {
                    if (ind.equals(button_index)) {
                        button.setValue("0");
                    } else {
                        button.setValue("1");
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

    @Override
    public void stop() {
        // connect has to run first, since connection is assigned only there.
        connection.close();
    }

    @Override
    public boolean connect() {
        // Discovery is stopped before the channel on enumeratePort is taken, and this driver is
        // then registered to receive replies through onReceived; the method returns true in every
        // case.
        DeviceDiscovery.getInstance().stop();

        connection = ConnectionFactory.getInstance().getChannel(enumeratePort);
        connection.setDriver(this);
        connection.setTimeout(0);

        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getDriverName() {
        // Decodes the signature bytes with the platform default charset.
        return new String(signature);
    }

    @Override
    public ArrayList getOptions(BaseElement element) {
        // Each recognized element type gets one SIUDI_7B_SCENE entry on layer 1 whose extras are
        // its allowed actions, and each action carries sceneOptions for scene selection; any other
        // type gets an empty list.
        ArrayList dataList = new ArrayList();

        // Buttons offer on, off and reset; sliders, dials and labels offer dimmer and speed; color
        // wheels offer only color.
        if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON))) {
            ArrayList extraList = new ArrayList();
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON).setResourceId(CommandIcon.sceneOn).setExtras(sceneOptions));
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_OFF).setResourceId(CommandIcon.sceneOff).setExtras(sceneOptions));
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_RESET_CHANGES).setResourceId(CommandIcon.sceneResetChanges).setExtras(sceneOptions));

            dataList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE).setResourceId(CommandIcon.buttonScene).setLayer(1).setExtras(extraList));
        } else if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDER))) {
            ArrayList extraList = new ArrayList();
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).setResourceId(CommandIcon.sceneDimmer).setExtras(sceneOptions));
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED).setResourceId(CommandIcon.sceneSpeed).setExtras(sceneOptions));

            dataList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE).setResourceId(CommandIcon.sliderScene).setExtras(extraList).setLayer(1));
        } else if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.DIAL))) {
            ArrayList extraList = new ArrayList();
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).setResourceId(CommandIcon.sceneDimmer).setExtras(sceneOptions));
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED).setResourceId(CommandIcon.sceneSpeed).setExtras(sceneOptions));

            dataList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE).setResourceId(CommandIcon.dialScene).setExtras(extraList).setLayer(1));
        } else if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.COLOR_WHEEL))) {
            ArrayList extraList = new ArrayList();
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_COLOR).setResourceId(CommandIcon.sceneColor).setExtras(sceneOptions));

            dataList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE).setResourceId(CommandIcon.colorWheelScene).setExtras(extraList).setLayer(1));
        } else if (element.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.LABEL))) {
            ArrayList extraList = new ArrayList();
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_DIMMER).setResourceId(CommandIcon.sceneDimmer).setExtras(sceneOptions));
            extraList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_SPEED).setResourceId(CommandIcon.sceneSpeed).setExtras(sceneOptions));

            dataList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE).setResourceId(CommandIcon.labelScene).setLayer(1).setExtras(extraList));
        }

        return dataList;
    }

    @Override
    public RemoteCommand resolveTemplate(BaseElement element, RemoteCommand command) {
        // Commands pass through unchanged.
        return command;
    }

    @Override
    protected void createElementTypes(Context context) {
        // Called from the base constructor before this class's fields are assigned, so it uses
        // only its context argument.
        types = new SparseArray();

        // Five groups keyed 0 to 4, each holding two variants.
        types.put(0, new ElementType[]{new ElementType(context, "Button", "Bistate", DrawableIds.bistate), new ElementType(context, "Button", "Button", DrawableIds.button)});
        types.put(1, new ElementType[]{new ElementType(context, "Slider", "Slider V", DrawableIds.sliderVertical), new ElementType(context, "Slider", "Slider H", DrawableIds.sliderHorizontal)});
        types.put(2, new ElementType[]{new ElementType(context, "Dial", "Dial V", DrawableIds.dialVertical), new ElementType(context, "Dial", "Dial H", DrawableIds.dialHorizontal)});
        types.put(3, new ElementType[]{new ElementType(context, "Extra", "Color Wheel", DrawableIds.colorWheel), new ElementType(context, "Extra", "Label", DrawableIds.label)});
        types.put(4, new ElementType[]{new ElementType(context, "Extra", "Page+", DrawableIds.pagePlus), new ElementType(context, "Extra", "Page-", DrawableIds.pageMinus)});
    }

    @Override
    public void release() {

    }

    static {
        // Runs at class load, before any constructor has filled sceneOptions.
        ArrayList pageList = new ArrayList();
        pageList.add(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX).setResourceId(CommandIcon.sceneIndex).setExtras(sceneOptions));

        pageSelector = RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_PAGE).setExtras(pageList);
    }
}
