/*
 * Network-side SDK exception whose describe text is chosen from its error type and starts with its
 * own prefix.
 */
package lordaZa.project.network;

import lordaZa.project.tools.SDKAbstractException;

public class NetworkException extends SDKAbstractException {

  /**
   * Always throws a NetworkException of type WRONG_CONSTRUCTOR, so no instance is ever completed
   * through this constructor.
   */
  public NetworkException() throws NetworkException {
    throw new NetworkException(
        SDKAbstractException.WRONG_CONSTRUCTOR,
        "Please use the parametrized constructor : NetworkException(int type, String message)");
  }

  @Override
  public String describe() {
    if (this.errorType == SDKAbstractException.NO_EXCEPTION) {
      return this.prefix + "No Exception";
    } else if (this.errorType == SDKAbstractException.INTERRUPTED) {
      return this.prefix + "Task has been interrupted";
    } else if (this.errorType == SDKAbstractException.WRONG_CONSTRUCTOR) {
      return this.prefix + "Wrong constructor called";
    }
    // Any other error type gives an empty string, without the prefix.
    return "";
  }

  public NetworkException(int type, String message) {
    super(type, message);
    // Assigned after super runs, so it replaces the prefix set by the base class.
    this.prefix = "SDK error (XMLManager) : ";
  }
}
