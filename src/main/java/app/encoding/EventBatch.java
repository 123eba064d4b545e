/*
 * Wraps a raw item list as a batch and builds a JSON encoder, configured by
 * EncoderConfig.INSTANCE, that leaves out null values.
 */
package app.encoding;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

public abstract class EventBatch {

  public static EventBatch of(List items) {
    return new EventBatchImpl(items);
  }

  public abstract List getItems();

  public static DataEncoder createEncoder() {
    return new JsonDataEncoderBuilder()
        .configureWith(EncoderConfig.INSTANCE)
        .ignoreNullValues(true)
        .build();
  }
}
