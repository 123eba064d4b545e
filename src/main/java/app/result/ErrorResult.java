/*
 * Carries one ErrorType, TIMEOUT or WRONG_PORT, fixed at construction and returned unchanged.
 */
package app.result;

public class ErrorResult {
    private ErrorType error;

    public enum ErrorType {
        TIMEOUT,
        WRONG_PORT,
    }

    public ErrorResult(ErrorType _error) {
        error = _error;
    }

    public ErrorType getError() {
        return error;
    }
}
