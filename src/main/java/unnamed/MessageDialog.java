/*
 * Contract for modal dialogs that report whether the user confirmed.
 */
package unnamed;

public interface MessageDialog {

    boolean showMessage(String message, String title);

    boolean showConfirm(String message, String title);

    void dismiss();

}
