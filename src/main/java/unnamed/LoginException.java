package unnamed;

/**
 * Thrown when a Login Action fails because of a server- or user error. This
 * class acts as a pure carrier object for the Login error code.
 */
public final class LoginException
    extends RuntimeException {

  /**
   * The Login error code.
   */
  private final byte code;

  /**
   * Creates a new {@code LoginException} with the specified error code.
   *
   * @param errorCode {@code 1}, {@code 2} or {@code 3}.
   */
  public LoginException(byte errorCode) {
    super();

    // Only codes 1 to 3 are accepted. Any other code throws here instead of building the
    // exception.
    switch (errorCode) {
    case 1:
    case 2:
    case 3:
      break;
    default:
      throw new RuntimeException(
          new StringBuffer("unknown login error code: ").append(errorCode)
              .toString());
    }

    this.code = errorCode;
  }

  /**
   * Returns a textual description of this error code.
   *
   * @return the localized description.
   */
  public final String describe() {
    // Code 1 falls to the default, which is the wrong-credentials text.
    switch (code) {
    case 2:
      return Defaults.instance.attemptsExceededMessage();
    case 3:
      return Defaults.instance.serverErrorMessage();
    default:
      return Defaults.instance.wrongCredentialsMessage();
    }
  }
}
