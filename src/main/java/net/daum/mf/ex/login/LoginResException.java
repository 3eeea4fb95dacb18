package net.daum.mf.ex.login;

/**
 * Exception for a failed login response.
 *
 */
public class LoginResException extends Exception {

    /**
     * Fixed so serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = 841693908150195032L;

    public LoginResException(String res) {
        super(res);
    }

}
