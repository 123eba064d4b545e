/*
 * Base for SDK exceptions that carries a numeric error type and a message; subclasses supply
 * describe, and toString joins describe and getMessage on two lines. Instances are built through
 * the protected two-argument constructor, while the no-argument one always throws.
 */
package lordaZa.project.tools;

import lombok.SneakyThrows;

abstract public class SDKAbstractException extends Exception {

    /**
     * Negative error codes; WRONG_CONSTRUCTOR is visible only to the package and subclasses, and
     * ABSTRACT_INSTANTIATION only inside this class.
     */
    public static int NO_EXCEPTION = -1;
    public static int INTERRUPTED = -2;
    protected static int WRONG_CONSTRUCTOR = -3;
    private static int ABSTRACT_INSTANTIATION = -4;

    /**
     * Separate from Throwable's own detail message, which super() leaves null; getMessage returns
     * this field instead.
     */
    protected String message;
    protected int errorType;
    protected String prefix = "SDK error : ";

    @Deprecated
    @SneakyThrows
    public SDKAbstractException() {
        this.errorType = SDKAbstractException.NO_EXCEPTION;
        this.message = "";

        // When the default constructor is called, we throw an exception.
        throw new SDKAbstractException(SDKAbstractException.ABSTRACT_INSTANTIATION, null) {
            @Override
            public String describe() {
                return this.prefix + "Instantiation error";
            }
        };
    }

    public abstract String describe();

    @Override
    public String getMessage() {
        if (this.message != null) {
            return this.message;
        }else {
            if(this.errorType == SDKAbstractException.ABSTRACT_INSTANTIATION){
                return "You try to instanciate an abstract class";
            }else {
                return "No message";
            }
        }
    }

    @Override
    public String toString() {
        return this.describe() + "\n" + this.getMessage();
    }

    // This is the only avaiable constructor that should be used.
    protected SDKAbstractException(int errorType, String message){
        super();
        this.message = "";
        this.errorType = errorType;
        if (message == null) {
            this.message = "";
        } else {
            this.message = message;
        }
    }
}
