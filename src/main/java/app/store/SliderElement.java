package app.store;

public interface SliderElement {
}
