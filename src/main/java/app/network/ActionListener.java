/*
 * Callbacks, one per screen action a server can request; each receives that message's decoded
 * key-value map, except the object count, which arrives as an int.
 */
package app.network;

import java.util.HashMap;

public interface ActionListener {
    void onAddElement(HashMap vars);

    void onAddPage(HashMap vars);

    void onSetPageLayer(HashMap vars);

    void onClearScreen(HashMap vars);

    void onRemoveElement(HashMap vars);

    void onDone(HashMap vars);

    void onRefresh(HashMap vars);

    void onRemovePage(HashMap vars);

    void onObjectCount(int count);

    void onSetLayer(HashMap vars);
}
