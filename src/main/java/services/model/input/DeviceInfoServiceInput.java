/*
 * Request input describing a device: its id, id hash and model are fixed at construction and read
 * through getters, while signedInUser and version are public fields set directly on the instance.
 */
package services.model.input;

public class DeviceInfoServiceInput extends BaseInput {

    /**
     * Constant for every instance; getOperatingSystem returns it unchanged.
     */
    private final String operatingSystem = "A";

    public String signedInUser;

    private String deviceId;
    private String deviceIdHash;
    private String deviceModel;

    public String version;

    public DeviceInfoServiceInput(String p_DeviceId, String p_DeviceIdHash, String p_DeviceModel) {
        deviceId = p_DeviceId;
        deviceIdHash = p_DeviceIdHash;
        deviceModel = p_DeviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }
}
