/*
 * Abstract stored record: each subclass supplies getId, and every record carries creation and
 * update timestamps.
 */
package services.model.output;

import java.util.Date;

public abstract class BaseDocument {

    public abstract String getId();

    /* Time */
    public Date createdAt;
    public Date updatedAt;

}
