/*
 * Unchecked exception that SessionManager2 throws when the session limit is reached.
 */
package app.media;

public class MaxSessionsException extends RuntimeException {

  public MaxSessionsException(String message) {
    super(message);
  }

}
