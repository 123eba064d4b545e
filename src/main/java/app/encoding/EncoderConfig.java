package app.encoding;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;

/**
 * Registers how an EventBatch is written: one field, items.
 */
final class EncoderConfig implements Configurator {
  /**
   * The only instance; the private constructor keeps any other from being made.
   */
  static final Configurator INSTANCE = new EncoderConfig();

  private EncoderConfig() {
  }

  @Override
  public void configure(com.google.firebase.encoders.config.EncoderConfig<?> config) {
    // Keyed on EventBatchImpl, so this encoder covers only that class of batch.
    config.registerEncoder(EventBatchImpl.class,
        (ObjectEncoder<EventBatch>) (batch, context) -> context.add("items", batch.getItems()));
  }
}
