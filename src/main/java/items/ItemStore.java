package items;

import java.util.List;

/** A list of items. */
public interface ItemStore extends List<Object> {
}
