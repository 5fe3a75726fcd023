/*
 * Carries a single pin, a list of pins, or both; either one may be null when not set.
 */
package submodules.huaban.common.Models;

import java.util.List;

public class HBPinResult {
    private HBPin pin;
    private List<HBPin> pins;

    public HBPin getPin() {
        return pin;
    }

    public void setPin(HBPin pin) {
        this.pin = pin;
    }

    public List<HBPin> getPins() {
        return pins;
    }

    public void setPins(List<HBPin> pins) {
        this.pins = pins;
    }

}
