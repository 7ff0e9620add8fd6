/*
 * Shared ErrorCode constants for validation, login and database messages; LoginController shows
 * their text in dialogs. Codes 501 to 514 each appear once, and NO_ERROR alone uses NONE_CODE.
 */
package unnamed;

public class ErrorCodes {

  /**
   * -1 lies outside the 501 to 514 range that the other constants use.
   */
  public static final int NONE_CODE = -1;

  public static final ErrorCode NO_ERROR = new ErrorCode(NONE_CODE, "No Error");

  public static final ErrorCode DATE_ORDER_ERROR = new ErrorCode(501, "From Date Should be before To Date");
  
  public static final ErrorCode CE_ORDER_ERROR = new ErrorCode(502, "From CE Should be Less than To CE");
  
  public static final ErrorCode PE_ORDER_ERROR = new ErrorCode(503, "From PE Should be Less than To PE");
  
  public static final ErrorCode INVALID_LOGIN = new ErrorCode(504, "Invalid User/Password");
  
  public static final ErrorCode LOGIN_SUCCESS = new ErrorCode(505, "Login Successful");
  
  public static final ErrorCode MISSING_CREDENTIALS = new ErrorCode(506, "Please provide Credentials");
  
  public static final ErrorCode PRICE_MISSING = new ErrorCode(507, "Price is not given for the Alert");
  
  public static final ErrorCode COMPARATOR_MISSING = new ErrorCode(508, "Comparator is not selected");
  
  public static final ErrorCode ALERT_FIELDS_MISSING = new ErrorCode(509, "Please fill all the fields for the Alert");
  
  public static final ErrorCode ALERT_SUBMITTED = new ErrorCode(510, "Alert Submitted");
  
  public static final ErrorCode USER_CREATED = new ErrorCode(511, "User successfully created");
  
  public static final ErrorCode SYMBOL_MISSING = new ErrorCode(512, "Symbol is not Populated");
  
  public static final ErrorCode TIME_INVALID = new ErrorCode(513, "Please provide correct time");

  public static final ErrorCode DB_ALREADY_BOOTED = new ErrorCode(514, "Another instance of Database may have been booted. Exiting ...");

  public static ErrorCode appendMessage(ErrorCode errCode, String errorMsg) {
    // Builds a new object so the shared constant keeps its text. For example,
    // appendMessage(TIME_INVALID, " (row 3)") gives code 513 with "Please provide correct time
    // (row 3)". A null suffix is appended as the word null, and a null errCode throws
    // NullPointerException.
    ErrorCode cmp = new ErrorCode(errCode.errorCode, errCode.getErrorMessage() + errorMsg);

    return(cmp);
  }
  
}
