package services.model.output.containers;

import java.util.List;

import services.model.pojo.container.PositionedContainer;

/**
 * Class representing container for tags (hashtag and places)
 */
public class PositionedTagContainerOutput extends BaseContainerOutput<List<PositionedContainer>> {
}
