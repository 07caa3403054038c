/*
 * Container response whose data payload is a NotificationTokenDocument.
 */
package services.model.output.containers;

import services.model.output.NotificationTokenDocument;

public class NotificationTokenContainerOutput extends BaseContainerOutput<NotificationTokenDocument> {
}
