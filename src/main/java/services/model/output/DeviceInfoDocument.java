/*
 * Stored device record holding user, OS, model and first and current versions, identified by
 * deviceId.
 */
package services.model.output;

public class DeviceInfoDocument extends BaseDocument {

    public String deviceId;

    public String signedInUser;

    public String operatingSystem;
    public String firstVersion;
    public String currentVersion;

    public String deviceModel;

    @Override
    public String getId() {
        return deviceId;
    }
}
