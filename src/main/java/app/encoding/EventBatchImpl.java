package app.encoding;

import java.util.List;

final class EventBatchImpl extends EventBatch {
  /**
   * The caller's list itself, not a copy; later changes to it show in getItems.
   */
  private final List items;

  EventBatchImpl(List items) {
    this.items = items;
  }

  @Override
  public List getItems() {
    return items;
  }
}
