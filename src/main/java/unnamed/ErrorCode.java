/*
 * Pairs a numeric code with a message; the no-argument constructor leaves the code 0 and the
 * message null.
 */
package unnamed;

public class ErrorCode {
  int errorCode;
  String errorMessage;
  public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

public ErrorCode(int code, String errString) {
   errorCode = code;
   errorMessage = errString;
 } 

  public ErrorCode() {
 
  }

}
