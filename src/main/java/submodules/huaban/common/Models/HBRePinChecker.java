/*
 * Holds two pins, existPin and pin. Either may be null, and nothing here links one to the other.
 */
package submodules.huaban.common.Models;

public class HBRePinChecker {
    private HBPin existPin;

    public HBPin getExistPin() {
        return existPin;
    }

    public void setExistPin(HBPin existPin) {
        this.existPin = existPin;
    }

    private HBPin pin;

    public HBPin getPin() {
        return pin;
    }

    public void setPin(HBPin pin) {
        this.pin = pin;
    }
}
