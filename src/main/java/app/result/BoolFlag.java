/*
 * Carries one Boolean, possibly null, fixed when constructed.
 */
package app.result;

public class BoolFlag {
    private Boolean value;

    public BoolFlag(Boolean _value) {
        value = _value;
    }

    public Boolean getValue() {
        return value;
    }
}
