/*
 * Carries one Boolean, possibly null, fixed when constructed and never changed.
 */
package app.result;

public class BoolValue {
    private Boolean value;

    public BoolValue(Boolean _value) {
        value = _value;
    }

    public Boolean getValue() {
        return value;
    }
}
