package app.reflect;

/**
 * invoke takes a context object and a value; getDescriptor describes the binding as a
 * FunctionInfo.
 */
public interface Binding extends Declared, i2.p_2 {
    
    Object invoke(Object ctx, Object value);
    Descriptor getDescriptor();

    public interface Descriptor extends FunctionInfo, i2.p_2 {
        
    }
}
