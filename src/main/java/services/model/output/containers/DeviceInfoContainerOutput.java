/*
 * Container response whose data payload is a single DeviceInfoDocument.
 */
package services.model.output.containers;

import services.model.output.DeviceInfoDocument;

public class DeviceInfoContainerOutput extends BaseContainerOutput<DeviceInfoDocument> {
}
