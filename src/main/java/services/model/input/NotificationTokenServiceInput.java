/*
 * Request input registering a notification token for a device, with a fixed OS type and a validity
 * flag.
 */
package services.model.input;

public class NotificationTokenServiceInput extends BaseInput {

    public NotificationTokenServiceInput(String p_DeviceId, String p_Token) {
        deviceId = p_DeviceId;
        token = p_Token;
        // The flag is a Boolean, so without this it would start as null instead of valid.
        invalid = false;
    }

    /* Parameters */
    public final String osType = "A";
    public String deviceId;
    public String token;
    public Boolean invalid;
}
